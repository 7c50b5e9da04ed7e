/*
 * Shows orders and the driver on a Google map, using the fragment arguments that MainMapActivity
 * sets. Once getMapAsync delivers the map, the arguments decide which of three things are drawn:
 * all bourse orders, one bourse order, or one mobile order. The single-order views also ask
 * SediOsrmManager for a road and draw it as a polyline. A location listener redraws the single
 * driver marker. A local broadcast receiver rebuilds the bourse markers when orders change. Marker
 * tags carry order ids so a tap can open OrderForm, and camera following is toggled through
 * IMapFragment.
 */
package sedi.driverclient.activities.map_screen_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.geo_location.LocationService;
import sedi.android.geo_location.SediOsrmManager;
import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrderManager;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.driverclient.OrderForm;

public class GoogleMapFragment extends Fragment implements IMapFragment {

    /**
     * Position that counts as no fix: redrawDriverMarker draws nothing while the driver position
     * equals it.
     */
    final LatLong mDefGeoPoint = new LatLong(200, 200);
    private LocationListener mDriverLocationListener;
    private MobileLocation mDriverPosition;
    private GoogleMap mMap;
    /**
     * Kept so each redraw can remove the previous taxi marker before adding a new one.
     */
    private Marker mDriverMarker;
    private SediOsrmManager mSediOsrmManager;
    /**
     * When true, each driver redraw also centres the camera on the marker; it starts false and is
     * flipped by setMovingCameraForDriver.
     */
    private boolean bMovingCameraForDriver;
    /**
     * Receiver for ORDER_CHANGE_ACTION, created only by registerBroadcastReceiver from
     * showBourseOrdersView; onDestroy unregisters it.
     */
    private BroadcastReceiver mBourseOrderReciver;

    /**
     * The bundle is expected to carry the MainMapActivity SHOW_* keys; an empty bundle draws no
     * orders.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new GoogleMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public GoogleMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_google_map, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Everything that touches mMap waits for this callback, since the map does not exist
        // before it.
        mapFragment.getMapAsync(googleMap -> {
            mMap = googleMap;
            mMap.getUiSettings().setZoomControlsEnabled(true);
            // Returning true consumes the tap, so the map's default centring and info window are
            // replaced by a zoom to level 18. The order form opens only for markers tagged with an
            // order id; driver and route-point markers have no tag and only zoom.
            mMap.setOnMarkerClickListener(marker -> {
                // Увеличиваем карту на точку, по которой кликнули
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18f));

                // Пытаемся отобразить окно с информацией о заказе
                Integer orderId = (Integer) marker.getTag();
                if (orderId != null) {
                   showOrderForm(orderId);
                }
                return true;
            });

            // Обработка аргументов
            if (getArguments() != null) {
                // Отобразить все заказы биржи
                if (this.getArguments().getBoolean(MainMapActivity.SHOW_BOURSE_ORDERS, false)) {
                    // The three keys are checked one after another, so a single bundle could
                    // trigger several views in this order.
                    showBourseOrdersView();
                }

                // Отобразить один выбранный заказ биржи по ID
                int orderId = this.getArguments().getInt(MainMapActivity.SHOW_BOURSE_ORDER_BY_ID, -1);
                // -1 is the default for a missing key; MainMapActivity copies only positive ids,
                // so anything not above 0 means no order.
                if (orderId > 0) {
                    createBourseOrderMapView(orderId);
                }

                // Отобразить один выбранный заказ по ID
                orderId = this.getArguments().getInt(MainMapActivity.SHOW_MOBILE_ORDER_BY_ID, -1);
                if (orderId > 0) {
                    createMobileOrderMapView(orderId);
                }
            }
        });

        // The position is read once here. Any listener from an earlier onCreateView is removed
        // before a new one is made, so a recreated view does not leave two listeners on
        // LocationService.
        mDriverPosition = LocationService.me().getLocation();
        if (mDriverLocationListener != null)
            LocationService.me().removeListener(mDriverLocationListener);
        mDriverLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Location updates may arrive before getMapAsync has delivered the map;
                // redrawDriverMarker wraps its work in a catch.
                redrawDriverMarker();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LocationService.me().addListener(mDriverLocationListener);

        return view;
    }

    /**
     * Вызывает форму подробного отображения заказа
     * @param orderId идентификатор заказа
     */
    private void showOrderForm(int orderId) {
        // Only bourse orders can open the form; an id that BourseManager does not know is ignored
        // without a message.
        BourseOrderInfo boi = BourseManager.getInstance().getOrderById(orderId);
        if (boi == null) {
            return;
        }
        new OrderForm(getContext(), boi).show();
    }

