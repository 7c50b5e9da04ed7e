package sedi.android.orders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.IAction;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.bourse.SortOrderManager;
import sedi.android.consts.ClientStatus;
import sedi.android.gps.GpsTrackSender;
import sedi.android.net.remote_command.ErrorMessageHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.net.transfer_object.TaximeterMode;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.PageType;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.ui.adapters.PartnerProgramHelper;
import sedi.android.ui.adapters.RVActiveOrderAdapter;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.OrderConfirmationDialog;
import sedi.driverclient.activities.order_payment_activity.CompliteOrderData;

/**
 * Singleton holding the driver's active orders, the current order id and the current status. It
 * also owns the list adapter and the assignment confirmation dialog.
 */
public class OrderManager {

    public static String REMOVE_ORDER_ACTION = "REMOVE_ORDER_ACTION";

    private static OrderManager ourInstance = new OrderManager();
    public static OrderManager getInstance() {
        if(ourInstance == null)
            ourInstance = new OrderManager();
        return ourInstance;
    }

    private RVActiveOrderAdapter mAdapter;
    /**
     * -1 means no current order, and getCurrentOrder then returns null.
     */
    private int mCurrentOrderId = -1;
    private ClientStatus mCurrentStatus = ClientStatus.Free;
    private Handler mHandler;
    private QueryList<MobileOrderInfo> mOrders;
    private CompliteOrderData mCompliteOrderData;
    private OrderConfirmationDialog mOrderConfirmationDialog;
    /**
     * Nonzero while an assignment confirmation dialog is pending. The public addOrder drops
     * incoming orders until it returns to 0, either when the order is confirmed or when
     * removeOrder dismisses the dialog.
     */
    private int progressOrderId;
    /**
     * Ids whose assignment confirmation has already been requested once.
     */
    private QueryList<Integer> mConfirmatedOrderIds;

