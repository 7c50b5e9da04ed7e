/*
 * Holds one payment system's settings as a Realm-stored object: its NameId identity, an enabled
 * flag, two commission percentages, a recurring flag, and an icon with its link. All of these are
 * read-only through getters.
 */
package sedi.android.http_server_client.tansfer_objects;

import io.realm.RealmObject;

public class PaymentSystem extends RealmObject {

    public PaymentSystem(){}

    /**
     * Copies all seven fields through the source's getters. The NameId is copied by reference, so
     * both objects point at the same instance.
     */
    public PaymentSystem(PaymentSystem paymentSystem){
        this.PaymentSystem = paymentSystem.getPaymentSystem();
        this.Enabled = paymentSystem.isEnabled();
        this.Customer = paymentSystem.getCustomer();
        this.Employee = paymentSystem.getEmployee();
        this.Recurrent = paymentSystem.isRecurrent();
        this.Url = paymentSystem.getUrl();
        this.Icon = paymentSystem.getIcon();
    }

    private NameId PaymentSystem;
    private boolean Enabled;
    private double Customer;    // % комиссии, вычитаемой с клиента
    private double Employee;    // % комиссии, вычитаемой с железяки
    private boolean Recurrent;  // Признак рекуррентной сделки
    private String Url; //сcылка для поля Icon
    private String Icon;    // Картинка

    public NameId getPaymentSystem(){
        return PaymentSystem;
    }

    public boolean isEnabled(){
        return Enabled;
    }

    public double getCustomer(){
        return Customer;
    }

    public double getEmployee(){
        return Employee;
    }

    public boolean isRecurrent(){
        return Recurrent;
    }

    public String getUrl(){
        return Url;
    }

    public String getIcon(){
        return Icon;
    }

}
