package sedi.android.net.transfer_object;

/**
 * A SIM card of the device, sent with DeviceInfo.
 */
public class SimcardInfo {
    public String Number;
    public String IccId;

    public SimcardInfo(String number, String iccId) {
        Number = number;
        IccId = iccId;
    }
}
