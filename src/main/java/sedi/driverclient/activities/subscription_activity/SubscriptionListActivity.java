/*
 * Shows the driver's order subscriptions in a list and opens the editors for a rush or a
 * preliminary subscription. Each resume fetches subscriptions from the server on a background
 * thread, then rebinds the list adapter on the UI thread. A long press on a row builds a Delete
 * context item whose item id carries the subscription id. Choosing that item deletes the
 * subscription on the server and removes it locally only if the server call succeeded.
 */
package sedi.driverclient.activities.subscription_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.Driver;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.browser_activity.BrowserActivity;

public class SubscriptionListActivity extends BaseActivity {
    /**
     * Set to the most recently created screen in onCreate; null before the first one is created
     * and after that screen is destroyed.
     */
    public static SubscriptionListActivity instance;
    /**
     * Returns the static field unchanged, so callers get null whenever no screen is alive and must
     * check for it.
     */
    public static SubscriptionListActivity GetInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after the base setup and before the layout is inflated, so the reference
        // exists even if Init fails.
        instance = this;
        setContentView(R.layout.subscriptions_mainform_activity);
        updateTitleInfoWithBack(R.drawable.ic_note_book, R.string.YourSubscription);
        Init();
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points to this screen, so destroying an older screen
        // after a newer one was created keeps the newer reference.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from an editor re-reads the list; the work is off the
        // UI thread because the server fetch blocks.
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                // обновляем подписки с сервера
                SubscriptionManager.GetInstance().GetDriverSubscriptionFromServer(SubscriptionListActivity.this, false);
                // Called only after the fetch returns, so the adapter is bound after the refresh;
                // SetAdapter switches to the UI thread itself.
                SetAdapter();
                return null;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subscription, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The home id is the title bar's back arrow, which just closes this screen.
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        else if (i == R.id.menu_subscription_help) {
            // Opens the help page in the in-app browser, then falls through to the base handler
            // instead of returning true.
            startActivity(BrowserActivity.getIntent(this, "https://help.driver-service.example/mobile/working/robot/"));
        }
        return super.onOptionsItemSelected(item);
    }

    private void Init()
    {
        try {
            Button btn;
            btn = (Button)findViewById(R.id.btnSetRushSubs);
            // The null check lets a layout without this button load without a crash.
            if (btn != null) btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Three cases: with no rush subscription the editor opens empty; if one
                        // exists but is off, it opens with that subscription's id; if one exists
                        // and is on, only a message is shown. SubscriptionRushActivity.getIntent
                        // applies the same rule and returns null in the third case.
                        boolean have = SubscriptionManager.GetInstance().HaveRushSubscription() ? true : false;
                        // Если нет срочной подписки, то создадим новую
                        if (!have) {
                            startActivity(new Intent(SubscriptionListActivity.this, SubscriptionRushActivity.class));
                        }
                        // иначе отредактируем, если она не включена
                        else if ((have) && (SubscriptionManager.GetInstance().GetRushSubscription().TurnedOn != true)) {
                            // Передаем id подписки на активити редактирования
                            Intent intent = new Intent(SubscriptionListActivity.this,SubscriptionRushActivity.class);
                            // The editor reads "id" with a default of 0, and any id above 0 makes
                            // it load the existing subscription for editing.
                            intent.putExtra("id",SubscriptionManager.GetInstance().GetRushSubscription().SubscriptionId);
                            startActivity(intent);
                        }
                        else
                        {
                            MessageBox.show(getString(R.string.msg_MakeOnlyOneSubscription), null);
                            return;
                        }
                    }
                    catch (Exception ex)
                    {
                        ToastHelper.showError(357, ex);
                    }
                }
            });
            btn = (Button)findViewById(R.id.btnSetReservSubs);
            if (btn != null) btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(SubscriptionListActivity.this, SubscriptionPrelimActivity.class));
                    } catch (Exception ex) {
                        ToastHelper.showError(358, ex);
                    }
                }
            });
        } catch (Exception e) {
            ToastHelper.showError(359, e);
        }
    }

    private void SetAdapter()
    {
        // Required because SetAdapter is called from the background worker in onResume, and views
        // may only be touched on the UI thread.
        this.runOnUiThread(() -> {
            RecyclerView subsList = (RecyclerView) findViewById(R.id.lvSubList);
            // Returns quietly if the layout has no list view.
            if (subsList == null) return;
            subsList.setLayoutManager(new LinearLayoutManager(this));
            subsList.setAdapter(SubscriptionManager.GetInstance().GetSubscriptionAdapter());
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            // Expects the row's tag to be an Object[] holding the subscription at index 1; any
            // other tag throws, and the catch below shows the error instead of building a menu.
            Object[] objects = (Object[])v.getTag();
            int SubscriptionId = ((MobileDriverSubscriptionForOrder)objects[1]).SubscriptionId;

            Vector<MenuItem> menuItems = new Vector<MenuItem>();
            // Group 16 marks this Delete item, and the subscription id is used as the item id,
            // which onContextItemSelected reads back.
            menuItems.add(menu.add(16,SubscriptionId,0,getString(R.string.Delete)));
        }
        catch (Exception ex)
        {
            ToastHelper.ShowError(360,ex.toString());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Group 16 is the Delete item built above; its id is the subscription id.
        if (item.getGroupId() != 16)
            return super.onContextItemSelected(item);
        // The item id is the subscription id stored when the menu was built.
        int subscriptionId = item.getItemId();
        AsyncAction.run(() -> {
            ServerProxy.GetInstance().DeleteMobileDriverSubscriptionForOrder(Driver.me().getDriverId(), subscriptionId);
            return null;
        }, (error, o) -> {
            if (error != null)
                ToastHelper.showLong(error.toString());
            else
                SubscriptionManager.GetInstance().RemoveSubscription(subscriptionId);
        });
        // Returns true at once, before the server answers, to mark the item as handled.
        return true;
    }
}
