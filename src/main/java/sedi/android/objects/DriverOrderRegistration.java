package sedi.android.objects;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.OrderStatus;

/**
 * An order the driver registers himself (RegisterNewOrder), starting at his current position.
 */
public class DriverOrderRegistration {
    public String CustomerName;
    public String CustomerPhone;
    public LatLong StartPoint;
    public OrderStatus Status;

    public DriverOrderRegistration(String customerName, String customerPhone, LatLong startPoint, OrderStatus status) {
        CustomerName = customerName;
        CustomerPhone = customerPhone;
        StartPoint = startPoint;
        Status = status;
    }
}
