package sedi.android.net.transfer_object;

import io.realm.RealmObject;

/**
 * A car of the driver: sent by the server and kept in Realm with the saved accounts.
 */
public class ShortCarInfo extends RealmObject {
    public int CarID;
    public String CarNumber;

    public ShortCarInfo() {
    }

    public ShortCarInfo(int carId, String carNumber) {
        CarID = carId;
        CarNumber = carNumber;
    }

    public int realmGet$CarID() {
        return CarID;
    }

    public void realmSet$CarID(int value) {
        CarID = value;
    }

    public String realmGet$CarNumber() {
        return CarNumber;
    }

    public void realmSet$CarNumber(String value) {
        CarNumber = value;
    }
}
