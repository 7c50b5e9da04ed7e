/*
 * Singleton that manages balance top-ups: it caches payment systems in Realm, supplies a list
 * adapter for them and starts payments. The constructor loads cached systems. getAdapter triggers
 * a server refresh when the list is empty or at least an hour old. The refresh replaces the Realm
 * contents with enabled systems only, then reloads mSystems and notifies the adapter. Three
 * payment paths exist: a generic bill through HttpServerManager, a Qiwi bill through ServerProxy,
 * and a Qiwi wallet flow that handles pending bills and shows transfer instructions. On success,
 * each path finishes the Context when it is an Activity.
 */
package sedi.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.realm.Realm;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.ui.adapters.PaymentSystemAdapter;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.dialogs.BillsCancelDialog;

public class PaymentManager {
    public final static String QIWI = "qiwi";
    public final static String QIWI_WALLET = "qiwiwallet";
    /**
     * Created at class load, which opens the default Realm then, so Realm must already be
     * initialised before me() is first used.
     */
    private static PaymentManager ourInstance = new PaymentManager();
    /**
     * The adapter is built over this same list, so the in-place clear and addAll after a refresh
     * are what it displays.
     */
    private QueryList<PaymentSystem> mSystems;
    private PaymentSystemAdapter mAdapter;
    private Realm mRealm;
    public static PaymentManager me() {
        return ourInstance;
    }

    private static final int UPDATE_HOUR_LIMIT = 1;

    /**
     * Each constructed instance opens its own default Realm and starts from the systems currently
     * stored there.
     */
    public PaymentManager() {
        mSystems = new QueryList<>();
        mRealm = Realm.getDefaultInstance();

        mSystems.addAll(mRealm.where(PaymentSystem.class).findAll());
    }

    /**
     * Fetches on a background job behind a progress dialog. A null result is ignored. A failure
     * shows the message and logs it at level 2.
     */
    private void updatePaymentSystem(Context context) {
        AsyncJob.Builder<PaymentSystem[]> builder = new AsyncJob.Builder<PaymentSystem[]>()
                .doWork(() -> HttpServerManager.GetInstance().getPaymentSystems())
                .onSuccess(systems -> {
                    if(systems == null) return;

                    updatePaymentSystemList(systems);
                })
                .onFailure(ex -> {

                    AlertMessage.show(context, ex.getMessage());
                    LogUtil.log(2, ex.getMessage());
                });

        builder.withProgress(context, context.getString(R.string.WaitingServerResponce));
        builder.build().execute();
    }

    /**
     * A null or empty array leaves the cache and the update time untouched, so the next getAdapter
     * call fetches again. The asynchronous transaction deletes every stored system and then copies
     * in only the enabled ones. The success callback reloads mSystems from mRealm, notifies the
     * adapter and records the refresh time.
     */
    private void updatePaymentSystemList(PaymentSystem[] systems) {
        if(systems != null && systems.length > 0) {
            mRealm.executeTransactionAsync(
                    realm -> {
                        realm.where(PaymentSystem.class).findAll().deleteAllFromRealm();
                        for(PaymentSystem system : systems) {
                            if(system.isEnabled()) {
                                realm.copyToRealm(system);
                            }
                        }
                    },
                    () -> {
                        mSystems.clear();
                        mSystems.addAll(mRealm.where(PaymentSystem.class).findAll());
                        // Reads the field once so the null check and the notify use the same
                        // adapter.
                        PaymentSystemAdapter adapter = mAdapter;
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        Prefs.setValue("PAYMENT_SYSTEM_UPDATE_TIME", System.currentTimeMillis());
                    });
        }
    }

    /**
     * Each call creates a new adapter and replaces mAdapter, which the refresh callback notifies.
     * Example: a last refresh 90 minutes ago gives 1 hour, so it refetches. A last refresh 59
     * minutes ago gives 0, so it refetches only if the list is empty.
     */
    public PaymentSystemAdapter getAdapter(Context context) {
        mAdapter = new PaymentSystemAdapter(context, mSystems);
        DateTime lastUpdateTime = new DateTime(Prefs.getLong("PAYMENT_SYSTEM_UPDATE_TIME"));
        int hours =DateHelper.hoursBetween(lastUpdateTime, DateTime.now());

        if(mSystems.isEmpty() || hours >= UPDATE_HOUR_LIMIT) {
            updatePaymentSystem(context);
        }

        return mAdapter;
    }

     /**
      * Sends the sum as a string and uses only the first returned bill. Without a pay URL, it
      * shows the success text and finishes the Activity after OK. With a URL, it opens the URL in
      * a viewer and finishes at once.
      */
     public void paymentWithOtherSystem(final Context context, final int sum, final String paymentSystemId, final String phone) {
         new AsyncJob.Builder<QueryList<Bills>>()
                 .withProgress(context, null)
                 .doWork(() -> HttpServerManager.GetInstance().bill(paymentSystemId, phone, String.valueOf(sum)))
                 .onSuccess(bills -> {
                     final Bills bill = bills.FirstOrDefault();
                     String success = getSuccessBillMessage(context, bill);
                     final String payUrlWith = bill.getPayUrl();
                     if (TextUtils.isEmpty(payUrlWith)) {
                         AlertMessage.show(context, success, null, true, new UserChoiseListener() {
                             @Override
                             public void OnOkClick()
                             {
                                 if (context instanceof Activity) {
                                     ((Activity) context).finish();
                                 }
                             }
                         }, R.string.Yes);
                     } else {
                         context.startActivity(new Intent(Intent.ACTION_VIEW,
                             Uri.parse(payUrlWith)));
                         if (context instanceof Activity) {
                             ((Activity) context).finish();
                         }
                     }
                 })
                 .onFailure(e -> AlertMessage.show(context, e.getMessage()))
                 .build()
                 .execute();
     }

