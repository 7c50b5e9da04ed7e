package sedi.android.ui.adapters;

/**
 * A parking place shown by ParkingsAdapter.
 */
public class Parking {
    private final String mParkingName;

    public Parking(String parkingName) {
        mParkingName = parkingName;
    }

    public String GetParkingName() {
        return mParkingName;
    }
}
