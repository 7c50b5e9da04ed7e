/*
 * Shows the driver's cars in a RecyclerView and offers adding one from the action bar. onCreate
 * sets the layout, binds views and sets the title, then hands list state to a CarEditorManager,
 * which supplies the adapter, loads the cars and runs the add dialog; the activity only routes
 * menu actions to it.
 */
package sedi.driverclient.activities.car_editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;

public class CarEditorListActivity extends AppCompatActivity {

  public static final int LAYOUT = R.layout.activity_car_list_editor;

  @BindView(R.id.rvList)
  RecyclerView rvList;

  private CarEditorManager mCarEditorManager;
  private Unbinder mUnbinder;

  public static Intent getIntent(Context context) {
    return new Intent(context, CarEditorListActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LAYOUT);
    // Binding must follow setContentView, since the views are looked up in the content just set;
    // the returned unbinder is released in onDestroy.
    mUnbinder = ButterKnife.bind(this);

    updateTitle();

    init();
  }

  @Override
  protected void onDestroy() {
    mUnbinder.unbind();
    super.onDestroy();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The base context is wrapped with the language stored under LANGUAGE before anything is
    // inflated, so this screen's resources follow that choice.
    super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
  }

  private void init() {
    mCarEditorManager = new CarEditorManager();

    rvList.setAdapter(mCarEditorManager.getAdapter());
    rvList.setLayoutManager(new LinearLayoutManager(this));

    mCarEditorManager.receiveCarList(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_car_editor, menu);
    return super.onCreateOptionsMenu(menu);
  }

  private void updateTitle() {
    ActionBar actionBar = getSupportActionBar();
    // Without an action bar there is no title or up button to set.
    if (actionBar == null) return;

    actionBar.setTitle(R.string.your_cars);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.menu_item_add:
        mCarEditorManager.addNewCar(this);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
