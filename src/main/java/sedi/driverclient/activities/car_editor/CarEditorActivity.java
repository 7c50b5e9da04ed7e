/*
 * Hosts a car's editor as two swipeable pages with tabs. getIntent packs the car's id and number
 * into extras, and onCreate reads them back. onCreate titles the action bar with the number or a
 * new-car label, gives the id to both fragments and gives the number to the details page.
 * ButterKnife binds the views in onCreate and they are unbound in onDestroy. attachBaseContext
 * applies the saved LANGUAGE preference before any resource is loaded.
 */
package sedi.driverclient.activities.car_editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import ru.dobrimir.driver.R;

import sedi.android.net.transfer_object.ShortCarProfileInfo;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;

/**
 * Edits one car in two tabs: its number and properties, and its document photos.
 */
public class CarEditorActivity extends AppCompatActivity {

  public static final int LAYOUT = R.layout.activity_car_editor;
  private static final String CAR_ID_EXTRA = "CAR_ID_EXTRA";
  private static final String CAR_NUMBER_EXTRA = "CAR_NUMBER_EXTRA";

  @BindView(R.id.tabLayout)
  TabLayout tabLayout;
  @BindView(R.id.viewPager)
  ViewPager viewPager;

  private Unbinder mUnbinder;

  public static Intent getIntent(Context context, ShortCarProfileInfo car) {
    Intent intent = new Intent(context, CarEditorActivity.class);
    intent.putExtra(CAR_ID_EXTRA, car.getId());
    intent.putExtra(CAR_NUMBER_EXTRA, car.getCarNumber());
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LAYOUT);
    mUnbinder = ButterKnife.bind(this);

    // -1 is used when the extra is absent; it is passed on to both pages unchanged.
    int carId = getIntent().getIntExtra(CAR_ID_EXTRA, -1);
    String carNumber = getIntent().getStringExtra(CAR_NUMBER_EXTRA);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(carNumber == null || carNumber.isEmpty() ? getString(R.string.create_new_car) : carNumber);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // The pages are created on each onCreate and returned by getItem. FragmentPagerAdapter calls
    // getItem only when the fragment manager has no fragment at that position, so after recreation
    // the restored fragments are used instead.
    Fragment[] pages = {CarEditorFragment.getInstance(carId, carNumber), CarEditorPhotoFragment.getInstance(carId)};
    // titles is indexed by the same position as pages, so both arrays must keep the same length
    // and order.
    String[] titles = {getString(R.string.Details), getString(R.string.documents)};
    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public Fragment getItem(int position) {
        return pages[position];
      }

      @Override
      public int getCount() {
        return pages.length;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return titles[position];
      }
    });
    // setupWithViewPager makes one tab per page from getPageTitle and keeps the selected tab and
    // page in step.
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow simply closes the editor.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    // Releases the view references that ButterKnife bound in onCreate.
    mUnbinder.unbind();
    super.onDestroy();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
  }
}
