/*
 * Keeps sending the driver's GPS positions to the web server while the main app client is not
 * running. The constructor reads the order id, status code and send interval from the worker
 * input, saves them to Prefs as "id|STATUS|interval" and reads them back. doWork shows an ongoing
 * status notification, builds a WebServerConnector from the session cached in Prefs, and starts
 * one process-wide Timer. Every 20 seconds that timer stores the current location through
 * GpsTrackSender and posts it to the server. Normal paths return retry so WorkManager runs the
 * worker again; a missing session or URL, or an unusable connector, returns failure.
 */
package sedi.driverclient.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ru.dobrimir.driver.R;

import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverStatus;
import sedi.android.geo_location.LocationService;
import sedi.android.gps.GpsTrackData;
import sedi.android.gps.GpsTrackSender;
import sedi.android.gps.MobileLocation;
import sedi.android.http_server_client.WebServerCommand;
import sedi.android.http_server_client.WebServerConnector;
import sedi.android.http_server_client.new_api_connector.RequestParams;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.objects.SessionCacheData;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.ManagerActivities;

public class BackgroundGPSDriverWorker extends Worker {

    /**
     * Keys of the worker input data read by the constructor.
     */
    public static final String KEY_CLIENT_STATUS = "KEY_CLIENT_STATUS";
    public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
    public static final String KEY_GPS_TIMEOUT = "KEY_GPS_TIMEOUT";

    private NotificationManager mNotificationManager;

    private WebServerConnector mConnector;
    private GpsTrackSender mGpsTrackSender;
    /**
     * Seconds passed to LocationService as the GPS send interval. It is 1 when the input has no
     * KEY_GPS_TIMEOUT.
     */
    private int mGpsSendingIntervalWhenDriverIsFree;

    /**
     * Static, so one timer is shared by all worker instances in the process. It is created only
     * while null, and the timer task clears it again.
     */
    private static Timer mGpsTimer;
    private int mLastOrderId = -1;
    private ClientStatus mLastStatus = ClientStatus.Free;
    private Context mContext;

