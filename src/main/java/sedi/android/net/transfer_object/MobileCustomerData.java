package sedi.android.net.transfer_object;

/**
 * One customer of an order with the phone the driver may call.
 */
public class MobileCustomerData {
    public String CustomerName;
    public String CustomerPhone;

    public String getCustomerPhone() {
        return CustomerPhone;
    }
}
