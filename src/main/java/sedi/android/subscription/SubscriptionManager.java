/*
 * Keeps the driver's order subscriptions in one in-memory list, shared through a single static
 * instance, and mirrors that list to a list adapter and to storage. Server results from
 * GetDriverSubscriptionFromServer replace the list through AddSubscriptions, which feeds each item
 * to AddSubscription. That call drops any entry with the same id, appends the new one, re-sorts by
 * Type, refreshes the adapter on the main thread and schedules SubscriptionSaveHelper.Save in the
 * background. The other methods look up, filter or check time overlaps against the same list.
 */
package sedi.android.subscription;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.Driver;
import sedi.android.save_data_helpers.SubscriptionSaveHelper;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.RVSubscriptionAdapter;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.QueryList;

public class SubscriptionManager
{
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000); SubscriptionCrossingTime treats ends
     * closer than this as a clash.
     */
    private final int INTERVAL = 10 * 60 * 1000;    // 10 минут не менее
    private static final SubscriptionManager m_instance = new SubscriptionManager();
    private QueryList<MobileDriverSubscriptionForOrder> mSubscriptions = new QueryList<MobileDriverSubscriptionForOrder>();
    /**
     * Static, but created in the private constructor, which runs once for m_instance; the adapter
     * is given mSubscriptions as its data.
     */
    static RVSubscriptionAdapter adapter;

    private SubscriptionManager()
    {
        adapter = new RVSubscriptionAdapter(mSubscriptions);
    }

    public static SubscriptionManager GetInstance()
    {
        return m_instance;
    }

    public void GetDriverSubscriptionFromServer(final Context context, final boolean showWaitWindow)
    {
        try
        {
            if (showWaitWindow)
            {
                ProgressDialogHelper.show(context, Application.getInstance().getString(R.string.Load));
            }
            // When the wait dialog is shown, the callback hides it first, so it closes on both
            // success and error; a null result array makes AddSubscriptions return without
            // clearing, which leaves the old list in place.
            ServerProxy.GetInstance().GetMobileDriverSubscriptionsForOrder((IRemoteCallback<MobileDriverSubscriptionForOrder[]>) (exc, DriverSubscriptionsForOrder) ->
            {
                if (showWaitWindow) ProgressDialogHelper.hide();
                if (exc != null)
                {
                    ToastHelper.showError(97, exc);
                    return;
                }
                AddSubscriptions(DriverSubscriptionsForOrder);
            }, Driver.me().getDriverId());

        }
        catch (Exception e)
        {
            // This catch covers failures while starting the request, not errors delivered to the
            // callback.
            ToastHelper.ShowError(98, e.toString());
        }
    }

    public MobileDriverSubscriptionForOrder GetSubscriptionById(int id)
    {
        return mSubscriptions.FirstOrDefault(sub -> sub.SubscriptionId == id);
    }

    public MobileDriverSubscriptionForOrder GetRushSubscription()
    {
        return mSubscriptions.FirstOrDefault(sub -> sub.Type == DriverSubscriptionForOrderType.Rush);
    }

    public RVSubscriptionAdapter GetSubscriptionAdapter()
    {
        // Applies an empty filter string each time the adapter is handed out, the same call that
        // UpdateAdapterAndView makes.
        adapter.getFilter().filter("");
        return adapter;
    }

    public void AddSubscription(MobileDriverSubscriptionForOrder newSubscription)
    {
        if(newSubscription == null) return;
        try
        {
            // Removing by id first keeps ids unique, so adding an id that is already present
            // replaces the old entry instead of duplicating it; when a removal happens, it also
            // triggers its own refresh and save.
            RemoveSubscription(newSubscription.SubscriptionId);

            mSubscriptions.add(newSubscription);
            String msg = String.format("Подписка id: %d успешно добавлена", newSubscription.SubscriptionId);
            Log.i("SubMngr", msg);
            IOrderBy<MobileDriverSubscriptionForOrder> by;
            by = (order) -> order.Type;
            // Collections.sort is stable, so items with equal Type keep their insertion order and
            // the newest one goes after its peers.
            Collections.sort(mSubscriptions, (order1, order2) ->
                    by.OrderBy(order1).compareTo(by.OrderBy(order2)));

            UpdateAdapterAndView();
            SaveSubscriptionInFile();
        }
        catch (Exception e)
        {
            ToastHelper.ShowError(96, e.toString());
        }
    }

    public void AddSubscriptions(MobileDriverSubscriptionForOrder[] newSubscription)
    {
        if (newSubscription == null) return;
        // The list is cleared before the loop, so it ends up holding the array's non-null items,
        // with a later duplicate id replacing an earlier one; each AddSubscription still refreshes
        // the adapter and schedules a save per item.
        mSubscriptions.clear();

        for (MobileDriverSubscriptionForOrder sub : Arrays.asList(newSubscription))
        {
            AddSubscription(sub);
        }

        UpdateAdapterAndView();
    }

    private void UpdateAdapterAndView()
    {
        // Posted to the main thread, so callers on any thread can change the list and still have
        // the adapter updated there.
        AsyncAction.runInMainThread(() ->
        {
            adapter.getFilter().filter("");
            adapter.notifyDataSetChanged();
        });
    }

    public void RemoveSubscription(int Id)
    {
        // An id of zero or below, or an empty list, skips both the removal and the save.
        if(Id > 0 && !mSubscriptions.isEmpty())
        {
            try
            {
                mSubscriptions.RemoveAll(sub -> (sub.SubscriptionId == Id));
                String msg = String.format("Подписка id: %d успешно удалена", Id);
                Log.i("SubMngr", msg);
                UpdateAdapterAndView();
                SaveSubscriptionInFile();
            }
            catch (Exception e)
            {
                ToastHelper.ShowError(99, e.toString());
            }
        }
    }

    /**
     * Returns true when another enabled, non-Rush subscription strictly contains timeStart or
     * timeEnd. It also returns true when that subscription starts within INTERVAL of timeEnd, or
     * ends within INTERVAL of timeStart. Example: a subscription from 10:00 to 12:00 against a new
     * range starting at 12:05 gives |12:00 - 12:05| = 5 min < 10 min, so true.
     * It also returns true when that subscription lies within timeStart..timeEnd, ends included.
     */
    public boolean SubscriptionCrossingTime(DateTime timeStart, DateTime timeEnd,
                                            MobileDriverSubscriptionForOrder currentSub)
    {
        try
        {
            if (mSubscriptions.isEmpty())
            {
                return false;
            }

            for (MobileDriverSubscriptionForOrder sub : mSubscriptions)
            {
                // currentSub is skipped by reference, so the subscription being edited does not
                // clash with itself; a different object with the same id is still checked.
                if ((sub != currentSub) &&
                        (sub.Type != DriverSubscriptionForOrderType.Rush) &&
                                (sub.TurnedOn))
                {
                    // && binds tighter than ||, so this is an OR of five tests: two containment
                    // pairs, one range lying inside timeStart..timeEnd, and two INTERVAL proximity
                    // checks.
                    if

                            ((Utils.GetDateTimeFromString(sub.TimeFrom).getMillis() < timeStart.getMillis()) &&
                                    (Utils.GetDateTimeFromString(sub.TimeTo).getMillis() > timeStart.getMillis()) ||
                            (Utils.GetDateTimeFromString(sub.TimeFrom).getMillis() < timeEnd.getMillis()) &&
                                    (Utils.GetDateTimeFromString(sub.TimeTo).getMillis() > timeEnd.getMillis()) ||
                            (Utils.GetDateTimeFromString(sub.TimeFrom).getMillis() >= timeStart.getMillis()) &&
                                    (Utils.GetDateTimeFromString(sub.TimeTo).getMillis() <= timeEnd.getMillis()) ||

                            (Math.abs(Utils.GetDateTimeFromString(sub.TimeFrom).getMillis() - timeEnd.getMillis()) < INTERVAL) ||
                            (Math.abs(Utils.GetDateTimeFromString(sub.TimeTo).getMillis() - timeStart.getMillis()) < INTERVAL))
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A parse failure or other exception shows a toast and falls through to false, which
            // is reported as no clash.
            ToastHelper.ShowError(100, e.toString());
        }

        return false;
    }

    public QueryList<MobileDriverSubscriptionForOrder> GetAllSubscription()
    {
       // Returns the live list itself rather than a copy; SubscriptionSaveHelper.Save reads it
       // this way.
       return mSubscriptions;
    }

    public boolean HaveRushSubscription()
    {
        if (mSubscriptions != null && !mSubscriptions.isEmpty())
            return mSubscriptions.Contains((sub) -> sub.Type == DriverSubscriptionForOrderType.Rush);

        return false;
    }

    public QueryList<MobileDriverSubscriptionForOrder> GetActiveSubscription()
    {
        if (mSubscriptions != null && !mSubscriptions.isEmpty())
            return mSubscriptions.Where((sub) -> sub.TurnedOn);

        return new QueryList<MobileDriverSubscriptionForOrder>();
    }

    private void SaveSubscriptionInFile()
    {
        // SubscriptionSaveHelper.Save is synchronized and writes on its own thread, so background
        // saves queued by many adds run one after another instead of interleaving.
        AsyncAction.run(() ->
        {
            SubscriptionSaveHelper.Save();
            return null;
        });
    }
}
