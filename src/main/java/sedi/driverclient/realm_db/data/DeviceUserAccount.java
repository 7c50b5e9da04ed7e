/*
 * A Realm record of one driver account: its id, key, full name, server, phone and list of cars. No
 * setters exist, so an account keeps the values given to its constructor. The getters turn the car
 * list into an array and say whether there are no cars or just one.
 */
package sedi.driverclient.realm_db.data;

import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;

import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;

/**
 * A driver account saved on the device, offered at sign-in. Field names are the Realm schema's
 * (RealmMigration) and are used in queries.
 */
public class DeviceUserAccount extends RealmObject {
    private int driverId;
    private String driverKey;
    private String driverFullName;
    private String serverName;
    private String phone;
    /**
     * Initialized here, so an object built by either constructor starts with an empty list and
     * never a null one.
     */
    private RealmList<ShortCarInfo> driverCars = new RealmList<>();

    /**
     * Realm needs a public no-argument constructor to create the objects it loads.
     */
    public DeviceUserAccount() {
    }

    public DeviceUserAccount(int driverId, String driverKey, String driverFullName, String phone,
                             String serverName, List<ShortCarInfo> cars) {
        this.driverId = driverId;
        this.driverKey = driverKey;
        this.driverFullName = driverFullName;
        this.phone = phone;
        this.serverName = serverName;
        // A null car list leaves driverCars empty, so isNoCars is true.
        if (cars != null) {
            driverCars.addAll(cars);
        }
    }

    public int getDriverId() {
        return driverId;
    }

    public String getDriverKey() {
        return driverKey;
    }

    public String getDriverFullName() {
        return driverFullName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPhone() {
        return phone;
    }

    public ShortCarInfo[] getDriverCars() {
        // Builds a new array on each call, so changing it does not touch the stored list.
        return driverCars.toArray(new ShortCarInfo[driverCars.size()]);
    }

    public boolean isNoCars() {
        return driverCars.isEmpty();
    }

    public boolean isOneCar() {
        return driverCars.size() == 1;
    }

    public ShortNameInfo getShortNameInfo() {
        return new ShortNameInfo(driverId, driverFullName, driverKey);
    }
}