    public BackgroundGPSDriverWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);

        mLastOrderId = params.getInputData().getInt(KEY_ORDER_ID, -1);

        // 20 matches no case in setClientStatus, so when the input has no status it falls to the
        // default and becomes Unknown.
        setClientStatus(params.getInputData().getInt(KEY_CLIENT_STATUS, 20));

        mGpsSendingIntervalWhenDriverIsFree = params.getInputData().getInt(KEY_GPS_TIMEOUT, 1);

        Prefs.init(context);
        // Written as order id, enum name and interval joined by '|', for example 512|Work|1.
        // restoreLastData parses this same layout, so the writer and the reader must change
        // together.
        Prefs.setValue("SERVICE_ORDER_DATA", mLastOrderId + "|" + mLastStatus.name() + "|" + mGpsSendingIntervalWhenDriverIsFree);
        restoreLastData();

        mContext = context;

        mGpsTrackSender = new GpsTrackSender(context);
    }

    /**
     * Maps the numeric codes 0 to 18 to ClientStatus constants one by one. Any other value,
     * negatives included, gives Unknown.
     */
    private void setClientStatus(int value) {
        switch (value) {
            case 0:
                mLastStatus = ClientStatus.Unknown;
                break;

            case 1:
                mLastStatus = ClientStatus.Free;
                break;

            case 2:
                mLastStatus = ClientStatus.InWay;
                break;

            case 3:
                mLastStatus = ClientStatus.NearCustomer;
                break;

            case 4:
                mLastStatus = ClientStatus.DriverWaitCustomer;
                break;

            case 5:
                mLastStatus = ClientStatus.Work;
                break;

            case 6:
                mLastStatus = ClientStatus.WaitNextOrder;
                break;

            case 7:
                mLastStatus = ClientStatus.Alarm;
                break;

            case 8:
                mLastStatus = ClientStatus.CancelAlarm;
                break;

            case 9:
                mLastStatus = ClientStatus.DoneNoClient;
                break;

            case 10:
                mLastStatus = ClientStatus.Break;
                break;

            case 11:
                mLastStatus = ClientStatus.Busy;
                break;

            case 12:
                mLastStatus = ClientStatus.Offline;
                break;

            case 13:
                mLastStatus = ClientStatus.WithNextOrder;
                break;

            case 14:
                mLastStatus = ClientStatus.Forbidden;
                break;

            case 15:
                mLastStatus = ClientStatus.NotWork;
                break;

            case 16:
                mLastStatus = ClientStatus.WorkAllowed;
                break;

            case 17:
                mLastStatus = ClientStatus.RoleNotAllowed;
                break;

            case 18:
                mLastStatus = ClientStatus.CompleteOrder;
                break;
            default:
                mLastStatus = ClientStatus.Unknown;
                break;
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        return startMonitoringState();
    }

    private void restoreLastData() {

        String data = Prefs.getString("SERVICE_ORDER_DATA");
        // Empty or absent data leaves the fields as the input set them. Parse errors are logged
        // and can leave the fields partly updated; for example, "7|X" sets the id to 7, then
        // valueOf throws and the old status is kept.
        if(!TextUtils.isEmpty(data)) {
            try {
                String[] records = data.split("\\|");
                mLastOrderId = Integer.parseInt(records[0]);
                mLastStatus = ClientStatus.valueOf(records[1]);
                // The interval part is optional, so two-part values still restore the id and
                // status.
                if(records.length >= 3) {
                    mGpsSendingIntervalWhenDriverIsFree = Integer.parseInt(records[2]);
                }
            } catch (Exception ex) {
                LogUtil.log(ex);
            }
        }
    }

    private Result startMonitoringState() {

        // While the app client exists and its socket is connected, the worker sends nothing and
        // only asks to be run again later.
        if (SeDiDriverClient.Instance != null && SocketManager.GetInstance().IsConnected()) {
            Result dd = Result.retry();
            return dd;
        }
        updateNotification();

        String sessionData = Prefs.getString("SESSION_DATA");
        String webServerApiUrl = Prefs.getString("WEB_SERVER_API_URL");

        if(TextUtils.isEmpty(sessionData) || TextUtils.isEmpty(webServerApiUrl)) {
            // Without cached session JSON or an API URL there is nothing to authenticate with, so
            // the work ends as failed instead of retrying.
            return Result.failure();
        }

        Gson gson = new Gson();
        SessionCacheData previosSessionData = gson.fromJson(sessionData, SessionCacheData.class);

        if (previosSessionData == null) {
            return Result.failure();
        }

        // The connector uses the driver key from the cached user account. It is kept in a field
        // because the timer task reuses it on every tick.
        mConnector = new WebServerConnector(webServerApiUrl,  previosSessionData.getUserAccount().getDriverKey());

        if (!mConnector.isOk() ) {
            LogUtil.log(2, mConnector.getFieldState());
            return Result.failure();
        }

        // LocationService is initialised with the application context before me() is called here
        // and in the timer task.
        LocationService.with(getApplicationContext());
        LocationService.me().setGpsSendingIntervalInSec(mGpsSendingIntervalWhenDriverIsFree);

        startGpsTimerIfNeccessary();

        // Retry is returned even after a successful start so that WorkManager schedules the worker
        // again. The timer keeps running in the process in the meantime.
        return Result.retry();
    }

    private void startGpsTimerIfNeccessary() {

        if (mGpsTimer == null) {
            mGpsTimer = new Timer();
            mGpsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Once the app client instance exists, the task runs one more state check,
                    // then cancels and clears the shared timer so a later run can create a fresh
                    // one.
                    if (SeDiDriverClient.Instance != null) {
                        startMonitoringState();
                        mGpsTimer.cancel();
                        mGpsTimer = null;
                        return;
                    }
                    try {
                        MobileLocation location = LocationService.me().getLocation();
                        // A point is stored and sent only when the connector is usable and the
                        // location is valid; otherwise the tick does nothing.
                        if (mConnector.isOk() && location.isValidLocation()) {

                            GpsTrackData trackData = new GpsTrackData(location, mLastStatus, mLastOrderId);
                            // The point is written to GpsTrackSender before the upload, so it is
                            // recorded even if sending fails.
                            mGpsTrackSender.write(trackData, false);
                            try {
                                sendGpsData(mConnector, trackData);
                            } catch (IOException e) {
                                LogUtil.log(e);
                            }
                        }
                    } catch (RuntimeException ex) {
                        LogUtil.log(ex);
                    }
                }
            }, 0, 20000); // 20sec
        }
    }

    private void updateNotification() {

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        // Tapping the notification opens ManagerActivities. FLAG_UPDATE_CURRENT updates an
        // existing matching PendingIntent instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, ManagerActivities.class), flags);
        Notification notif = new NotificationCompat.Builder(mContext, "default")
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(DriverStatus.toString(mLastStatus, false))
                .setSmallIcon(R.drawable.ic_icon)
                .setAutoCancel(false)
                .setUsesChronometer(true)
                .setContentIntent(pendingIntent)
                .build();

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The ongoing flag stops the user from swiping the notification away. The fixed id 1 makes
        // each call replace the previous notification.
        notif.flags |= Notification.FLAG_ONGOING_EVENT;

        NotificationManagerCompat.from(mContext).notify(1, notif);
    }

    private void sendGpsData(WebServerConnector connector, GpsTrackData data) throws IOException {

        RequestParams params = new RequestParams();
        // Locale.ENGLISH forces a dot as the decimal separator. Latitude 55.75 and longitude 37.6
        // give "55.750000_37.600000".
        params.add("position", String.format(Locale.ENGLISH, "%f_%f", data.getPosition().Latitude, data.getPosition().Longitude));
        params.add("gpsDateMsUrc", String.valueOf(data.getGpsDate()));
        params.add("gpsStatus", data.getGpsStatus().name());
        params.add("activeSatellites", data.getActiveSatellites());
        params.add("accuracy", data.getAccuracy());
        params.add("speed", data.getSpeed());
        // An IOException from this request propagates to the timer task, which logs it and goes on
        // to the next tick.
        String answer = connector.request(String.class, WebServerCommand.UpdateGpsData, params);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        LogUtil.log(Log.DEBUG, "BackgroundGPSDriverWorker was stoped");
    }
}
