/*
 * Fills an order's context menu with actions chosen by the build type and the order's data. Each
 * item uses its group id to name the action and carries the order id as its item id, or -1 when no
 * order info is given, so a click handler can tell both apart.
 */
package sedi.android.fabrics;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;

public class OrderLayoutContextMenuFabric {

    /**
     * Заполнение меню с учетом типа сборки
     *
     * @param menu Меню
     * @param info Информация о заказе
     */
    public static void updateMenuItems(Context context, Menu menu, MobileOrderInfo info) {
        // T24 builds get the same items as the default except the two dispatcher phone calls.
        switch (Application.BUILD_TYPE) {
            case T24: {
                generateT24ContextMenu(context, menu, info);
                break;
            }
            default: {
                generateDefaultMenu(context, menu, info);
            }
        }
    }

    /**
     * Items are added in this order: refuse and route first, then plate, customer call and the two
     * dispatcher calls.
     */
    private static void generateDefaultMenu(Context context, Menu menu, MobileOrderInfo info) {
        addRefuseOrderItem(context, menu, info);
        addRouteOnMapItem(context, menu, info);
        addPlateForMeetingItem(context, menu, info);
        addCustomerPhoneItem(context, menu, info);
        addOwnerDispPhoneItem(context, menu, info);
        addDriverDispPhoneItem(context, menu, info);
    }

    private static void generateT24ContextMenu(Context context, Menu menu, MobileOrderInfo info) {
        addRefuseOrderItem(context, menu, info);
        addRouteOnMapItem(context, menu, info);
        addPlateForMeetingItem(context, menu, info);
        addCustomerPhoneItem(context, menu, info);
    }

    /**
     * Shown only when the order has a dispatcher phone; group 10 marks the operator call.
     */
    private static void addDriverDispPhoneItem(Context context, Menu menu, MobileOrderInfo info) {
        if (info != null && !TextUtils.isEmpty(info.DispatcherPhone))
            menu.add(10, info.getOrderId(), 0, context.getString(R.string.CallToOperator).toUpperCase());
    }

    /**
     * Calling the driver's dispatcher is offered only for orders from another group that list that
     * dispatcher's phone.
     */
    private static void addOwnerDispPhoneItem(Context context, Menu menu, MobileOrderInfo info) {
        if (info != null
                && !TextUtils.isEmpty(info.DriverDispatcherPhone)
                && !info.OrderFromYourGroup)
            menu.add(20, info.getOrderId(), 0, context.getString(R.string.CallToDriverOperator).toUpperCase());
    }

    /**
     * Shown only when the order's group allows revealing the customer phone; group 5 marks this
     * call.
     */
    private static void addCustomerPhoneItem(Context context, Menu menu, MobileOrderInfo info) {
        if (info != null && info.GroupAllowShowCustomerPhone)
            menu.add(5, info.getOrderId(), 0, context.getString(R.string.CallToCustomer).toUpperCase());
    }

    /**
     * Route and plate items are added even without order info, then carrying item id -1.
     */
    private static void addRouteOnMapItem(Context context, Menu menu, MobileOrderInfo info) {
        menu.add(17, info != null ? info.getOrderId() : -1, 0, context.getString(R.string.LayRouteOnMap).toUpperCase());
    }

    private static void addPlateForMeetingItem(Context context, Menu menu, MobileOrderInfo info) {
        menu.add(21, info != null ? info.getOrderId() : -1, 0, context.getString(R.string.CreatePlate).toUpperCase());
    }

    private static void addRefuseOrderItem(Context context, Menu menu, MobileOrderInfo info) {
        int orderId = info != null ? info.getOrderId() : -1;
        // Refusal is always offered for an order other than the current one.
        if (OrderManager.getInstance().getCurrentOrderId() != orderId) {
            menu.add(6, orderId, 0, context.getString(R.string.RefuseOrder).toUpperCase());
            return;
        }
        // For the current order it is offered only while the status priority is below 5, e.g.
        // priority 3 adds the item and 5 or more leaves it out.
        if (OrderManager.getInstance().getCurrentOrderId() == orderId
                && OrderManager.getInstance().getCurrentStatus().getPriory() < 5) {
            menu.add(6, orderId, 0, context.getString(R.string.RefuseOrder).toUpperCase());
        }
    }
}
