package sedi.android.net.transfer_object;

/**
 * A car of the driver's profile as listed by the car editor.
 */
public class ShortCarProfileInfo {
    private int Id;
    private String CarNumber;

    public int getId() {
        return Id;
    }

    public String getCarNumber() {
        return CarNumber;
    }
}
