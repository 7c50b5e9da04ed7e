package sedi.android.gps;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.util.Locale;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.utils.LogUtil;

/**
 * Wraps an Android Location. Latitude and longitude of 200 stand for "no position", since both are
 * outside the valid range.
 */
public class MobileLocation {
    private Location mLocation;

    /**
     * Создает объект координат в точке 200:200, будет невалидным локейшеном
     *
     */
    public MobileLocation(){
        mLocation = new Location("gps");
        mLocation.setLatitude(200);
        mLocation.setLongitude(200);
    }

    /**
     * Создает объект локейшена, по локейшену для простого доступа к параметрам геолокации
     * @param location координаты
     */
    public MobileLocation(Location location){
        mLocation = location;
    }

    /**
     * Создание локейшена по координатам и времени
     * @param location Координаты Лат/Лон
     * @param dateTime Время получения локации
     */
    public MobileLocation(LatLong location, DateTime dateTime){
        mLocation = new Location("gps");
        mLocation.setLatitude(location.Latitude);
        mLocation.setLongitude(location.Longitude);
        mLocation.setProvider("gps");
        // Accuracy 1 lets a location built from coordinates pass the hasAccuracy and 1500 m checks
        // in isValidLocation.
        mLocation.setAccuracy(1);
        mLocation.setTime(dateTime.getMillis());
    }

    /**
     * Кастомное копирование мобильной локации
     * @param mobileLocation локация, объект Location которой используется
     */
    public MobileLocation(MobileLocation mobileLocation) {
        // Shares the same Location object rather than copying it. setSpeed and setProvider on
        // either wrapper change both.
        mLocation = mobileLocation.getLocation();
    }

    public void setLocation(Location location){
        if(location == null) return;
        final int MAX_GOOD_HIGHSPEED = 250;
        // Speed is converted from m/s to km/h, and the cast truncates it. 69.5 m/s gives 250.2,
        // which becomes 250 and is accepted. Faster fixes are ignored and the previous location is
        // kept.
        if((int)(location.getSpeed()*3.6) > MAX_GOOD_HIGHSPEED) return;
        mLocation = location;
        LogUtil.log(1, "Позиция изменена в %s, поставщик %s (A:%.0f, S:%.0f)", DateTime.now().toString(), mLocation.getProvider(), mLocation.getAccuracy(), mLocation.getSpeed());
    }

    /**
     * Возвращает долготу положения, если локейшена нет, возвращает координаты 200 по долготе
     */
    public double getLongitude(){
        if(mLocation != null) {
            return mLocation.getLongitude();
        }

        return 200;
    }

    /**
     * Возвращает широту положения, если локейшена нет, возвращает координаты 200 по широте
     */
    public double getLatitude(){
        if(mLocation != null) {
            return mLocation.getLatitude();
        }

        return 200;
    }

    /**
     * Возвращает скорость в км/ч
     */
    public double getSpeed(){
        if(mLocation != null) {
            // Location speed is in m/s, so for example 10 m/s returns 36 km/h.
            return mLocation.getSpeed() * 3.6;
        }

        return 0;
    }

    /**
     * Проверяет локацию на валидность
     */
    public boolean isValidLocation(){
        if(mLocation != null){
            // A location is valid only with a reported accuracy radius of at most 1500 m and
            // in-range coordinates. On API 18 and above it must also not come from a mock
            // provider.
            boolean result = mLocation.hasAccuracy()
                    && mLocation.getAccuracy()<=1500 && getLatLong().isValid();
            if (Build.VERSION.SDK_INT >= 18) {
                return result && !mLocation.isFromMockProvider();
            }
            return result;
        }

        return false;
    }

    public boolean isMockLocation() {
        if (Build.VERSION.SDK_INT >= 18) {
            return mLocation.isFromMockProvider();
        }
        return false;
    }

    /**
     * Время локейшена
     */
    public long getTime(){
        if(mLocation!=null)
            return mLocation.getTime();
        else
            return DateTime.now().getMillis();
    }

    /**
     * передает точность локейшена
     *
     * @return - точность локации, в случае когда координаты не получены(может распространяться и на другие элементы локации) - возвращается 500
     */
    public int getAccuracy() {
        // Accuracy is truncated to whole metres. 500 means no accuracy value is available.
        if(mLocation!=null && mLocation.hasAccuracy())
            return (int)mLocation.getAccuracy();
        else
            return 500;
    }

    /**
     * передает провайдер локейшена
     * @return - название провайдера локации, в случае когда координаты не получены(может распространяться и на другие элементы локации) - возвращается пустая строка
     */
    public String getProvider(){
        if(mLocation != null)
            return mLocation.getProvider();
        else
            return "";
    }

    public LatLong getLatLong(){
        return new LatLong(getLatitude(),getLongitude());
    }

    /**
     * Возвращает локейшен объект
     */
    public Location getLocation(){
        return mLocation;
    }

    /**
     * Возвращает координаты получены ли они от gps с мобильного
     */
    public boolean fromGps() {
        boolean result = getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER);
        if (mLocation != null && Build.VERSION.SDK_INT >= 18) {
            result = result && !mLocation.isFromMockProvider();
        }
        return result;
    }

    /**
     * @return данные принятые со спутников в виде удобочитаемой строки
     */
    @Override
    public String toString() {

        if(!isValidLocation()){
            return "Подождите...";
        }

        // Locale.ENGLISH keeps '.' as the decimal separator on any device locale. Speed here is
        // printed in m/s, unlike getSpeed().
        return   String.format(Locale.ENGLISH,"Lat: %f, Lon: %f, Acc: %.1f, Speed: %.0f, Time: %s, Prov: %s",
                mLocation.getLatitude(),mLocation.getLongitude(), mLocation.getAccuracy(),
                mLocation.getSpeed(), new DateTime(mLocation.getTime())
                .toString("yyyy-MM-dd'T'HH:mm:ssZ"),
                mLocation.getProvider());

    }

    /**
     * @return короткая инфа о положении
     */
    public String shortInfo(){

        // Uses the same format as toString but skips the validity check, so the 200:200
        // placeholder is printed as it is.
        return   String.format(Locale.ENGLISH,"Lat: %f, Lon: %f, Acc: %.1f, Speed: %.0f, Time: %s, Prov: %s",
                mLocation.getLatitude(),mLocation.getLongitude(), mLocation.getAccuracy(),
                mLocation.getSpeed(), new DateTime(mLocation.getTime())
                .toString("yyyy-MM-dd'T'HH:mm:ssZ"),
                mLocation.getProvider());

    }

    public void setSpeed(int speed) {
        Location location = getLocation();
        if (location == null) return;
        location.setSpeed(speed);
    }

    public int getBearing() {
        if (mLocation == null) return 0;
        return (int) mLocation.getBearing();
    }

    public void setProvider(String provider) {
        Location location = getLocation();
        if (location == null) return;
        location.setProvider(provider);
    }
}
