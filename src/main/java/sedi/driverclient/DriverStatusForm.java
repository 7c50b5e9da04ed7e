/*
 * Shows a dialog listing the statuses the driver may switch to from the current one, then applies
 * the chosen status in the background. The constructor sets isForbidBusyStatus and mResource
 * before calling initComponent, which reads both. Tapping an item closes the dialog and passes its
 * StatusInfo to changeStatus on an async action. changeStatus routes the status to an alarm
 * cancel, an order status, order completion or a plain driver status update. A plain update ends
 * with a local broadcast of UPDATE_STATUS_ACTION.
 */
package sedi.driverclient;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.consts.ClientStatus;
import sedi.android.geo_location.LocationService;
import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.MessageBox;
import sedi.android.ui.StatusInfo;
import sedi.android.ui.StatusItemDataAdapter;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.GeoTools;
import sedi.android.utils.Units;

public class DriverStatusForm extends ChoiceDialog {

    /**
     * Action of the local broadcast sent after SetDriverStatusFromUser reports back; receivers
     * must register for this exact string.
     */
    public static final String UPDATE_STATUS_ACTION = "UPDATE_STATUS_ACTION";
    /**
     * Kept for the calls made after the dialog closes: completing an order, setting a driver
     * status and sending the local broadcast.
     */
    private final Context mContext;
    private Resources mResource;
    /**
     * Read once at construction; when true, the Free status offers no switch to Busy.
     */
    private boolean isForbidBusyStatus;

    public DriverStatusForm(Context context)
    {
        super(context, R.style.NoTitleDialog);
        setDialogView(R.layout.driverstatesform);

        mContext = context;
        mResource = context.getResources();
        isForbidBusyStatus = Driver.me().isForbidBusyStatus();
        initComponent();
    }