    public OrderManager() {
        mConfirmatedOrderIds = new QueryList<>();
        mOrders = new QueryList<>();
        mAdapter = new RVActiveOrderAdapter(mOrders);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Orders that need an assignment notice go through the confirmation dialog first. All others
     * are stored at once.
     */
    public void addOrder(Context context, MobileOrderInfo orderInfo, String msg, ClientStatus status) {
        getCurrentOrder();
        LogUtil.log(1, "addOrder(Context context, MobileOrderInfo orderInfo, String msg, ClientStatus status)");
        if(orderInfo == null) {return;}
        // While a confirmation is pending, other orders are dropped, not queued.
        if(progressOrderId > 0) return;
        PartnerProgramHelper.Companion.getInstance().hidePartnerProgramView();
        if (MainViewManager.GetInstance()!= null && !MainViewManager.GetInstance().isOrdersPage())
            MainViewManager.GetInstance().flashOrderButton();

        if(!isConfirmedOrder(orderInfo))
        {
            // The else belongs to the OrderAppointed check, so both messages are built only when
            // msg is empty.
            if(TextUtils.isEmpty(msg))
            if(orderInfo.OrderAppointed)
                msg = String.format(context.getString(R.string.OrderAppointedMessageFormat), orderInfo.getOrderId());
            else
                msg = String.format(Locale.ENGLISH, "%s %d %s", context.getString(R.string.OrderWithNumber), orderInfo.getOrderId(), context.getString(R.string.Your));

            final String finalMsg = msg;
            AsyncAction.runInMainThread(() -> {
                progressOrderId = orderInfo.getOrderId();
                mOrderConfirmationDialog= new OrderConfirmationDialog(context, orderInfo, finalMsg, orderInfo1 -> {
                    orderInfo1.setNotifyDriverOfOrderAssigned(false);
                    addOrder(orderInfo1);
                    int orderId = -1;
                    if (getInstance().getCurrentOrder()!= null)
                        orderId = getInstance().getCurrentOrder().getOrderId();

                    // With AutoTurnOn, an order that is already current re-sends the current
                    // status. Otherwise the passed status is sent, and a null status sends
                    // nothing.
                    if (orderInfo1.ControlTaximeter == TaximeterMode.AutoTurnOn) {
                        if (getInstance().getCurrentStatus()!=null && orderId == orderInfo1.getOrderId()) {
                            SeDiDriverClient.Instance.SetDriverState(orderInfo1.OrderId, getInstance().getCurrentStatus());
                        } else if (status!=null) {
                            SeDiDriverClient.Instance.SetDriverState(orderInfo1.OrderId, status);
                        }
                    }
                    notifyAdapter();
                    MainViewManager.GetInstance().ShowPage(PageType.OrdersPage);
                    // Lets the next addOrder through.
                    progressOrderId = 0;
                });

                mOrderConfirmationDialog.show();

            });
        }
        else
        {
            addOrder(orderInfo);
        }
    }

    /**
     * Has side effects. The first time an id arrives flagged, it is recorded and false is
     * returned, so the dialog is shown. The second time, the order's flag is cleared and true is
     * returned.
     */
    private boolean isConfirmedOrder(MobileOrderInfo orderInfo) {
        if(!orderInfo.getNotifyDriverOfOrderAssigned())
            return  true;

        if(!mConfirmatedOrderIds.Where(id-> id == orderInfo.getOrderId()).isEmpty())
        {
            orderInfo.setNotifyDriverOfOrderAssigned(false);
            return true;
        }
        else {
            mConfirmatedOrderIds.add(orderInfo.getOrderId());
            return false;
        }
    }

    /**
     * Replaces any stored order with the same id. The notify flag is inherited from the replaced
     * entry, or false for a new id, so the incoming value is discarded. The list is re-sorted
     * after every add.
     */
    private void addOrder(MobileOrderInfo orderInfo) {
        if(orderInfo == null) { return;}
        boolean notificationOfOrderAssigned = false;
        MobileOrderInfo oldOrder = mOrders.FirstOrDefault(order -> order.getOrderId() == orderInfo.getOrderId());
        if(oldOrder!=null) {
            notificationOfOrderAssigned = oldOrder.NotifyDriverOfOrderAssigned;
            mOrders.remove(oldOrder);
        }
        orderInfo.NotifyDriverOfOrderAssigned = notificationOfOrderAssigned;
        // An order that became the driver's own is dropped from BourseManager.
        BourseManager.getInstance().removeOrder(orderInfo.OrderId, false);
        mOrders.add(orderInfo);
        SortOrderManager.SortMyActiveOrders(mOrders);
        notifyAdapter();
        TaximeterService2.setSpecialServices(orderInfo.getOrderId(), orderInfo.getSpecialServices());
    }

    /**
     * Negative ids are ignored. Exceptions are logged and swallowed.
     */
    public void removeOrder(Context context, int orderId) {
        if(orderId < 0) { return; }
        // A pending dialog for this id is closed and addOrder is unblocked.
        if(mOrderConfirmationDialog !=null && mOrderConfirmationDialog.getOrderId() == orderId &&mOrderConfirmationDialog.isShowing())
        {
            mOrderConfirmationDialog.dismiss();
            mOrderConfirmationDialog = null;
            progressOrderId = 0;
        }
        try {
            // Cleared so that a later assignment of the same id asks for confirmation again.
            QueryList<Integer> ids = mConfirmatedOrderIds.Where(id -> id == orderId);
            if(!ids.isEmpty())
            {
                mConfirmatedOrderIds.removeAll(ids);
            }
            MobileOrderInfo order = mOrders.FirstOrDefault(o -> o.getOrderId() == orderId);
            if(order == null) { return; }
            // The taximeter is reset only when it is tracking this same id.
            if(order.getOrderId() == mCurrentOrderId) {
                mCurrentOrderId = -1;
                if(TaximeterService2.getOrderId() == orderId) {
                    TaximeterService2.Reset();
                }
            }
            mOrders.remove(order);

            // Sent only when an order was actually removed.
            sendRemoveBroadcastAction(context);

            SortOrderManager.SortMyActiveOrders(mOrders);
            notifyAdapter();
        }
        catch (Exception ex) {
            LogUtil.log(ex);
        }
    }

    private void sendRemoveBroadcastAction(Context context) {
        Intent intent = new Intent(REMOVE_ORDER_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only empties the list. The adapter is not notified and mCurrentOrderId is kept.
     */
    public void clearOrders() {
        mOrders.clear();
    }

    /**
     * Posts to the main looper so it can be called from any thread.
     */
    public void notifyAdapter() {
        if(mAdapter == null) return;
        mHandler.post(() -> {
            mAdapter.notifyChange();
            MainViewManager.GetInstance().updateDinamicalViews();
        });
    }

    public MobileOrderInfo getOrderById(int orderId) { return mOrders.FirstOrDefault(order -> order.OrderId == orderId); }
    public MobileOrderInfo getCurrentOrder() {
        return mOrders.FirstOrDefault(order -> order.getOrderId() == mCurrentOrderId);
    }
    /**
     * Returns a new array, so later changes to the list do not show in it.
     */
    public MobileOrderInfo[] getAllOrders() { return mOrders.toArray(new MobileOrderInfo[mOrders.size()]); }

    /**
     * Unsupported statuses are ignored.
     */
    public void setClientStatus(ClientStatus _status) {
        ClientStatus status;
        try {
            status = _status;
            if(!isSupportedStatus(status)) return;

            // Free is refused while an order is current. Clear the current id first, as reset does
            // through removeOrder.
            if (mCurrentOrderId > 0 && status == ClientStatus.Free) return;

            mCurrentStatus = _status;
            // Free always clears the current order id.
            if(mCurrentStatus == ClientStatus.Free) { mCurrentOrderId = -1; }

            mHandler.post(() -> {
                try {
                    MainViewManager.GetInstance().updateDriverStatusButton();
                    LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(new Intent("UPDATE_STATUS_ACTION"));
                }
                catch (Exception ex) {
                    ToastHelper.ShowError(77, ex.getMessage());
                }
            });

            notifyAdapter();
        }
        catch (Exception ex) {
            ToastHelper.ShowError(78, ex.getMessage());
        }
    }

    private boolean isSupportedStatus(ClientStatus status)
    {
        return status == ClientStatus.Alarm||
                status == ClientStatus.Break ||
                status == ClientStatus.Busy ||
                status == ClientStatus.Work ||
                status == ClientStatus.InWay ||
                status == ClientStatus.DriverWaitCustomer ||
                status == ClientStatus.NearCustomer ||
                status == ClientStatus.WaitNextOrder ||
                status == ClientStatus.Free;

    }

    /**
     * Asks the server for the refusal fine, then confirms with the driver. An empty result gives
     * the plain question, otherwise the question includes the fine. The order is removed only when
     * the server reports the refusal as complete.
     */
    public void cancelOrderWithFine(Context context, final int orderId) {
        try {
            ProgressDialogHelper.show(context, context.getString(R.string.calculate_refuse_penalty_message));

            ServerProxy.GetInstance().GetFineSumRangeForRefusalOfOrder(orderId, new IRemoteCallback<String>() {
                @Override
                public void Callback(Exception ex, String result) throws Exception {
                    ProgressDialogHelper.hide();
                    // The progress dialog is hidden before the error check, so it closes on both
                    // paths.
                    if(ex != null) {
                        MessageBox.show(ex.getMessage(), null);
                        return;
                    }

                    String title = TextUtils.isEmpty(result)?
                            String.format(Application.getInstance().getString(R.string.refuse_order_question_format), orderId):
                            context.getString(R.string.refuse_order_with_penalty_question_format, orderId, result, orderId);

                    MessageBox.show(title, null, new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            super.OnOkClick();

                            try {
                                ServerProxy.GetInstance().RefuseDriverOrder(orderId, (error, complite) -> {
                                    if(error != null)
                                    {
                                        MessageBox.show(error.getMessage(), null);
                                        return;
                                    }

                                    if(complite)
                                    mHandler.post(() -> {
                                        OrderManager.this.removeOrder(context, orderId);
                                    });
                                });
                            } catch (Exception e) {
                                LogUtil.log(e);
                            }
                        }
                    }, true, new int []{R.string.Yes, R.string.No});

                }
            });
        } catch (Exception e) {
            ToastHelper.showError(366, e);
        }

    }

    public void setCurrentOrderId(int orderId) { mCurrentOrderId = orderId;}
    public int getCurrentOrderId() { return mCurrentOrderId; }
    public ClientStatus getCurrentStatus() { return mCurrentStatus; }
    public RVActiveOrderAdapter getAdapter() { return mAdapter; }


    /**
     * inWay selects which confirmation is sent. Only errors are reported.
     */
    public void sendReceiveOrderEvent(int orderId, boolean inWay) {
        if (inWay) {
            ServerProxy.GetInstance().ConfirmOrderInWay(orderId, (error, result) -> {
                if (error != null) {
                    ToastHelper.showError(242, error);
                }
            });
        } else {
            ServerProxy.GetInstance().SendReadReceiveOrder(orderId, (error, result) -> {
                if (error != null) {
                    ToastHelper.showError(242, error);
                }
            });
        }
    }

    /**
     * InternalCash goes through the two-step card flow, and every other manner completes directly.
     * getManner must not be null. The progress dialog shown here is hidden in the server
     * callbacks.
     */
    public void compliteOrder(Context context, final CompliteOrderData _data, IAction action, double salary, int salaryPercent) {
        ProgressDialogHelper.show(context, context.getString(R.string.FinishedOrder));
        final CompliteOrderData data = _data;

        if(data.getManner().equals(PaymentManner.InternalCash))tryCompliteCardOrder(context, data, action);
        else compliteStandartOrder(context, data, action, salary, salaryPercent);
    }

    private void compliteStandartOrder(final Context context, final CompliteOrderData data, IAction action, double salary, int salaryPercent) {

        // The preference file and the key share one name. The flag is reset only after a
        // successful completion, so a failed attempt keeps the driver's bonus choice.
        SharedPreferences sharedPreferences = context.getSharedPreferences("KEY_BONUS_USER_CHOISED", 0);
        boolean choided = sharedPreferences.getBoolean("KEY_BONUS_USER_CHOISED", false);

        try {
            ServerProxy.GetInstance().CompleteOrder(data.getOrderId(), data.getCost(), data.getChangeCost(), data.getTaximeterDetail(), data.getManner(), salary, salaryPercent, choided,(error, result) -> {
                ProgressDialogHelper.hide();
                if(error != null) {
                    MessageBox.show(error.getMessage(), R.string.Error);
                    return;
                }

                // On error or a false result the order stays in the list.
                if(!result) {
                    MessageBox.show(context.getString(R.string.FineshedOrderError), R.string.Error);
                    return;
                }

                if(action != null)
                    action.action(null);

                SeDiDriverClient.Instance.OrderWasFinished();
                reset(context, data.getOrderId());
                sharedPreferences.edit().putBoolean("KEY_BONUS_USER_CHOISED", false).apply();
            });
        } catch (Exception e) {
            ProgressDialogHelper.hide();
            MessageBox.show(context.getString(R.string.FineshedOrderError), e.getMessage());
        }
    }

    /**
     * First card step. On success the data is kept for compliteCardOrder and the order is not
     * removed yet. A false result only hides the progress dialog.
     */
    private void tryCompliteCardOrder(final Context context, final CompliteOrderData data, final IAction action) {
        ServerProxy.GetInstance().TryCompleteOrderWithCard(data.getOrderId(), data.getCost(), new IRemoteCallback<Boolean>() {
            @Override
            public void Callback(Exception error, Boolean result) throws Exception {
                ProgressDialogHelper.hide();
                if(error != null) {
                    ToastHelper.showLong(error.getMessage());
                    return;
                }

                if(result) {
                    OrderManager.this.mCompliteOrderData = (data);

                    AlertMessage.show(context, context.getString(R.string.msg_PaymentConfirmationWaitingMessage),
                            null, false, new UserChoiseListener(){
                                @Override
                                public void OnOkClick() {
                                    super.OnOkClick();
                                    if(action != null)
                                        action.action(null);
                                }
                            }, new int[]{R.string.Ok});
                    SeDiDriverClient.Instance.setChangeRouteEvent(false);
                    SeDiDriverClient.Instance.OrderWasFinished();
                }
            }
        });
    }

    /**
     * Second card step. It needs the data stored by tryCompliteCardOrder.
     */
    public void compliteCardOrder(final Context context) {
        if(mCompliteOrderData == null) {
            AlertMessage.show(context, context.getString(R.string.missing_payment_data_message));
            return;
        }

        ServerProxy.GetInstance().CompleteOrderWithCard(mCompliteOrderData.getOrderId(),
                mCompliteOrderData.getCost(), mCompliteOrderData.getChangeCost(), (IRemoteCallback<Boolean>) (error, result) -> {
                    ProgressDialogHelper.hide();

                    if(error != null) {
                        ErrorMessageHelper.ShowMessage(error);
                        return;
                    }

                    if(!result) {
                        MessageBox.show(context.getString(R.string.FineshedOrderError), R.string.Error);
                        return;
                    }
                    SeDiDriverClient.Instance.OrderWasFinished();
                    // The id is read before reset runs, since reset nulls mCompliteOrderData.
                    reset(context, mCompliteOrderData.getOrderId());
                });
    }

    /**
     * removeOrder runs before the Free state is set, so the current id is already cleared and
     * setClientStatus does not refuse Free. The track is sent only for a positive id.
     */
    private void reset(Context context, int orderId) {
        removeOrder(context, orderId);
        SeDiDriverClient.Instance.SetDriverState(-1, ClientStatus.Free);
        TaximeterService2.Reset();
        SeDiDriverClient.Instance.updateOrders(false);
        SeDiDriverClient.Instance.setChangeRouteEvent(false);
        mCompliteOrderData = null;
        GpsTrackSender gpsTrackSender = SeDiDriverClient.Instance.getGpsTrackSender();
        if(gpsTrackSender != null && orderId > 0)
        {
            gpsTrackSender.manuallySendTrack();
        }
    }
}
