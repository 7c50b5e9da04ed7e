/*
 * Holds the current driver's name, car, initialization data and ratings in one shared instance,
 * reached through me() and created on first use. Most balance, group, phone and channel accessors
 * read from the initialization data. While that data is null they fall back to an empty string, 0,
 * -1 or false, and the balance and credit setters do nothing. Setting new name info also asks the
 * main view manager to refresh the displayed driver id.
 */
package sedi.android.objects;

import sedi.android.net.EmployeeGroupType;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.transfer_object.DriverRating;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.otto.Events.BalanceUpdateEvent;
import sedi.android.ui.MainViewManager;

public class Driver {
    /**
     * Shared instance, created lazily by me(); every later call returns this same object.
     */
    private static Driver mInstance;
    /**
     * Placeholder name info has id -1, so getDriverId and getAccountId return -1 until real info
     * is set. The rating starts as a fresh object, so getRating is non-null, while mDriverRating
     * stays null until it is set.
     */
    public Driver() {
        mNameInfo = new ShortNameInfo(-1, "", "");
        mCarInfo = new ShortCarInfo(-1, "");
        mInitializationData = null;
        mRating = new DriverRating();
    }
    /**
     * Creates the instance on the first call only; later calls skip the null branch.
     */
    public static Driver me() {
        if (mInstance == null) {
            mInstance = new Driver();
        }

        return mInstance;
    }
    private ShortNameInfo mNameInfo;
    private ShortCarInfo mCarInfo;
    private DriverClientInitializationData mInitializationData;
    private MobileDriverRating mDriverRating;
    private DriverRating mRating;
    /**
     * Digits placed in front of the driver id by getAccountId.
     */
    private final int ACCOUNT_ID_PREFIX = 13;

    public ShortNameInfo getNameInfo() {
        return mNameInfo;
    }

    public void setNameInfo(ShortNameInfo mNameInfo) {
        // The assignment comes before the refresh, so the view manager sees the new id when it
        // reads it back.
        this.mNameInfo = mNameInfo;
        MainViewManager.GetInstance().refreshDriverId();
    }

    public ShortCarInfo getCarInfo() {
        return mCarInfo;
    }

    public void setCarInfo(ShortCarInfo mCarInfo) {
        this.mCarInfo = mCarInfo;
    }

    public DriverClientInitializationData getInitializationData() {
        return mInitializationData;
    }

    public void setInitializationData(DriverClientInitializationData mInitializationData) {
        this.mInitializationData = mInitializationData;
    }

    /**
     * Reads the id from the current name info; this is -1 with the placeholder set by the
     * constructor.
     */
    public int getDriverId(){
        return mNameInfo.getId();
    }

    public String getApiChanel() {
        if (mInitializationData == null) {
            return "";
        }
        if (mInitializationData.SeDiApiUrl.startsWith("http")){
            return mInitializationData.SeDiApiUrl;
        } else {
            return "https://" + mInitializationData.SeDiApiUrl;
        }

    }

    /**
     * Unlike getApiChanel, returns the stored value as is, with no scheme added.
     */
    public String getWebChanel() {
        if (mInitializationData == null){
            return "";
        } else {
            return mInitializationData.SediWebServerApiUrl;
        }
    }

    public MobileDriverRating getDriverRating() {
        return mDriverRating;
    }

    public void setDriverRating(MobileDriverRating mDriverRating) {
        this.mDriverRating = mDriverRating;
    }

    /**
     * Returns the first work phone, or "" when there is no initialization data or the phone array
     * is empty.
     */
    public String getFirstPhone(){
        if (mInitializationData != null && mInitializationData.WorkPhones.length >= 1){
            return mInitializationData.WorkPhones[0];
        }

        return "";
    }

    /**
     * Ignored until initialization data exists, so a value set earlier is lost.
     */
    public void setBalance(Double newBalance){
        if(this.mInitializationData == null) return;
        this.mInitializationData.Balance = newBalance;
    }

    public void setCredit(Double newCredit){
        if(this.mInitializationData == null) return;
        this.mInitializationData.Credit = newCredit;
    }

    /**
     * Returns 0.0 before initialization, so getAvailableBalance can still sum.
     */
    public Double getBalance(){
        if(this.mInitializationData == null) return 0.0;
        return this.mInitializationData.Balance;
    }

    public Double getCredit(){
        if(this.mInitializationData == null) return 0.0;
        return this.mInitializationData.Credit;
    }

    /**
     * -1 marks "no group" before initialization.
     */
    public int getGroupId(){
        if(this.mInitializationData == null) return -1;
        return this.mInitializationData.GroupId;
    }

    // Account id is the prefix digits followed by the driver id digits
    public int getAccountId() {
        int driverId = getDriverId();
        // Guards the placeholder id -1: formatting it would give "13-1", which parseInt cannot
        // read.
        if (driverId < 0) {
            return -1;
        }
        // Example: prefix 13 and driver id 42 give "1342", parsed to 1342. Integer.parseInt throws
        // NumberFormatException if the joined digits exceed the int range.
        return Integer.parseInt(String.format("%d%d", ACCOUNT_ID_PREFIX, driverId));
    }

    public String getLicense(){
        return getNameInfo().getKey();
    }

    public boolean isEvacuatorType() {
        // False when either the initialization data or its group type is missing; equals is called
        // on the non-null stored value.
        return mInitializationData != null && mInitializationData.EmployeeGroupType != null && mInitializationData.EmployeeGroupType.equals(EmployeeGroupType.Evacuator);
    }

    public boolean isMobileDispatcher() {
        return getInitializationData() != null && getInitializationData().IsMobileDispatcher;
    }

    /**
     * Copies balance, credit, bonus and locked amount from the event in one step; the event is
     * ignored before initialization.
     */
    public void setBalanceInfo(BalanceUpdateEvent event) {
        if (mInitializationData == null) {
            return;
        }

        mInitializationData.Balance = event.getBalance();
        mInitializationData.Credit = event.getCredit();
        mInitializationData.Bonus = event.getBonus();
        mInitializationData.LockedBalance = event.getLocked();
    }

    public double getLockedBalance() {
        if (mInitializationData == null) {
            return 0;
        }

        return mInitializationData.LockedBalance;
    }

    /**
     * Balance plus credit minus locked funds, for example 100 + 50 - 30 = 120. Before
     * initialization all three parts are 0, so the result is 0.
     */
    public double getAvailableBalance() {
        return getBalance() + getCredit() - getLockedBalance();
    }

    public double getDriverBonus() {
        if (mInitializationData == null) {
            return 0;
        }

        return mInitializationData.Bonus;
    }

    /**
     * False before initialization, so busy status is allowed by default.
     */
    public boolean isForbidBusyStatus() {
        return mInitializationData != null && mInitializationData.ForbidSetStatusBusy;
    }

    public DriverRating getRating() {
        return mRating;
    }

    public void setRating(DriverRating rating) {
        mRating = rating;
    }
}
