/*
 * A single shared LocationService wraps the Android LocationManager. A background loop subscribes
 * to GPS and network updates on the main thread whenever a run is due, and each fix is filtered,
 * stored and passed on to registered listeners. When the sending interval is 20 seconds or more,
 * the service then unsubscribes until the next scheduled run. The volatile fields nextRunTime and
 * isListenNow coordinate the loop thread with these callbacks. Provider on/off changes are also
 * reported to the server through ServerProxy.
 */
package sedi.android.geo_location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.gps.MobileLocation;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.utils.AppPermissionHelper;
import sedi.android.utils.LogUtil;
import sedi.geocoderplus.Address;
import sedi.geocoderplus.Geocoder;

public class LocationService
        implements LocationListener
{

    public static boolean isLocationEnabled;

    /**
     * Created only by with(), so me() returns null until with() has been called once.
     */
    private static LocationService instance;
    private LocationManager mLocationManager;
    private Geocoder mGeoCoder;
    private Thread gpsMonitoringThread;
    /**
     * Epoch milliseconds before which the loop will not subscribe again; 0 means the next check
     * subscribes.
     */
    private volatile long nextRunTime;
    /**
     * True while subscribed or while a subscription has been posted to the main thread; the loop
     * subscribes only when it is false.
     */
    private volatile boolean isListenNow;
    /**
     * Starts invalid, and while invalid the next fix from either provider is taken without
     * filtering.
     */
    private MobileLocation mLastKnowLocation = new MobileLocation();
    private List<LocationListener> mListeners = new ArrayList<LocationListener>();
    /**
     * Never reassigned here, so correctTimeIfNeeded stamps the current time.
     */
    private long mDeltaGpsTime = 0;
    private volatile boolean isMonitoringRun = true;
    /**
     * Values of 20 or more turn on the stop-and-reschedule cycle and make network fixes ignored
     * once a valid fix is stored.
     */
    private int mGpsSendingIntervalInSec;

    private LocationService(Context context)
    {
        mLocationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        mGeoCoder = new Geocoder();
    }

    public static LocationService me()
    {
        return instance;
    }

    /**
     * Only the first call's context builds the LocationManager, but every call restarts
     * monitoring.
     */
    public static LocationService with(Context context)
    {
        if (instance == null)
        {
            instance = new LocationService(context);
        }
        instance.startMonitoring(context);
        return instance;
    }

    /**
     * With permission it subscribes to both providers; otherwise it asks for permission and
     * schedules a retry 2 s later by clearing isListenNow.
     */
    private void startLocationListener(Context context)
    {
        if (AppPermissionHelper.locationEnabledPermission(context))
        {
            startListener(LocationManager.GPS_PROVIDER);
            startListener(LocationManager.NETWORK_PROVIDER);
        }
        else
        {
            // Request Permission
            Toast.makeText(context, R.string.location_permission_deny, Toast.LENGTH_SHORT).show();
            AppPermissionHelper.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION});
            // Переводим на 2 секунды счетчик времени для получения gps координат обратно
            nextRunTime = System.currentTimeMillis() + 2000;
            isListenNow = false;
        }

    }

    public void setGpsSendingIntervalInSec(int mGpsSendingIntervalInSec)
    {
        this.mGpsSendingIntervalInSec = mGpsSendingIntervalInSec;
    }

    public void startMonitoring(Context context)
    {
        isMonitoringRun = true;
        // A new thread is built only when none exists or the old one has ended, so repeated calls
        // never start a second loop.
        if (gpsMonitoringThread == null || !gpsMonitoringThread.isAlive())
        {
            gpsMonitoringThread = new Thread(() ->
            {

                while (isMonitoringRun)
                {
                    try
                    {
                        // isListenNow is set before posting so the next pass does not post again;
                        // otherwise the 1200 ms sleep means a due run can start up to about 1.2 s
                        // late.
                        if (!isListenNow && nextRunTime <= System.currentTimeMillis())
                        {
                            isListenNow = true;
                            AsyncAction.runInMainThread(() -> startLocationListener(context));
                        }
                        else
                        {
                            Thread.sleep(1200);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        LogUtil.log(e);
                    }
                }
            });
        }
        // If the loop is still alive, only the isMonitoringRun flag is set, which keeps a loop
        // running that stopMonitoring had asked to exit.
        if (!gpsMonitoringThread.isAlive())
        {
            gpsMonitoringThread.start();
        }
    }

    /**
     * Makes the loop subscribe at its next check, unless it is already listening.
     */
    public void resetMonitoringTime()
    {
        nextRunTime = 0;
    }

    /**
     * Updates stop at once, and the loop thread exits after its current sleep.
     */
    public void stopMonitoring()
    {
        isMonitoringRun = false;
        mLocationManager.removeUpdates(this);
        isListenNow = false;
    }


    private void stopListenerIfNeeded()
    {
        if (mGpsSendingIntervalInSec >= 20)
        {
            // For example, with an interval of 60, the next run is 60 s later, or 20 s later while
            // the taximeter is working; intervals below 20 keep the listeners on.
            long delayInSec = TaximeterService2.isWorkingNow() ? 20 : mGpsSendingIntervalInSec;
            nextRunTime = System.currentTimeMillis() + delayInSec * 1000;
            mLocationManager.removeUpdates(this);
            isListenNow = false;
        }
    }

    @SuppressLint("MissingPermission")
    private void startListener(String providerName)
    {
        // Only providers the device has are requested, at a minimum of 2000 ms and 0 m between
        // updates.
        if (mLocationManager.getAllProviders().contains(providerName))
        {
            mLocationManager.requestLocationUpdates(providerName, 2000, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (!mLastKnowLocation.isValidLocation())
        {
            mLastKnowLocation = new MobileLocation(location);
        }
        else
        {

            boolean isGpsLocationChanged = location.getProvider().equals(LocationManager.GPS_PROVIDER);

            // Dropped network fixes return early, so listeners are not called and the listener is
            // not stopped.
            if (mGpsSendingIntervalInSec >= 20 && !isGpsLocationChanged)
            {
                return;
            }

            // A network fix that gets here still notifies listeners, but with the previously
            // stored location.
            if (isGpsLocationChanged)
            {

                // Если последняя точка содержит в себе вменяемые данные
                // и пришедшее значение точности хуже чем в ней
                // и если есть признаки того что во время пришедшего местоположения авто
                // находилось в покое
                // Тогда будем подгонять транслируемое значение под значение в последней валидной точке
                if (mLastKnowLocation.getLatLong().isValid()
                        && location.getAccuracy() > mLastKnowLocation.getAccuracy()
                        && location.getSpeed() * 3.6 <= 4)
                {

                    // TODO: Надо проверить не сработает ли это тогда когда мы стоим в
                    // глухом подземелье с плохим приемом.
                    // Надо измерить данную ситуацию и т.д.

                    location.setLatitude(mLastKnowLocation.getLatitude());
                    // Speed is in m/s, so 3.6 converts it to km/h: 1.1 m/s gives 3.96 km/h and
                    // counts as standing still.
                    location.setLongitude(mLastKnowLocation.getLongitude());
                    location.setAccuracy(mLastKnowLocation.getAccuracy());
                }

                mLastKnowLocation = new MobileLocation(location);
            }

        }

        // Listeners get the stored, possibly snapped location rather than the incoming argument.
        for (LocationListener listener : mListeners)
        {
            listener.onLocationChanged(mLastKnowLocation.getLocation());
        }
        stopListenerIfNeeded();
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        for (LocationListener listener : mListeners)
        {
            listener.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String providerName)
    {
        sendChangeStateOnServer(providerName, LocationProviderState.ENABLED);
        for (LocationListener listener : mListeners)
        {
            listener.onProviderEnabled(providerName);
        }
    }

    @Override
    public void onProviderDisabled(String providerName)
    {
        // Only turning GPS off clears the stored fix; turning the network provider off alone keeps
        // it.
        sendChangeStateOnServer(providerName, LocationProviderState.DISABLED);
        if (!isGpsEnabled())
        {
            mLastKnowLocation = new MobileLocation();
        }

        for (LocationListener listener : mListeners)
        {
            listener.onProviderDisabled(providerName);
        }
    }

    // Отсылаем состояние
    private void sendChangeStateOnServer(String providerName, LocationProviderState state)
    {
        try
        {
            // Errors are only logged, so listener callbacks still run.
            ServerProxy
                    .GetInstance()
                    .ChangeLocationProviderState(providerName, state);
        }
        catch (Exception e)
        {
            LogUtil.log(e);
        }
    }

    public boolean checkEnabled(String providerName)
    {
        // With no manager this reports the provider as enabled.
        if (mLocationManager == null)
            return true;

        return mLocationManager.getAllProviders().contains(providerName) && mLocationManager.isProviderEnabled(providerName);
    }

    /**
     * Reading the location can rewrite the stored fix's timestamp.
     */
    public MobileLocation getLocation()
    {
        correctTimeIfNeeded(mLastKnowLocation);
        return mLastKnowLocation;
    }

    /**
     * Returns the same object as getLocation().
     */
    public MobileLocation getRegistrationLocation()
    {
        return getLocation();
    }

    private void correctTimeIfNeeded(MobileLocation location)
    {
        // Integer seconds: a fix 15 s old gives 15 > 10 and is restamped, while a fix 10.9 s old
        // gives 10 and keeps its time.
        if ((System.currentTimeMillis() - location.getTime()) / 1000 > 10)
        {
            location.getLocation().setTime(System.currentTimeMillis() - mDeltaGpsTime);
        }
    }

    public boolean isGpsEnabled()
    {
        return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public List<Address> getAddressListByLocationName(String locationName) throws IOException
    {
        return mGeoCoder.getFromLocationName(locationName);
    }

    /**
     * Fixed coordinates with the current time, not read from the device.
     */
    public MobileLocation getFakeMoscowLocation()
    {
        return new MobileLocation(new LatLong(55.751244, 37.618423), DateTime.now());
    }

    public MobileLocation getFakeBerlinLocation()
    {
        return new MobileLocation(new LatLong(52.520008, 13.404954), DateTime.now());
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice; remove deletes one
     * occurrence.
     */
    public void addListener(LocationListener listener)
    {
        mListeners.add(listener);
    }

    public void removeListener(LocationListener listener)
    {
        mListeners.remove(listener);
    }
}
