/*
 * Describes a driver account returned by the server: server host, licence keys, name, phone, cars,
 * group, registration url, bonus and an error text, plus a nested array of further
 * MobileDriverInfo entries. Besides plain accessors, it rewrites one specific server host and
 * converts itself into a DeviceUserAccount.
 */
package sedi.android.net.remote_command;

import java.util.Arrays;

import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.driverclient.realm_db.data.DeviceUserAccount;

@SuppressWarnings("unused") public class MobileDriverInfo {
    public String ServerDns;
    public String LicenceKey;
    public String GroupLicenceKey;
    public String Name;
    public String PhoneNumber;
    public String Error;
    public ShortCarInfo[] Cars;
    public ShortNameInfo Group;
    public MobileDriverInfo[] MobileDriverInfos;
    public int DriverId;
    public String DriverRegistrationUrl;
    public double DriverBonus;

    public int getDriverId() {
        return DriverId;
    }

    public String getName() {
        return Name;
    }

    public String getServerDns() {
        // Only this exact host, matched ignoring case, is replaced by the shorter one; any other
        // value, null included, comes back unchanged.
        if (ServerDns != null && ServerDns.equalsIgnoreCase("server.taxi-platform.example"))
            return "taxi-platform.example";
        return ServerDns;
    }

    public String getError() {
        return Error;
    }

    public MobileDriverInfo[] getMobileDriverInfos() {
        return MobileDriverInfos;
    }

    public void setMobileDriverInfos(MobileDriverInfo[] mobileDriverInfos) {
        MobileDriverInfos = mobileDriverInfos;
    }

    public String getLicenceKey() {
        return LicenceKey;
    }

    public String getGroupLicenceKey() {
        return GroupLicenceKey;
    }

    public ShortNameInfo getGroup() {
        return Group;
    }

    public DeviceUserAccount toDeviceUserAccount(String licenceKey, String serverDns) {

        // A null Cars array is replaced in place with an empty one so that Arrays.asList always
        // gets a non-null argument; later reads of Cars see that empty array.
        if (Cars == null)
            Cars = new ShortCarInfo[0];

        // The account takes the licence key and server host passed in, not this object's own
        // LicenceKey and ServerDns fields.
        return new DeviceUserAccount(DriverId, serverDns, Name, PhoneNumber, licenceKey, Arrays.asList(Cars));
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDriverRegistrationUrl() {
        return DriverRegistrationUrl;
    }
}