    // Отобразить все заказы из биржи
    private void showBourseOrdersView() {
        // The receiver is registered before drawing, so later order changes rebuild the markers
        // drawn just below.
        registerBroadcastReceiver();

        redrawDriverMarker();
        updateAllBourseOrderMarkers();

        // The camera jumps to the driver only when a real position is known; otherwise it stays
        // where the map started.
        if (!getDriverLocation().Equals(OsmMapFragment.DEFAULT_LOCATION)) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getDriverLocation().toLatLng(), 18f));
        }
    }

    /**
     * Регистрация ресивера для получения информации об обновлении заказов
     */
    private void registerBroadcastReceiver() {
        // Any earlier receiver is dropped first, so a second call does not leave two receivers
        // each redrawing on every change.
        if (mBourseOrderReciver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBourseOrderReciver);
        mBourseOrderReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // clear removes every marker and polyline, including the driver marker, so both
                // the driver and the orders are added again.
                mMap.clear();
                redrawDriverMarker();
                updateAllBourseOrderMarkers();
            }
        };
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mBourseOrderReciver, new IntentFilter("ORDER_CHANGE_ACTION"));
    }

    // Отобразить один заказ на карте
    private void createBourseOrderMapView(int orderId) {
        // A missing order shows an alert and draws nothing.
        BourseOrderInfo boi = BourseManager.getInstance().getOrderById(orderId);

        if (boi == null) {
            AlertMessage.show(getContext(), "Заказ с указанным ID не найден.");
            return;
        }

        addBourseOrderPointMarker(boi);
        redrawDriverMarker();

        // With no geopoints there is nothing to route to; the driver marker has already been
        // drawn.
        if (boi.getGeopoints().length < 1) {
            return;
        }

        // The route runs from the order's first point to the driver. For example, order points [A,
        // B] with a known driver D give the route A -> D. If the driver is unknown, the route has
        // only A.
        ArrayList<LatLong> points = new ArrayList<>();
        points.add(boi.getGeopoints()[0]);

        if (!getDriverLocation().Equals(OsmMapFragment.DEFAULT_LOCATION)) {
            points.add(getDriverLocation());
        }

        // The camera centres on the first route point, which here is the order's first point.
        LatLong start = points.get(0);
        if (start != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start.toLatLng(), 18f));

        getRoute(points.toArray(new LatLong[points.size()]));
    }

    /**
     * Добавить на карту точки из заказа
     */
    private void addBourseOrderPointMarker(BourseOrderInfo boi) {
        // Icons come from drawables named ic_map_point_1, ic_map_point_2 and so on, numbered by
        // each point's place in the order.
        if (boi == null) {
            return;
        }

        LatLong[] points = boi.getGeopoints();
        int pointNum = 1;

        for (LatLong routePoint : points) {
            try {
                MarkerOptions markerOptions = new MarkerOptions();
                String imageName = String.format("%s%d", "ic_map_point_", pointNum);

                int id = getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
                markerOptions.position(new LatLng(routePoint.Latitude, routePoint.Longitude))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), id)));

                mMap.addMarker(markerOptions);
            } catch (Resources.NotFoundException e) {
                // A failed lookup for one point is reported and the loop continues; pointNum still
                // advances, so later points keep their numbers.
                ToastHelper.showError(312, e);
            }
            pointNum++;
        }
    }

    /**
     * Draws one mobile order from OrderManager: numbered point markers, the driver marker and a
     * road through all of the order's points.
     */
    private void createMobileOrderMapView(int orderId) {
        MobileOrderInfo moi = OrderManager.getInstance().getOrderById(orderId);

        if (moi == null) {
            AlertMessage.show(getContext(), "Заказ с указанным ID не найден.");
            return;
        }

        addOrderMarker(moi);
        redrawDriverMarker();

        // Here the driver goes before every route point. Route [A, B] with driver D becomes D -> A
        // -> B, and the camera centres on D; with no known driver the route starts at A.
        ArrayList<LatLong> points = new ArrayList<>(Arrays.asList(moi.GetRoute()));

        if (!getDriverLocation().Equals(OsmMapFragment.DEFAULT_LOCATION)) {
            points.add(0, getDriverLocation());
        }

        LatLong start = points.get(0);
        if (start != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start.toLatLng(), 18f));

        getRoute(points.toArray(new LatLong[points.size()]));
    }

    /**
     * Перерисовать маркер водителя
     */
    public void redrawDriverMarker() {
        // The whole redraw sits in a try, so any failure, including one raised from a location
        // callback, becomes an error toast with code 325.
        try {
            if (mDriverPosition.getLatLong().Equals(mDefGeoPoint))
                return;

            // The old marker is removed before the new one is added, so at most one taxi marker is
            // on the map.
            if (mDriverMarker != null) {
                mDriverMarker.remove();
            }

            mDriverMarker = mMap.addMarker(new MarkerOptions()
                    .position(mDriverPosition.getLatLong().toLatLng()).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_taxi))));

            // The camera follows only while tracking is on; newLatLng keeps the current zoom.
            if (bMovingCameraForDriver) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mDriverMarker.getPosition()));
            }
        } catch (Exception ex) {
            ToastHelper.showError(325, ex);
        }
    }

    /**
     * Builds the GeoPoint list and hands the road request to AsyncAction; the second lambda draws
     * whatever road comes back.
     */
    private void getRoute(LatLong[] routePoints) {
        mSediOsrmManager = new SediOsrmManager(getContext(), false);

        final ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        final List<LatLng> latLngs = new ArrayList<>();
        for (LatLong point : routePoints) {
            geoPoints.add(point.toGeoPoint());
        }

        // A road counts only with STATUS_OK and a non-zero length; otherwise the problem is logged
        // and null is passed on.
        AsyncAction.run(() -> {
            Road road = mSediOsrmManager.getRoad(geoPoints);

            if (road.mStatus == Road.STATUS_OK && road.mLength != 0) {
                return road;
            } else {
                LogUtil.log(2, "Road Manager: Построение маршрута, статус BAD!");
            }
            return null;
        }, (processorError, road) -> {
            // Draw route
            if (road != null) {
                // The mRouteHigh points are converted to Google LatLng and drawn as one blue
                // polyline; a null road draws nothing.
                for (int i = 0; i < road.mRouteHigh.size(); i++) {
                    latLngs.add(new LatLng(road.mRouteHigh.get(i).getLatitude(), road.mRouteHigh.get(i).getLongitude()));
                }

                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.color(Color.BLUE);
                lineOptions.addAll(latLngs);
                mMap.addPolyline(lineOptions);
            }
        });
    }

    /**
     * Returns the Google key from DataStorage geo information when it has a non-empty Google
     * entry, otherwise the default_google_map_key string.
     */
    private String initKey() {
        if (sedi.android.net.DataStorage.getInstance().getGeoInformation() != null
                && sedi.android.net.DataStorage.getInstance().getGeoInformation().contains(sedi.android.net.GeoCoderType.Google)
                && !sedi.android.net.DataStorage.getInstance().getGeoInformation().getKey(sedi.android.net.GeoCoderType.Google).equalsIgnoreCase("")) {
            return sedi.android.net.DataStorage.getInstance().getGeoInformation().getKey(sedi.android.net.GeoCoderType.Google);
        }
        return getResources().getString(R.string.default_google_map_key);
    }

    /**
     * Добавить на карту точки из заказа
     */
    public void addOrderMarker(MobileOrderInfo orderInfo) {
        // Uses the same numbered icons as addBourseOrderPointMarker, but for a mobile order's
        // route. These markers carry no tag, so tapping them only zooms.
        LatLong[] points = orderInfo.GetRoute();
        int pointNum = 1;

        for (LatLong routePoint : points) {
            try {
                MarkerOptions markerOptions = new MarkerOptions();
                String imageName = String.format("%s%d", "ic_map_point_", pointNum);

                int id = getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
                markerOptions.position(new LatLng(routePoint.Latitude, routePoint.Longitude))
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), id)));

                mMap.addMarker(markerOptions);
            } catch (Resources.NotFoundException e) {
                ToastHelper.showError(312, e);
            }
            pointNum++;
        }
    }

    /**
     * Получить координаты расположения водителя
     * @return - если невозможно определить координаты - вернуть координаты по умолчанию
     */
    public LatLong getDriverLocation() {
        // Callers compare the result with DEFAULT_LOCATION to decide whether the driver's position
        // is known.
        if (mDriverPosition == null) {
            return OsmMapFragment.DEFAULT_LOCATION;
        }

        return mDriverPosition.getLatLong();
    }

    /**
     * Добавить на карту точки из заказа
     */
    public void addBourseMarker(BourseOrderInfo boi) {
        // Orders without geopoints get no marker; a marker is placed on the order's first
        // geopoint.
        if (boi == null || boi.getGeopoints() == null || boi.getGeopoints().length < 1){
            return;
        }

        String dateTimeFormat = "dd.MM.yyyy HH:mm";
        Bitmap bitmap;
        int imageResource = R.drawable.ic_map_timer;
        // Rush orders show a passenger icon and only the time, so an order at 9:05 reads 09:05.
        // Other orders show a timer icon with the date and time in the dd.MM.yyyy HH:mm pattern.
        if(boi.getOrderType().equals(OrderType.Rush)) {
            imageResource = R.drawable.ic_map_passanger;
            dateTimeFormat = "HH:mm";
        }

        bitmap = BitmapFactory.decodeResource(this.getResources(), imageResource);

        MarkerOptions marker = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(boi.getGeopoints()[0].toLatLng());

        // Отображаем маркер на карте
        Marker driverMarker = mMap.addMarker(marker);

        // Задаем текст в хинте
        driverMarker.setTag(boi.getOrderId());
        // The tag set just above holds the order id, which the marker click listener reads back to
        // open OrderForm.
        driverMarker.setTitle(boi.GetOrderTime().toString(dateTimeFormat));
        // Google Maps keeps only one info window open, so when many markers are added, only the
        // last one's title stays visible.
        driverMarker.showInfoWindow();
    }

    /**
     * Добавить все заказы на карту
     */
    public void updateAllBourseOrderMarkers() {
        try {
            // An empty list returns early. A failure while adding any marker stops the remaining
            // markers and is reported with code 315.
            BourseOrderInfo[] infos = BourseManager.getInstance().getAllOrders();
            if (infos.length < 1) {
                return;
            }

            for (BourseOrderInfo info : infos) {
                addBourseMarker(info);
            }
        } catch (Exception ex) {
            ToastHelper.showError(315, ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener and receiver are released here, matching their registration in onCreateView
        // and registerBroadcastReceiver.
        LocationService.me().removeListener(mDriverLocationListener);

        if (mBourseOrderReciver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBourseOrderReciver);
    }

    /**
     * Активировать и деактивировать слежение камеры за водителем
     *
     * @return - (true - Камера следуте за водителем, false - камера не следует за водителем)
     */
    @Override
    public boolean setMovingCameraForDriver() {
        // Flips the flag, then redraws at once, so turning tracking on moves the camera without
        // waiting for the next location update. The new state is returned so the activity can
        // update its button.
        bMovingCameraForDriver = !bMovingCameraForDriver;
        redrawDriverMarker();

        return bMovingCameraForDriver;
    }
}
