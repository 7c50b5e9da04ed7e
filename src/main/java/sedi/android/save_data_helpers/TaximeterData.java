package sedi.android.save_data_helpers;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.taximeter.RouteInfo;

/**
 * Saved taximeter state. Its public fields are what gets serialized to the taximeter data file.
 */
public class TaximeterData {
    public int OrderId;
    public boolean Rent;
    public boolean WaitingEventWorking;
    public long TimerTime;
    public ClientStatus LastStatus;
    public RouteInfo RouteInfos;
    public DistrictM[] Districts;
    public byte[] TeximeterData;
}