    /**
     * Builds the choices from the status held by SeDiDriverClient. Each case adds the statuses
     * reachable from there, and every status except Alarm also gets an Alarm entry, so Alarm
     * offers only CancelAlarm. For example, from InWay with the first route point 120 m away, the
     * list is DriverWaitCustomer, Work, DoneNoClient, Alarm. From Free with busy forbidden, it is
     * Alarm alone.
     */
    private void initComponent() {
        List<StatusInfo> list = new ArrayList<StatusInfo>();

        ClientStatus status = SeDiDriverClient.Instance.getDriverStatus();

        // Only the label differs here: evacuator drivers see the StatusWork text, others the
        // boarding text, and the status sent is Work either way.
        @StringRes int waitingText = Driver.me().isEvacuatorType() ? R.string.StatusWork : R.string.StatusBoarding;
        // A status without a case adds nothing here, leaving only the Alarm choice.
        switch (status)
        {
            case Alarm: {
                list.add(new StatusInfo(ClientStatus.CancelAlarm, mResource.getString(R.string.StatusAlarmExit), R.drawable.driverstatusalarm));
                break;
            }
            case WaitNextOrder: {
                list.add(new StatusInfo(ClientStatus.CompleteOrder, mResource.getString(R.string.CompleteOrder), R.drawable.driverstatusfree));
                break;
            }
            case Free:
                if(!isForbidBusyStatus){
                    list.add(new StatusInfo(ClientStatus.Busy, mResource.getString(R.string.StatusBusy), R.drawable.driverstatusbusy));
                }
                break;
            case Work: {
                list.add(new StatusInfo(ClientStatus.WaitNextOrder, mResource.getString(R.string.StatusWaitingNextOrder), R.drawable.driverstatusworking));
                list.add(new StatusInfo(ClientStatus.CompleteOrder, mResource.getString(R.string.CompleteOrder), R.drawable.driverstatusfree));
                break;
            }
            case NearCustomer:
            case InWay: {
                list.add(new StatusInfo(ClientStatus.DriverWaitCustomer, mResource.getString(R.string.StatusWaitingCustomer), R.drawable.driverstatuswaiting));
                list.add(new StatusInfo(ClientStatus.Work, mResource.getString(waitingText), R.drawable.driverstatusworking));
                // The failure choice appears only near the pickup point, as decided by
                // isEnableDoNoClient.
                if(isEnableDoNoClient()) {
                    list.add(new StatusInfo(ClientStatus.DoneNoClient, mResource.getString(R.string.StatusFailure), R.drawable.status));
                }
                break;
            }
            case DriverWaitCustomer: {
                list.add(new StatusInfo(ClientStatus.Work, mResource.getString(waitingText), R.drawable.driverstatusworking));
                if(isEnableDoNoClient()) {
                    list.add(new StatusInfo(ClientStatus.DoneNoClient, mResource.getString(R.string.StatusFailure), R.drawable.status));
                }
                break;
            }
            case Busy:
            {
                list.add(new StatusInfo(ClientStatus.Free, mResource.getString(R.string.StatusFree), R.drawable.driverstatusfree));
            }
        }

        if (status != ClientStatus.Alarm)
            list.add(new StatusInfo(ClientStatus.Alarm, mResource.getString(R.string.StatusAlarm), R.drawable.driverstatusalarm));

        listView = (ListView) findViewById(R.id.StatesListView);
        ThemeSelector.StatusBG(listView, SeDiDriverClient.Instance.NightMode());
        StatusItemDataAdapter arrayAdapter = new StatusItemDataAdapter(getContext(), R.layout.statuslistitem, list);
        listView.setAdapter(arrayAdapter);

        // The change runs on an async action while close() runs at once on the UI thread without
        // waiting for it.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AsyncAction.run(() -> {
                StatusInfo statusInfo = (StatusInfo) listView.getItemAtPosition(position);
                if (statusInfo != null)
                    changeStatus(statusInfo);
                return null;
            });

            close();
        });
    }

    /**
     * NearCustomer, DriverWaitCustomer and Work go to SetOrderStatus. DoneNoClient asks for
     * confirmation first. CompleteOrder goes to preCompleteOrder, and CancelAlarm cancels the
     * alarm and stops. Every other status, such as Free, Busy or Alarm, goes to
     * SetDriverStatusFromUser. Any exception is caught and shown as an error toast.
     */
    private void changeStatus(StatusInfo statusInfo)
    {
        try {
            ClientStatus clientStatus = statusInfo.getStatus();

            int currentOrderId = OrderManager.getInstance().getCurrentOrderId();
            // a running taximeter without an order is reset when the driver becomes free
            if (clientStatus == ClientStatus.Free && currentOrderId == -1 && TaximeterService2.GetTaximeterState() == 2) {
                // The toast is posted to the UI thread because this method runs on an async
                // action.
                SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String taximeter_was_reset = SeDiDriverClient.Instance.getResources().getString(R.string.taximeter_was_reset);
                        Toast.makeText(SeDiDriverClient.Instance, taximeter_was_reset, Toast.LENGTH_LONG).show();
                    }
                });

                TaximeterService2.Reset();
            }

            // Returns early, so no status is sent for CancelAlarm.
            if (clientStatus == ClientStatus.CancelAlarm) {
                SeDiDriverClient.Instance.CancelAlarm();
                return;
            }

            if(clientStatus == ClientStatus.NearCustomer ||
                    clientStatus == ClientStatus.DriverWaitCustomer ||
                    clientStatus == ClientStatus.Work){
                // Switching to Work ends a manual waiting period on the taximeter before the order
                // status is sent.
                if(clientStatus == ClientStatus.Work && TaximeterService2.getIsManualWaiting()){
                    TaximeterService2.setManualWaiting(false);
                }
                SeDiDriverClient.Instance.SetOrderStatus(clientStatus, true);
            }
            else
            if (clientStatus == ClientStatus.DoneNoClient) {
                // Only the Yes button sends DoneNoClient; No just closes the box.
                MessageBox.show(Application.getInstance().getString(R.string.StatusFailure), null, new UserChoiseListener() {
                    @Override
                    public void OnOkClick() {
                            SeDiDriverClient.Instance.SetOrderStatus(ClientStatus.DoneNoClient, true);
                        super.OnOkClick();
                    }

                    @Override
                    public void onCancelClick() {
                        super.onCancelClick();
                    }
                }, true, new int[]{R.string.Yes, R.string.No});
            }
            else if (clientStatus == ClientStatus.CompleteOrder) {
                MobileOrderInfo orderInfo = OrderManager.getInstance().getCurrentOrder();
                SeDiDriverClient.Instance.preCompleteOrder(mContext,orderInfo.CanUseCard);
            } else {
                // The broadcast is sent from the callback once the request returns, whatever the
                // result holds.
                SeDiDriverClient.Instance.SetDriverStatusFromUser(mContext, clientStatus, result -> {
                    LocalBroadcastManager.getInstance(mContext)
                            .sendBroadcast(new Intent(UPDATE_STATUS_ACTION));
                });
            }
        } catch (Exception e) {
            ToastHelper.showError(163, e);
        }
    }

    /**
     * True only when a current order has at least one route point and a valid location lies within
     * 300 m of the first point. For example, 250 m gives true and 301 m gives false. No order, an
     * empty route or an invalid fix also give false.
     */
    private boolean isEnableDoNoClient() {
        MobileOrderInfo orderInfo = OrderManager.getInstance().getCurrentOrder();
        if(orderInfo == null || orderInfo.GetRoute().length < 1) {
            return false;
        }
        MobileLocation location = LocationService.me().getLocation();
        if(!location.isValidLocation()) {
            return false;
        }
        // Units.Meters makes the result meters, matching the 300 limit below.
        double distance = GeoTools.calculateDistance(orderInfo.GetRoute()[0], location.getLatLong(), Units.Meters);

        return distance <= 300;
    }
}
