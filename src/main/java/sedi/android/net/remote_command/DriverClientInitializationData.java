/*
 * Carries the data a driver client receives at initialization: currency, work phones, current
 * status, order filter, open orders with their subscriptions, tariff settings, service endpoints
 * and the money figures bonus, credit, balance and locked balance. It holds no behaviour, and code
 * that fills or reads it works on the public fields directly.
 */
package sedi.android.net.remote_command;

import sedi.android.consts.ClientStatus;
import sedi.android.net.EmployeeGroupType;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.configuration.MobileDriverFilter;

public class DriverClientInitializationData {
    public String Currency;
    public double AllowableDistanceForChangeRoute;
    public String[] WorkPhones;
    public boolean DriverNeedIndicatesTimeOfFilingCar;
    public String SeDiApiUrl;
    public ClientStatus Status;
    public MobileDriverFilter DriverFilter;
    public MobileOrderInfo[] DriverOrders;
    public int ActiveOrderId;
    public boolean ForbidSetStatusBusy;
    public MobileDriverSubscriptionForOrder[] Subscriptions;
    public EmployeeGroupType EmployeeGroupType;
    public boolean IsMobileDispatcher;
    public String MessageForPartnerProgram;
    public int GroupId;
    public boolean ForcedStartTaximeter;
    public int GpsFilterRagius;
    public DriverOptimalTariffSettings OptimalTariffSettings;
    public String OptimalTariffInfo;
    public int GpsSendingIntervalWhenDriverIsFree;
    public String OsrmServiceUriForDrivers;
    public String SediWebServerApiUrl;
    public double Bonus;
    public double Credit;
    public double Balance;
    public double LockedBalance;

    /**
     * The only accessor in the class, returning the field as stored, null included; every other
     * field is reached directly.
     */
    public String getMessageForPartnerProgram() {
        return MessageForPartnerProgram;
    }
}