    /**
     * When debt recovery was used, a fixed text is chosen by whether a pay URL exists. Otherwise,
     * the sum and currency are formatted into the with-URL or without-URL pattern.
     */
    private String getSuccessBillMessage(Context context, Bills bill) {
        String success;

        boolean isDebtRecoveryActive = bill.isWasDebtRecoveryUsed();
        String payUrlWith = bill.getPayUrl();

        if(isDebtRecoveryActive) {
            success = context.getString(TextUtils.isEmpty(payUrlWith) ?
                    R.string.bill_success_on_other_group :
                    R.string.bill_success_on_other_group_with_url);
        } else {
            String currency = bill.getCurrency();
            int sum = bill.getSum();
            int pattern = TextUtils.isEmpty(payUrlWith) ? R.string.BillSuccesWithoutUrl : R.string.BillSuccesWithUrl;
            success = String.format(context.getString(pattern), sum, currency);
        }
        return success;
    }


    /**
     * <p>Установить оплату</p>
     * @param sum - сумма которую нужно пополнить на счет
     * @param phone - телефон
     */
    public void paymentWithQiwiMarket(final Context context, final String phone, final double sum){

        // An empty or null phone stops here before anything is stored or sent.
        if(TextUtils.isEmpty(phone)){
            AlertMessage.show(context, R.string.MsgEmptyPhoneError);
            return;
        }

        // Stored under the same key as the wallet flow, so both flows remember the last phone
        // used.
        Prefs.setValue("QIWI_WALLET_PAYMENT_PHONE", phone);

        AsyncJob.Builder<String> builder = new AsyncJob.Builder<String>()
            .withProgress(context, R.string.WaitingServerResponce)
                .doWork(() -> ServerProxy.GetInstance().IssueQiwiBill(sum, phone))
                .onSuccess(result -> {
                    ToastHelper.showShort(context.getString(R.string.SetBillSuccess));
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                })
                .onFailure(ex -> {
                    AlertMessage.show(context, ex.getMessage());
                });

        builder.buildAndExecute();
    }

    /**
     * <p>Установить оплату</p>
     * @param sum - сумма которую нужно пополнить на счет
     * @param number - телефон
     */
    public void paymentWithQiwiWallet(final Context context, final String number, final double sum){
        // Exceptions thrown before the server callback runs are logged at level 2. Exceptions
        // thrown inside the callback are printed by its own catch.
        try {
            if(TextUtils.isEmpty(number)){
                AlertMessage.show(context, R.string.MsgEmptyPhoneError);
                return;
            }

            Prefs.setValue("QIWI_WALLET_PAYMENT_PHONE", number);

            // The progress dialog is hidden first thing in the callback, whatever the outcome.
            ProgressDialogHelper.show(context);

            ServerProxy.GetInstance().GetQiwiPhoneForPaymentNew(( error, paymentData) -> {
                try {
                    ProgressDialogHelper.hide();

                    if (error != null) {
                        AlertMessage.show(context, error.getMessage());
                        return;
                    }

                    if (paymentData == null || !paymentData.hasPhoneToSendPayment()) {
                        AlertMessage.show(context, context.getString(R.string.missing_payment_way_message));
                        return;
                    }

                    // When unpaid bills exist, a cancel dialog is shown. Its listener restarts
                    // this whole method, regardless of the flag passed in, so the server is asked
                    // again.
                    if (paymentData.hasExistingBills()) {
                        BillsCancelDialog dialog = new BillsCancelDialog(context, paymentData.ExistingBills);
                        dialog.setOnCancelPaymentListiner(billsWereCanceled -> {
                            paymentWithQiwiWallet(context, number, sum);
                        });
                        dialog.show();
                        return;
                    }

                    // Keeps the last 10 characters of the receiving phone, e.g. "+79001234567"
                    // becomes "9001234567". A shorter value makes substring throw, which the catch
                    // below prints.
                    int startIndex = paymentData.PhoneToSendPayment.length() - 10;
                    int endIndex = paymentData.PhoneToSendPayment.length();
                    String phoneToSendBillNumber = paymentData.PhoneToSendPayment.substring(startIndex,  endIndex);
                    Application.copyToClipboard(context, phoneToSendBillNumber);
                    ToastHelper.showLong(Application.getInstance().getString(R.string.msg_CopyQiwiWalletNumber));

                    // Joins the payer phones with spaces, leaving a trailing space. The result
                    // fills two arguments of the format.
                    String phonesToPayFor = "";
                    for (String phoneFor : paymentData.PhonesToPayFrom) {
                        phonesToPayFor += phoneFor + " ";
                    }

                    String currency = Prefs.getString("CURRENCY");
                    // The sum is truncated to int for display, e.g. 150.75 is shown as 150.
                    String msg = context.getString(R.string.QiwiPaymentResponceFormat,
                            paymentData.PhoneToSendPayment,
                            phonesToPayFor,
                            phonesToPayFor,
                            (int) sum,
                            currency);

                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setMessage(msg)
                            .setPositiveButton(R.string.Ok, (dialog, which) -> {
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            })
                            .create();

                    alertDialog.show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }, sum, number);
        }
        catch (Exception ex) {
            LogUtil.log(2, ex.getMessage());
        }
    }
}
