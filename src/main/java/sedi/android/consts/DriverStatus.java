/*
 * Turns a ClientStatus into a localized label and a status icon for the driver UI. Both methods
 * switch on the status.
 */
package sedi.android.consts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.driverclient.SeDiDriverClient;

public class DriverStatus
{
    /**
     * Free is resolved through the Application context and every other status through
     * SeDiDriverClient.Instance. A status with no case gives an empty string. Any exception, such
     * as a null status failing in the switch, is printed and also gives an empty string. For Work,
     * isBusy true selects StatusWork and false selects StatusWorkExecuting.
     */
    public static final String toString(ClientStatus status, boolean isBusy)
    {
        String result = "";
        try
        {
            switch (status)
            {
                case Free: result = Application.getInstance().getApplicationContext().getResources().getString(R.string.StatusFree); break;
                case Busy: result =SeDiDriverClient.Instance.getString(R.string.StatusBusy); break;
                case Break: result = SeDiDriverClient.Instance.getString(R.string.StatusBreak); break;
                case Alarm: result = SeDiDriverClient.Instance.getString(R.string.StatusAlarm); break;
                case InWay: result = SeDiDriverClient.Instance.getString(R.string.StatusInWay); break;
                case WaitNextOrder: result = SeDiDriverClient.Instance.getString(R.string.StatusWaitingNextOrder); break;
                case Work: result = isBusy ? SeDiDriverClient.Instance.getString(R.string.StatusWork) : SeDiDriverClient.Instance.getString(R.string.StatusWorkExecuting); break;
                case NearCustomer: result = SeDiDriverClient.Instance.getString(R.string.StatusNearCustomer); break;
                case DriverWaitCustomer: result = SeDiDriverClient.Instance.getString(R.string.StatusWaitingCustomer); break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Several statuses share one image: Work, WaitNextOrder and InWay use the working icon, and
     * NearCustomer and DriverWaitCustomer use the waiting icon. Any other status returns null, and
     * unlike toString, a null status throws a NullPointerException here because nothing catches
     * it.
     */
    public static final Drawable getStatusImage(Context context, final ClientStatus status){

        switch (status) {
            case Work:
            case WaitNextOrder:
            case InWay:
                return ContextCompat.getDrawable(context, R.drawable.driverstatusworking);
            case Alarm:
                return ContextCompat.getDrawable(context, R.drawable.driverstatusalarm);
            case Free:
                return ContextCompat.getDrawable(context, R.drawable.driverstatusfree);
            case NearCustomer:
            case DriverWaitCustomer:
                return ContextCompat.getDrawable(context, R.drawable.driverstatuswaiting);
            case Break:
                return ContextCompat.getDrawable(context, R.drawable.driverstatusbreak);
            case Busy:
                return ContextCompat.getDrawable(context, R.drawable.driverstatusbusy);
            default:
                return null;
        }
    }
}
