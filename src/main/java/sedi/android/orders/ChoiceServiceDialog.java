/*
 * Shows an order's special services as a multi-choice list and records which ones the user
 * toggled. On OK it sends the checked service names to the server in a background job with a
 * progress indicator. After success it applies each toggled service to the running taximeter's
 * active list or to the order cost, writes the services back to the order, notifies the listener
 * and closes. On failure it shows the error and leaves the dialog open. Checked flags are set on
 * the order's service objects as soon as an item is toggled.
 */
package sedi.android.orders;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.taximeter.MobileSpecialService;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class ChoiceServiceDialog extends AlertDialog.Builder {
    private MobileSpecialService[] mAvailableServices;
    /**
     * Services whose state differs from the state when the dialog opened; toggling an item a
     * second time removes it again.
     */
    private QueryList<MobileSpecialService> mChangedServices = new QueryList<>();
    private MobileOrderInfo mOrderInfo;
    private IAction mSuccessListener;
    /**
     * May be null; updateTaximeterData then leaves it untouched.
     */
    private QueryList<MobileSpecialService> mActiveServices;

    public ChoiceServiceDialog(Context context, MobileOrderInfo orderInfo, QueryList<MobileSpecialService> activeServices, IAction successListener) {
        super(context);
        mOrderInfo = orderInfo;
        mActiveServices = activeServices;
        mAvailableServices = orderInfo.getSpecialServices();
        mSuccessListener = successListener;

        // Items must be set on the builder before create() builds the dialog.
        prepareItems();

        // Null listeners here; the real OK handler is attached in create() so a click does not
        // close the dialog at once.
        setPositiveButton(R.string.Ok, null);
        setNegativeButton(R.string.Cancel, null);
    }

    /**
     * Order on success: cost update, then listener, then dismiss, so the listener already sees the
     * new cost and services.
     */
    private void sentDataOnSever(DialogInterface dialog) {
        new AsyncJob.Builder<Boolean>()
            .withProgress(getContext(), R.string.recalculate_cost)
            .doWork(() ->  {
                // Names are collected inside the background work, after the user's final toggles.
                String[] serviceNames = getCheckedServiceNames();
                ServerProxy.GetInstance().SetSelectedSpecialServices(serviceNames);
                return true;
            })
            .onSuccess(success -> {
                updateCost();

                if (mSuccessListener != null)
                    mSuccessListener.action(null);

                dialog.dismiss();
            })
            .onFailure(e -> AlertMessage.show(getContext(), e.getMessage()))
            .buildAndExecute();
    }

    private void updateCost() {
        // Fixed-value services are applied before percentage ones
        mChangedServices = mChangedServices.OrderBy(s -> s.IsPercentage);
        // Each toggled service goes to the taximeter's active list while the taximeter runs,
        // otherwise straight into the order cost.
        for (MobileSpecialService changedService : mChangedServices) {
            if (TaximeterService2.IsWorked()) {
                updateTaximeterData(changedService);
            } else {
                updateOrderCost(changedService);
            }
        }

        // Stores the array back with its updated Checked flags.
        mOrderInfo.setSpecialServices(mAvailableServices);
    }

    private void prepareItems() {
        String[] serviceNames = new String[mAvailableServices.length];
        boolean[] checkedArray = new boolean[mAvailableServices.length];

        for(int i = 0; i < mAvailableServices.length; i++){
            MobileSpecialService mobileSpecialService = mAvailableServices[i];
            serviceNames[i] = mobileSpecialService.Name;
            checkedArray[i] = mobileSpecialService.Checked;
        }

        // The value of which indexes mAvailableServices, because the names were built in the same
        // order.
        setMultiChoiceItems(serviceNames, checkedArray, (dialog, which, isChecked) -> {
            MobileSpecialService mobileSpecialService = mAvailableServices[which];
            mobileSpecialService.Checked = isChecked;

            // Matches by name, ignoring case. A second toggle removes the entry, so a service
            // returned to its first state is neither re-applied nor re-sent as changed.
            final MobileSpecialService changedSpecialService = mChangedServices.FirstOrDefault(o -> o.Name.equalsIgnoreCase(mobileSpecialService.Name));
            if(changedSpecialService == null){
                mChangedServices.add(mobileSpecialService);
            }else{
                mChangedServices.remove(mobileSpecialService);
            }
        });
    }

    /**
     * The cost is cut to an int first. Example: for cost 1000, a fixed service of 200 gives 1200
     * when checked and 800 when unchecked. A 10% service gives factor 1.1, so checking yields 1100
     * and unchecking yields 1000 / 1.1 = 909 after truncation.
     */
    private void updateOrderCost(MobileSpecialService mobileSpecialService) {
        int orderCost = (int) mOrderInfo.getCost();
        if(!mobileSpecialService.IsPercentage){
            orderCost += mobileSpecialService.Checked ? mobileSpecialService.Value : mobileSpecialService.Value * - 1;
        }else{
            double percentage = mobileSpecialService.Value / 100.0;
            percentage++;
            orderCost = (int) (mobileSpecialService.Checked ? orderCost * percentage : orderCost / percentage);
        }

        mOrderInfo.setCost(orderCost);
    }

    /**
     * Matches the active entry by name, ignoring case. It adds a checked service only if absent
     * and removes an unchecked one only if present, so repeated calls do not duplicate entries.
     */
    private void updateTaximeterData(MobileSpecialService mobileSpecialService) {
        MobileSpecialService activeService = null;
        if (mActiveServices != null && !mActiveServices.isEmpty()) {
            activeService = mActiveServices.FirstOrDefault(s -> s.Name.equalsIgnoreCase(mobileSpecialService.Name));
        }

        if (mobileSpecialService.Checked) {
            if (mActiveServices != null && activeService == null) {
                mActiveServices.add(mobileSpecialService);
            }
        }

        if (!mobileSpecialService.Checked) {
            if (mActiveServices != null && activeService != null) {
                mActiveServices.remove(activeService);
            }
        }
    }

    @Override
    public AlertDialog create() {
        // The positive button exists only once the dialog is shown, so the click handler is
        // attached in the show listener.
        AlertDialog alertDialog = super.create();
        // Override the positive button so the dialog stays open until the server call succeeds
        alertDialog.setOnShowListener(dialogInterface -> ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> sentDataOnSever(alertDialog)));

        return alertDialog;
    }

    /**
     * Joins the checked available services with the checked changed services, using ServiceName
     * (the name sent to the server), not the display Name. It returns an empty array when no
     * services are available.
     */
    private String[] getCheckedServiceNames() {
        if (mAvailableServices == null || mAvailableServices.length < 1)
            return new String[0];

        final QueryList<String> serviceList = new QueryList<>();
        for (MobileSpecialService availableService : mAvailableServices) {
            if (availableService.Checked) {
                serviceList.add(availableService.ServiceName);
            }
        }

        for (MobileSpecialService changedService : mChangedServices) {
            // The cast picks the predicate form of Contains; matching ignores case, so no name is
            // added twice.
            boolean serviceListContains = serviceList.Contains((IWhere<String>) s -> s.equalsIgnoreCase(changedService.ServiceName));
            if (changedService.Checked && !serviceListContains) {
                serviceList.add(changedService.ServiceName);
            }
        }

        return serviceList.toArray(new String[serviceList.size()]);
    }
}
