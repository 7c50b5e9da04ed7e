/*
 * Carries one order for the driver: identity, costs, route, status, contacts and special services,
 * mostly as public fields with plain accessors. The copy constructor duplicates most fields and
 * shares the arrays with the source. getPhones, getCustomerPhones and hasCustomerPhone decide
 * which call targets are offered. isMakeActive tells whether the order counts as in progress, and
 * isForbidToChangeSpecialServices gates editing of the services.
 */
package sedi.android.net.transfer_object;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.orders.CostChangePermission;
import sedi.android.taximeter.MobileSpecialService;
import sedi.android.utils.DialContact;

public class MobileOrderInfo {

    public int OrderId;

    public int getOrderId() {
        return OrderId;
    }

    public String OfferOrderMessage;

    public String GetOrderText() {
        return OfferOrderMessage;
    }

    public DateTime StartTime;
    public double OrderMaxCost;
    public double CashlessSurcharge;
    public double BonusToBalance;
    public double AvailableBonus;
    public double CalculatedCost;

    /**
     * Read by getCost and written by setCost.
     */
    public double OrderCost;


    public double Distance;

    public double getDistance() {
        return Distance;
    }

    public CostChangePermission CostChangePermission;

    public TaximeterMode ControlTaximeter;

    public int TariffHashCode;

    public LatLong[] Route;

    public boolean NotifyDriverOfOrderAssigned;

    /**
     * The field shares its name with its getter; both are used below.
     */
    public boolean GetSearchNextOrderFlag;

    public String DispatcherPhone;
    public String DriverDispatcherPhone;
    public boolean CallToCustomerUsePbx;
    public String CustomerAndroidAppUrl;

    public String CustomerIOSAppUrl;

    public boolean OrderFromYourGroup;
    public boolean OrderAppointed;
    public boolean CanUseCard;

    public int CouponDiscount;

    public OrderStatus Status;

    public MobileCustomerData[] CustomerNamesAndPhones;

    public ExternalSystem SourceSystem;

    public boolean IsCashlessOrder;

    public int GroupId;

    public int getGroupId() {
        return GroupId;
    }

    public boolean GroupAllowShowCustomerPhone;

    public OrderType Type_2;

    public boolean ForbidToChangeSpecialServices;
    public MobileSpecialService[] SpecialServices;

    public MobileOrderInfo() {
    }

    /**
     * The Route, CustomerNamesAndPhones and SpecialServices arrays are shared with the source, not
     * cloned. OrderMaxCost, CashlessSurcharge, BonusToBalance, AvailableBonus and CalculatedCost
     * are not copied and stay 0.
     */
    public MobileOrderInfo(MobileOrderInfo copy) {

        OrderId = copy.OrderId;
        OfferOrderMessage = copy.OfferOrderMessage;
        StartTime = copy.StartTime;
        OrderCost = copy.OrderCost;
        CostChangePermission = copy.CostChangePermission;
        ControlTaximeter = copy.ControlTaximeter;
        Type_2 = copy.Type_2;
        TariffHashCode = copy.TariffHashCode;
        Route = copy.Route;
        NotifyDriverOfOrderAssigned = copy.NotifyDriverOfOrderAssigned;
        GetSearchNextOrderFlag = copy.GetSearchNextOrderFlag();
        DispatcherPhone = copy.DispatcherPhone;
        DriverDispatcherPhone = copy.DriverDispatcherPhone;
        CustomerAndroidAppUrl = copy.CustomerAndroidAppUrl;
        CustomerIOSAppUrl = copy.CustomerIOSAppUrl;
        OrderFromYourGroup = copy.OrderFromYourGroup;
        OrderAppointed = copy.OrderAppointed;
        CanUseCard = copy.CanUseCard;
        CouponDiscount = copy.CouponDiscount;
        Status = copy.Status;
        CustomerNamesAndPhones = copy.CustomerNamesAndPhones;
        SourceSystem = copy.SourceSystem;
        IsCashlessOrder = copy.IsCashlessOrder;
        CallToCustomerUsePbx = copy.CallToCustomerUsePbx;
        GroupId = copy.GroupId;
        GroupAllowShowCustomerPhone = copy.GroupAllowShowCustomerPhone;
        SpecialServices = copy.SpecialServices;
        ForbidToChangeSpecialServices = copy.ForbidToChangeSpecialServices;
        Distance = copy.Distance;
    }

    public double getCost() {
        return OrderCost;
    }

    public TaximeterMode getControlTaximeter() {
        return ControlTaximeter;
    }

    public int GetTariffHashCode() {
        return TariffHashCode;
    }

    public LatLong[] GetRoute() {
        return Route;
    }

