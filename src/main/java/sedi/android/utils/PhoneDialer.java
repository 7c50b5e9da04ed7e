/*
 * Starts phone calls for an order's customer, dispatcher or driver dispatcher, or for a given
 * number, and follows each dialled call until it ends. Each public entry point first records the
 * order id in the shared singleton. callOrShowPhoneNumber then picks one of three routes: a
 * server-placed PBX call, a direct ACTION_CALL when a SIM card is present, or a message box
 * showing the number. Before a direct call, call() registers a phone-state receiver on the
 * application context and stamps the start time. When the phone returns to IDLE, that receiver
 * uses the stored order id and the call's duration to choose between
 * PermissionUtils.exitFromMarket and a delivery report for the pending
 * SeDiDriverClient.sSendSMSEvent.
 */
package sedi.android.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.otto.Events.SendSMSEvent;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

public class PhoneDialer {


    /**
     * Created eagerly and shared by every caller, so starting a second call overwrites the order
     * id, start time and receiver left by the first.
     */
    private static PhoneDialer sInstance = new PhoneDialer();

    /**
     * The phone-state receiver currently registered on the application context, or null. call()
     * replaces it, a failed dial clears it, and on API 18+ the receiver clears it itself at IDLE.
     */
    private BroadcastReceiver mBroadcastReceiver;

    public static PhoneDialer GetInstance() {
        return sInstance;
    }


    /**
     * Свойства для хранения информации из обсервера
     */
    int mOrderId = -1;
    /**
     * Показывает время начала звонка
     */
    DateTime mCallStartTime = null;
    /**
     * The number last dialled, reported with the call's duration
     */
    String mPhone;

