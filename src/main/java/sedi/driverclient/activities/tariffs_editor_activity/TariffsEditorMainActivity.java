/*
 * Lists every stored taximeter tariff and sends the driver on to view one or create one. Each
 * resume reloads the list off the UI thread through TariffCache.LoadAllTariff. The Tariff objects
 * go into mTariffList and their display labels into mTariffNameList, which backs the adapter, so a
 * row position indexes both lists. Tapping a row opens the viewer with that tariff's raw data,
 * name and user flag. The add button opens the editor unless TariffCache.HasTariff(true) reports
 * an existing tariff. Because of the reload on resume, changes made in the viewer or the editor
 * show up on return.
 */
package sedi.driverclient.activities.tariffs_editor_activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import ru.dobrimir.driver.R;

import sedi.EmptyLayout;
import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.consts.DriverStatus;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.simple_tariff2.Tariff;
import sedi.android.taximeter.TariffCache;
import sedi.android.ui.MessageBox;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.NotificationHelper;

public class TariffsEditorMainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * This is the adapter's backing list. Labels are added here directly and appear after
     * notifyDataSetChanged.
     */
    QueryList<String> mTariffNameList = new QueryList<>();
    /**
     * Holds the loaded tariffs in the same order as their labels, so a clicked row position
     * indexes it.
     */
    QueryList<Tariff> mTariffList = new QueryList<>();

    ArrayAdapter<String> adapter;
    ListView listView;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs_editor_main);
        MessageBox.setFormContext(this);
        setTitleInfo();
        initUiElements();

    }

    private void initBaseUiComponents()
    {
        MessageBox.setFormContext(this);
    }

    @Override
    protected void onResume()
    {
        // Points MessageBox back at this screen, since the viewer and the editor set it to
        // themselves.
        initBaseUiComponents();

        NotificationHelper.getInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), Driver.me().isEvacuatorType()));

        // listView and adapter are created in onCreate, which always runs before the first
        // onResume.
        LoadTariffListData(listView, adapter);

        super.onResume();
    }

    public void setTitleInfo()
    {
        getSupportActionBar().setHomeButtonEnabled(true); // for back home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //for back arrow button
        getSupportActionBar().setIcon(R.drawable.ic_white_money_bag);
        getSupportActionBar().setTitle(getString(R.string.TaximeterTariffs));
    }

    private void initUiElements()
    {
        try
        {
            listView = findViewById(R.id.stem_lvTariffs);

            // ArrayAdapter keeps mTariffNameList itself, not a copy, so clearing or filling either
            // one changes the same list.
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mTariffNameList);
            Button buttonAddmTariff = findViewById(R.id.stem_btnAddTariff);
            buttonAddmTariff.setOnClickListener(this);
        }
        catch (Exception ex)
        {
            Log.e("", ex.getMessage());
        }
    }

    private void LoadTariffListData(ListView lv, final ArrayAdapter<String> adapter)
    {
        AsyncAction.run(new IFunc<QueryList<Tariff>>()
        {
            public QueryList<Tariff> Func() throws Exception
            {
                return TariffCache.LoadAllTariff();
            }
        }, new IActionFeedback<QueryList<Tariff>>()
        {
            public void FeedbackUiThread(final Exception error, final QueryList<Tariff> result)
            {
                // On an error or a null result, the tariffs and labels from the previous load stay
                // as they were.
                if (error != null || result == null)
                {
                    Log.e("TariffsEditor", "Failed to load tariffs", error);
                    return;
                }

                mTariffList = result;

                // clear also empties mTariffNameList, so labels from the previous load are not
                // duplicated.
                adapter.clear();
                for (Tariff item : result)
                {
                    try
                    {
                        // For example, a user-created tariff named Day shows as Day followed by
                        // the Created string. Tariffs without the user flag get the Loaded string
                        // instead.
                        final String mItem = item.TariffName + (item.isUserTariff ? getString(R.string.Created) : getString(R.string.Loaded));
                        mTariffNameList.add(mItem);
                        adapter.notifyDataSetChanged();

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The adapter and the click listener are set at once, while the load is still running.
        // Rows appear when the callback fills the list.
        lv.setAdapter(adapter);

        emptyLayoutLoad(lv);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemClicked, int position, long id)
            {
                Intent intent = new Intent(TariffsEditorMainActivity.this, TariffsEditorViewerActivity.class);
                // These extra keys must match the ones TariffsEditorViewerActivity reads in
                // onCreate.
                intent.putExtra("mTariff", mTariffList.get(position).Tariff);
                intent.putExtra("mName", mTariffList.get(position).TariffName);
                intent.putExtra("isUserTariff", mTariffList.get(position).isUserTariff);
                startActivity(intent);
            }
        });
    }

    private void emptyLayoutLoad(ListView listView)
    {
        EmptyLayout emptyLayout = new EmptyLayout(this, listView);
        String emptyTariffList = getString(R.string.YouDontHaveTariffs);
        emptyLayout.setErrorMessage(emptyTariffList);
        emptyLayout.showError();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.stem_btnAddTariff)
        {
            // If HasTariff(true) reports a tariff, a message is shown and the editor is not
            // opened.
            if (TariffCache.HasTariff(true))
                sedi.android.ui.MessageBox.show(getString(R.string.msg_makeOnlyOneTariff), null);
            else
                startActivity(new Intent(TariffsEditorMainActivity.this, TariffsEditorRedactorActivity.class));
        }
    }

}
