package sedi.android.objects;

/**
 * The driver's badge (GetDriverBadge): what the driver shows a customer on request.
 */
public class DriverBadge {
    public String DriverName;
    public String LicenceNumber;
    public String CarNumber;
    public String CarDescription;
    public String CompanyName;
    public String PhotoUrl;
}
