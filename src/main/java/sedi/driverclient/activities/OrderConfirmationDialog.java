/*
 * A non-cancelable dialog that announces an assigned order and waits for the driver to confirm it.
 * Confirming runs the optional action, stops the appointment sound and the notification, and
 * reports the receive event to OrderManager. For the current order with the navigator preference
 * on, it then offers to start navigation along the order's route. The dialog owns its view
 * bindings, and dismiss releases them.
 */
package sedi.driverclient.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.media.MediaHelper;
import sedi.android.navigation.MapManager;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;
import sedi.driverclient.SeDiDriverClient;

public class OrderConfirmationDialog extends AppCompatDialog {

    /**
     * The layout must be set before ButterKnife.bind, and binding must happen before tvMessageText
     * and btnConfirmOrder are used below.
     */
    private OrderConfirmationDialog(Context context, final MobileOrderInfo orderInfo, int orderId, final String messageText,
                                    final boolean received, final IAction<MobileOrderInfo> action) {
        super(context, R.style.MyAlertDialog);
        setContentView(R.layout.dialog_order_confirmation);
        setTitle(R.string.app_name);
        setCancelable(false);

        mUnbinder = ButterKnife.bind(this);

        mOrderId = orderId;

        NotificationHelper.getInstance().orderAssigned(messageText);

        tvMessageText.setText(messageText);

        // received reaches sendReceiveOrderEvent unchanged: false when the dialog is built from an
        // order object, true when built from an id alone. The action runs only when both it and
        // orderInfo are non-null, which the id-only constructor never supplies.
        btnConfirmOrder.setOnClickListener(v -> {
            if (action != null && orderInfo != null)
            {
                action.action(orderInfo);
            }
            MediaHelper.GetInstance().stopOrderAppointed();
            NotificationHelper.getInstance().cancelNotification(5);
            OrderManager.getInstance().sendReceiveOrderEvent(orderId, received);
            // The navigation prompt is offered only when the confirmed order is the current one
            // and USE_NAVI_ON_TAKE_ORDER is set. In every case this dialog is dismissed right
            // after.
            if (OrderManager.getInstance().getCurrentOrderId() == orderId && Prefs.getBool("USE_NAVI_ON_TAKE_ORDER")) {
                showDriverForTAkeOrder(orderId);
            }
            dismiss();
        });
    }

    /**
     * orderInfo must be non-null here, since its order id is read before the private constructor
     * runs.
     */
    public OrderConfirmationDialog(Context context, MobileOrderInfo orderInfo, final String messageText, final IAction<MobileOrderInfo> action) {
        this(context, orderInfo, orderInfo.getOrderId(), messageText, false, action);
    }

    public OrderConfirmationDialog(Context context, int orderId, final String messageText) {
        this(context, null, orderId , messageText, true, null);
    }

    private void showDriverForTAkeOrder(final int orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SeDiDriverClient.Instance);
        builder.setMessage(this.getContext().getResources().getString(R.string.does_start_navigator));
        builder.setPositiveButton(SeDiDriverClient.Instance.getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showNavigationActivity(orderId);
                    }
                });
        builder.setNegativeButton(SeDiDriverClient.Instance.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * The order is looked up again by id when the driver answers. If OrderManager no longer has
     * that order, nothing happens.
     */
    private void showNavigationActivity(final int orderId) {
        final MobileOrderInfo orderInfo = OrderManager.getInstance().getOrderById(orderId);
        if (orderInfo != null) {
            MapManager.
                    getInstance().
                        runNavigation(getContext(), OrderManager.getInstance().getCurrentStatus(), orderInfo.GetRoute());
        }
    }

    /**
     * Must run at most once per dialog, since the second unbind throws IllegalStateException.
     */
    @Override
    public void dismiss() {
        MediaHelper.GetInstance().stopOrderAppointed();
        mUnbinder.unbind();
        super.dismiss();
    }

    @BindView(R.id.tvMessageText)
    TextView tvMessageText;
    @BindView(R.id.btnConfirmOrder)
    Button btnConfirmOrder;

    private final Unbinder mUnbinder;

    public int getOrderId() {
        return mOrderId;
    }

    private int mOrderId;
}