    public boolean GetSearchNextOrderFlag() {
        return GetSearchNextOrderFlag;
    }

    public void SetSearchNextOrderFlag(boolean flag) {
        GetSearchNextOrderFlag = flag;
    }


    public void setNotifyDriverOfOrderAssigned(boolean flag) {
        NotifyDriverOfOrderAssigned = flag;
    }

    public boolean getNotifyDriverOfOrderAssigned() {
        return NotifyDriverOfOrderAssigned;
    }

    public int getCouponDiscount() {
        return CouponDiscount;
    }

    public boolean isCashlessOrder() {
        return IsCashlessOrder;
    }

    public DateTime getStartTime() {
        return StartTime;
    }

    public OrderType getType() {
        return Type_2;
    }

    public void setStatus(OrderStatus status) {
        Status = status;
    }

    public OrderStatus getStatus() {
        return Status;
    }

    public List<DialContact> getPhones(Context ctx) {

        List<DialContact> contacts = new ArrayList<>();

        if (hasCustomerPhone()) {
            // Entries are added in a fixed order: customer, dispatcher, then driver dispatcher.
            // The customer entry carries a null number, unlike the other two.
            contacts.add(new DialContact(ctx.getString(R.string.CallToCustomer), null, DialContact.Type.Customer));
        }

        if (!TextUtils.isEmpty(DispatcherPhone)) {
            contacts.add(new DialContact(ctx.getString(R.string.CallToOperator), DispatcherPhone, DialContact.Type.Dispatcher));
        }

        if (!TextUtils.isEmpty(DriverDispatcherPhone)) {
            contacts.add(new DialContact(ctx.getString(R.string.CallToDriverOperator), DriverDispatcherPhone, DialContact.Type.DriverDispatcher));
        }

        return contacts;
    }

    public boolean isUsePbxForDial() {
        return CallToCustomerUsePbx;
    }

    public List<String> getCustomerPhones() {
        // Returns null rather than an empty list when there are no customers. Each customer's
        // phones are appended in order, so two customers with 2 and 1 phones give 3 entries.
        if (CustomerNamesAndPhones != null && CustomerNamesAndPhones.length >= 1) {

            List<String> customerPhones = new ArrayList<>();

            for (int i = 0; i < CustomerNamesAndPhones.length; i++) {
                customerPhones.addAll(Arrays.asList(CustomerNamesAndPhones[i].getCustomerPhone()));
            }

            return customerPhones;
        }
        return null;
    }

    public boolean hasDispatchersPhone() {
        return !TextUtils.isEmpty(DispatcherPhone) || !TextUtils.isEmpty(DriverDispatcherPhone);
    }

    public boolean hasCustomerPhone() {
        // The customer phone is offered only if the group permits it and at least one customer
        // record exists.
        return GroupAllowShowCustomerPhone && CustomerNamesAndPhones != null && CustomerNamesAndPhones.length > 0;
    }

    public boolean isForbidToChangeSpecialServices() {
        // With no services at all this reports editing as forbidden, even when the flag is false.
        boolean haveServices = (SpecialServices != null && SpecialServices.length > 0);
        return ForbidToChangeSpecialServices || !haveServices;
    }

    public MobileSpecialService[] getSpecialServices() {
        return SpecialServices;
    }

    /**
     * Takes an int, so callers cannot set a fractional cost through this method.
     */
    public void setCost(int cost) {
        OrderCost = cost;
    }

    public void setSpecialServices(MobileSpecialService[] specialServices) {
        this.SpecialServices = specialServices;
    }

    public boolean isMakeActive() {

        // A Rush order counts as active whatever its status. Otherwise a null status is inactive,
        // and only the five statuses below count as active.
        if (this.Type_2 == OrderType.Rush) {
            return true;
        }

        OrderStatus status = getStatus();

        if (status == null) {
            return false;
        }

        boolean on = status.equals(OrderStatus.InWay) || status.equals(OrderStatus.DriverWaitCustomer)
                || status.equals(OrderStatus.Execute) || status.equals(OrderStatus.NearCustomer)
                || status.equals(OrderStatus.WaitExecute);

        return on;
    }

    public void setBonusToBalance(double bonusToBalance) {
        BonusToBalance = bonusToBalance;
    }

    public void setAvailableBonus(double availableBonus) {
        AvailableBonus = availableBonus;
    }

    public double getCashlessSurcharge() {
        return CashlessSurcharge;
    }

    public double getBonusToBalance() {
        return BonusToBalance;
    }

    public double getAvailableBonus() {
        return AvailableBonus;
    }

    public double getCalculatedCost() {
        return CalculatedCost;
    }
}