    /**
     * Labels items with the Phone string plus "#1", "#2" and so on, not with the numbers
     * themselves. With three phones, tapping the second item dials phones.get(1) through call().
     * That path skips both the PBX flag and the SIM check.
     */
    private void showChoosePhoneDialog(final Context context, final List<String> phones) {
        String[] items = new String[phones.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = context.getString(R.string.Phone) + " #" + (i + 1);
        }
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> call(context, phones.get(which)))
                .setPositiveButton(R.string.Cancel, null)
                .create()
                .show();
    }

    /**
     * The PBX flag takes precedence over SIM presence. Showing the number is the fallback when
     * neither PBX nor a SIM card is available.
     */
    private void callOrShowPhoneNumber(Context context, boolean callWithPbx, String phoneNumber) {
        if (callWithPbx) {
            callWithPbx(context, phoneNumber);
        } else if (Application.haveSimCard(context)) {
            call(context, phoneNumber);
        } else {
            showPhoneNumber(context, phoneNumber);
        }
    }

    /**
     * Runs the server request off the UI thread behind a progress dialog. A true result shows
     * expect_call, false shows the error text, and a thrown error shows its message.
     */
    private void callWithPbx(Context context, String number) {
        new AsyncJob.Builder<Boolean>()
                .withProgress(context, R.string.WaitingServerResponce)
                .doWork(() -> ServerProxy.GetInstance().CallToCustomerUsePbx(number))
                .onSuccess(success -> AlertMessage.show(context,
                        success ? R.string.expect_call : R.string.except_call_error_message))
                .onFailure(err -> AlertMessage.show(context, err.getMessage()))
                .buildAndExecute();
    }

    /**
     * The order id is stored before the lookup, so it stays set for the receiver even when the
     * order is not found. A null phone list shows an alert and one phone is dialled directly. Any
     * other size, including an empty list, goes to the chooser dialog.
     */
    public void callToOrderCustomer(Context context, int orderId) {
        this.mOrderId = orderId;
        MobileOrderInfo order = OrderManager.getInstance().getOrderById(orderId);
        if (order == null) {
            return;
        }
        List<String> phones = order.getCustomerPhones();
        if (phones == null) {
            AlertMessage.show(
                    context, context.getString(R.string.empty_customer_phone_message));
        } else if (phones.size() == 1) {
            this.callOrShowPhoneNumber(context, order.isUsePbxForDial(), phones.get(0));
        } else {
            showChoosePhoneDialog(context, phones);
        }
    }

    /**
     * Uses the order's DispatcherPhone, routed through the order's own PBX flag.
     */
    public void callToOrderDispatcher(Context context, int orderId) {
        this.mOrderId = orderId;
        MobileOrderInfo order = OrderManager.getInstance().getOrderById(orderId);
        if (order == null)
            return;

        boolean callWithPbx = order.isUsePbxForDial();
        String phoneNumber = order.DispatcherPhone;
        this.callOrShowPhoneNumber(context, callWithPbx, phoneNumber);
    }

    /**
     * Same as callToOrderDispatcher, but dials the order's DriverDispatcherPhone.
     */
    public void callToDriverDispatcher(Context context, int orderId) {
        this.mOrderId = orderId;
        MobileOrderInfo order = OrderManager.getInstance().getOrderById(orderId);
        if (order == null)
            return;

        boolean callWithPbx = order.isUsePbxForDial();
        String phoneNumber = order.DriverDispatcherPhone;
        this.callOrShowPhoneNumber(context, callWithPbx, phoneNumber);
    }

    public void callToNumber(Context context, boolean callWithPbx, String phoneNumber) {
        // -1 marks the call as not tied to an order, so when it ends only the 15-second rule
        // decides what the receiver does.
        this.mOrderId = -1;
        this.callOrShowPhoneNumber(context, callWithPbx, phoneNumber);
    }

    public void callToNumber(Context context, boolean callWithPbx, SendSMSEvent sms) {
        this.mOrderId = -1;
        // Only the recipient number is taken from the SMS event.
        this.callOrShowPhoneNumber(context, callWithPbx, sms.getPhoneTo());
    }

    private void call(Context context, String phone) {
        // Numbers shorter than three characters are dropped without any message.
        if (phone.length() < 3)
            return;
        // When checkPhonePermission returns true, the number and the three permissions are handed
        // to PermisionActivity with type "CALL", and no receiver is registered.
        if (AppPermissionHelper.checkPhonePermission()) {
            Intent permissionIntent = new Intent(context, PermisionActivity.class);
            permissionIntent.putExtra(PermisionActivity.KEY_NUMBER_DATA, phone);
            permissionIntent.putExtra(PermisionActivity.KEY_TYPE_PERMISSIONS_KEY, "CALL");
            permissionIntent.putExtra(PermisionActivity.KEY_PERMISSIONS_KEY,
                    new String[]{
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_CONTACTS
                    });
            context.startActivity(permissionIntent);
            return;
        }

        // The receiver is registered before dialling so the IDLE state after the call is caught.
        // Registering on the application context lets it outlive the calling activity. The receiver
        // of a call that never started is replaced, not left to end this call a second time.
        if (mBroadcastReceiver != null)
            context.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = getReceiver();
        context.getApplicationContext().registerReceiver(mBroadcastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        try {
            // ACTION_CALL dials at once, without a confirmation screen. FLAG_ACTIVITY_NEW_TASK is
            // needed because the context may not be an activity.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set just before the dialler starts, so the receiver measures the duration from this
            // moment.
            mCallStartTime = DateTime.now();
            mPhone = phone;
            context.startActivity(callIntent);
        } catch (Exception ex) {
            // If the dialler could not start, the receiver is removed so that a later, unrelated
            // IDLE event is not counted as this call. Any pending message is reported undelivered
            // and an error toast with code 144 is shown.
            context.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
            //Фиксация что не удалось позвонить
            if (SeDiDriverClient.sSendSMSEvent != null) {
                SeDiDriverClient.Instance.SendDeliveryReport(
                        SeDiDriverClient.sSendSMSEvent.getMessageID(), false);
            }
            ToastHelper.showError(144, ex);
        }
    }

    /**
     * Also reports any pending message as undelivered before showing the number. The box is posted
     * to the main thread, so this can be called from a background thread.
     */
    public void showPhoneNumber(Context context, String phoneNumber) {
        if (SeDiDriverClient.sSendSMSEvent != null) {
            SeDiDriverClient.Instance.SendDeliveryReport(
                    SeDiDriverClient.sSendSMSEvent.getMessageID(), false);
        }
        AsyncAction.runInMainThread(() ->
                MessageBox.show(context.getString(R.string.CallToNumber_) + phoneNumber, null));
    }

    /**
     * Only IDLE does anything; OFFHOOK is ignored. Duration is in whole seconds, so 47,300 ms
     * gives 47. The receiver unregisters itself only on API 18 and above. When an order id is set
     * or the call lasted over 15 s, exitFromMarket gets the duration as text and no delivery
     * report is sent. Otherwise any pending message is reported delivered. callToNumber clears
     * mOrderId, so a 10 s call reports delivery and a 20 s call goes to exitFromMarket.
     */
    public BroadcastReceiver getReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

                String action = intent.getAction();

                // Broadcasts without an action are ignored.
                if (action == null) {
                    return;
                }

                if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                    if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        // Elapsed milliseconds since call() stamped mCallStartTime.
                        long difference = DateTime.now().getMillis() - mCallStartTime.getMillis();
                        int secondsInMilli = 1000;
                        long duration = difference / secondsInMilli;
                        mCallStartTime = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            try {
                                context.unregisterReceiver(this);
                            } catch (Exception e) {
                                LogUtil.log(e);
                            }
                            // Cleared so the next call() does not try to unregister a receiver
                            // that has already been removed.
                            mBroadcastReceiver = null;
                        }

                        if (mOrderId > 0 || duration > 15) {
                            PermissionUtils.exitFromMarket(context, mOrderId, duration + "");
                            return;
                        }
                        if (SeDiDriverClient.sSendSMSEvent != null) {
                            SeDiDriverClient.Instance.SendDeliveryReport(
                                    SeDiDriverClient.sSendSMSEvent.getMessageID(), true);
                        }
                    }
                }
            }
        };
    }
}
