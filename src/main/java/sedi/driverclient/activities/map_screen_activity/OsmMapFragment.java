/*
 * Shows an osmdroid map with the driver's taxi marker and, depending on the fragment arguments,
 * all bourse orders, one bourse order, or one mobile order with a road route. onCreateView sets
 * the osmdroid cache paths, registers a location listener that replaces the driver marker on each
 * fix, and runs init, which prepares the controller, overlay manager and route manager that the
 * map functions below rely on. onViewCreated then reads the arguments and picks the views to
 * build. A route is fetched through an AsyncJob and SediOsrmManager, drawn as a polyline, and the
 * camera is fitted to it. The overlay manager, driver position and driver marker are shared by
 * every drawing method.
 */
package sedi.driverclient.activities.map_screen_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.geo_location.LocationService;
import sedi.android.geo_location.SediOsrmManager;
import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DateHelper;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.OrderForm;

public class OsmMapFragment extends Fragment implements MapListener, IMapFragment {

    /**
     * mDefGeoPoint and DEFAULT_LOCATION hold the same coordinates and mark "no driver position".
     * getDriverLocation returns it when there is no position, and the drawing and routing methods
     * compare against it with Equals to skip work.
     */
    final LatLong mDefGeoPoint = new LatLong(200, 200);
    public static final LatLong DEFAULT_LOCATION = new LatLong(200, 200);

    /**
     * Created in init and used by getRouteRoad to request the road for a list of waypoints.
     */
    private SediOsrmManager mRoadManager;
    /**
     * Registered only in bourse-list mode, for "ORDER_CHANGE_ACTION". It is replaced if registered
     * twice and unregistered in onDestroy.
     */
    private BroadcastReceiver mBourseOrderReciver;


    /**
     * Last position read from LocationService, set by initDriver and by the location listener.
     */
    private MobileLocation  mDriverPosition;

    /**
     * The driver overlay currently on the map, or null when none has been made. redrawDriverMarker
     * uses this to choose between creating the marker and replacing it.
     */
    private Marker mDriverMarker;

    private IMapController mMapController;
    private OverlayManager mOverlayManager;

    /**
     * Flipped by setMovingCameraForDriver. While true, every newly created driver marker also
     * moves the camera to the driver.
     */
    private boolean mMovingCameraForDriver;

    /**
     * Kept so that onDestroy and a repeated onCreateView can remove this same instance from
     * LocationService.
     */
    private LocationListener mDriverLocationListiner;
    @BindView(R.id.mapview)
    MapView mMapView;

    private Unbinder mUbinder;




    // ----------------------------- Life cycle events -----------------------------------

    public OsmMapFragment() {}

    /**
     * The boolean and int keys read in onViewCreated decide which orders the map shows.
     */
    public static Fragment getInstance(Bundle args) {
        Fragment instance = new OsmMapFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate and create the map

        View convertView = inflater.inflate(R.layout.fragment_osm_map, container, false);

        // Binding must happen before init, which uses mMapView. The Unbinder is released in
        // onDestroyView.
        mUbinder = ButterKnife.bind(this, convertView);

        // Tile requests identify themselves with the app's package name as user agent.
        OpenStreetMapTileProviderConstants.setUserAgentValue(getContext().getPackageName());
        Configuration.getInstance().setUserAgentValue(getContext().getPackageName());
        Configuration.getInstance().setOsmdroidBasePath(Environment.getExternalStorageDirectory());

        IConfigurationProvider osmConf = Configuration.getInstance();
        // The base path is then set again, under the app cache directory, so tiles are cached in
        // <cache>/osmdroid/tile, replacing the external storage path set just above.
        File basePath = new File(getContext().getCacheDir().getAbsolutePath(), "osmdroid");
        osmConf.setOsmdroidBasePath(basePath);

        File cacheTile = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
        osmConf.setOsmdroidTileCache(cacheTile);


        // A listener left from an earlier view of this fragment instance is removed first, so only
        // one stays registered with LocationService.
        if (mDriverLocationListiner != null)
            LocationService.me().removeListener(mDriverLocationListiner);
        mDriverLocationListiner = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Reads the service's current location rather than the passed Location, then
                // replaces the driver marker.
                mDriverPosition = LocationService.me().getLocation();
                redrawDriverMarker();
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };

        LocationService.me().addListener(mDriverLocationListiner);

        init();
        return convertView;
    }

    @Override
    public void onDestroyView() {
        // Sets mMapView to null through the binding. This is why the route callbacks check
        // mMapView for null before drawing.
        mUbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The three keys are checked independently, so one bundle can enable several views. An
        // order id must be positive; the default of -1 turns that view off.
        if (getArguments() != null) {
            boolean mode = getArguments().getBoolean("SHOW_BOURSE_ORDERS", false);
            if (mode) {
                showBourseOrdersView();
            }

            int bOrderid = getArguments().getInt("SHOW_BOURSE_ORDER_BY_ID", -1);
            if (bOrderid > 0)
                createBourseOrderMapView(bOrderid);

            int mOrderid = getArguments().getInt("SHOW_MOBILE_ORDER_BY_ID", -1);
            if (mOrderid > 0)
                createMobileOrderMapView(mOrderid);
        }
    }

    /**
     * Draws a numbered marker for every route point, then queues a road request from the driver,
     * when there is a fix, through all the order's points.
     */
    private void createMobileOrderMapView(int mOrderId) {
        MobileOrderInfo boinfo =
                OrderManager.getInstance().getOrderById(mOrderId);
        if (boinfo == null) {
            AlertMessage.show(getContext(), "Заказ с указанным ID не найден.");
            return;
        }
        addOrderMarker(boinfo);

        redrawDriverMarker();
        // The driver position is put first, only when a fix exists, so the route runs from the
        // driver through the order's points.
        final ArrayList<LatLong> waypoints = new ArrayList<>(Arrays.asList(boinfo.GetRoute()));
        if (!(getDriverLocation().Equals(DEFAULT_LOCATION)))
            waypoints.add(0, getDriverLocation());

        // The first waypoint is the driver when there is a fix, otherwise the order's first point;
        // the camera zooms there at the saved zoom level.
        LatLong first = waypoints.get(0);
        if (first != null)
            zoomOn(first.toGeoPoint(),null);
        // A Handler made on the calling thread posts the route request to that thread's queue, so
        // it starts after the current view setup returns.
        Handler getRoute = new Handler();
        getRoute.post(() -> getRoute(waypoints.toArray(new LatLong[waypoints.size()])));
    }

    /**
     * For a bourse order only the first geopoint is routed to, starting from the driver. With no
     * fix there is a single waypoint, and getRoute then builds nothing.
     */
    private void createBourseOrderMapView(int boOrderId) {
        BourseOrderInfo boinfo =
                BourseManager.getInstance().getOrderById(boOrderId);
        if (boinfo == null) {
            AlertMessage.show(getContext(), "Заказ с указанным ID не найден.");
            return;
        }
        addOfferMarker(boinfo);

        redrawDriverMarker();
        // An order with no geopoints gets its markers but no zoom and no route.
        if (boinfo.getGeopoints().length < 1)
            return;
        final ArrayList<LatLong> waypoints = new ArrayList<>();
        waypoints.add(boinfo.getGeopoints()[0]);
        if (!(getDriverLocation().Equals(DEFAULT_LOCATION)))
            waypoints.add(0, getDriverLocation());

        LatLong first = waypoints.get(0);
        if (first != null)
            zoomOn(first.toGeoPoint(),null);

        Handler getRoute = new Handler();
        getRoute.post(() -> getRoute(waypoints.toArray(new LatLong[waypoints.size()])));
    }

    /**
     * Fits the camera to the points. An empty list does nothing, one point zooms to level 18 on
     * it, and more points zoom to their bounding box widened by a factor of 1.3, so a latitude
     * span of 0.2 becomes about 0.26 around the same centre.
     */
    private void centredPolyline(List<GeoPoint> polyline) {

        if (polyline.isEmpty())
            return;
        if (polyline.size() == 1) {
            zoomOn(polyline.get(0),18);
            return;
        }
        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;
        for (GeoPoint mGeoPoint : polyline){
            if (mGeoPoint.getLatitude() < minLat) minLat = mGeoPoint.getLatitude();
            if (mGeoPoint.getLatitude() > maxLat) maxLat = mGeoPoint.getLatitude();
            if (mGeoPoint.getLongitude() < minLon) minLon = mGeoPoint.getLongitude();
            if (mGeoPoint.getLongitude() > maxLon) maxLon = mGeoPoint.getLongitude();
        }
        // BoundingBox takes north, east, south, west, hence max lat, max lon, min lat, min lon.
        BoundingBox bb = new BoundingBox(maxLat, maxLon, minLat, minLon);
        bb = bb.increaseByScale(1.3f);
        mMapView.zoomToBoundingBox(bb,false);
    }


    /**
     * In bourse-list mode the map listens for order changes, draws the driver and every bourse
     * order, and centres on the driver only when there is a fix.
     */
    private void showBourseOrdersView() {
        registerBroadcastReceiver();
        redrawDriverMarker();
        updateAllBourseOrderMarkers();
        if (!(getDriverLocation().Equals(DEFAULT_LOCATION)))
            zoomOn(getDriverLocation().toGeoPoint(),null);
    }

    private void registerBroadcastReceiver() {
        if (mBourseOrderReciver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBourseOrderReciver);
        mBourseOrderReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // clearMap also removes the driver overlay while mDriverMarker stays set.
                // redrawDriverMarker copes by removing the stale marker and creating a new one.
                clearMap();
                redrawDriverMarker();
                updateAllBourseOrderMarkers();
            }
        };

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mBourseOrderReciver,
                        new IntentFilter("ORDER_CHANGE_ACTION"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the settings screen with GPS still off
        // shows the dialog again.
        if (!LocationService.me().isGpsEnabled())
            showOnGpsDialog();
    }

    /**
     * The positive button opens the system location settings. Close finishes the hosting activity.
     */
    private void showOnGpsDialog() {
        // notify user
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.msg_GpsMapError)
                .setPositiveButton(R.string.GPSEnableCaption,
                        (dialog, id) -> {
                            Intent intent =new  Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        })
                .setNegativeButton(R.string.Close,
                        (dialog, id) -> getActivity().finish())
                .create()
                .show();
    }


    /**
     * The map view must be set up before its controller is taken. The initial zoom is read from
     * the preference key "30", which onZoom keeps updated.
     */
    private void init() {
        initMapView();
        mMapController = mMapView.getController();
        mMapController.setZoom(Prefs.getInt("30"));
        mOverlayManager = mMapView.getOverlayManager();
        // Starts with no overlays, so only the markers added afterwards are drawn.
        mOverlayManager.clear();
        Prefs.getString("OSRM_URI");
        mRoadManager = new SediOsrmManager(getActivity(), false);
        initDriver();
    }

    private void initDriver() {
        mDriverPosition = LocationService.me().getLocation();
    }

    private void initMapView() {
        mMapView.setTileSource(TileSourceFactory.MAPNIK);
        mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setMultiTouchControls(true);
        // Registering this fragment as MapListener is what lets onZoom store each zoom change.
        mMapView.setMapListener(this);
    }



    // -------------------------- Map functions ----------------------------------------
    public void removeOverlay(Overlay overlay) {
        // Both overlay helpers do nothing before init has set mOverlayManager, and they log errors
        // instead of throwing. Each invalidates the map so the change is drawn.
        if (mOverlayManager == null)
            return;

        try {
            mOverlayManager.remove(overlay);
            mMapView.invalidate();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    private void addOverlay(Overlay overlay) {
        try {
            if (mOverlayManager == null)
                return;

            // Inserting at the current size appends the overlay, so it is drawn over the ones
            // added before it.
            mOverlayManager.add(mOverlayManager.size(), overlay);
            mMapView.invalidate();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    public void clearMap() {
        try {
            // The markers' open time bubbles are views of the map, not overlays.
            InfoWindow.closeAllInfoWindowsOn(mMapView);
            mOverlayManager.clear();
            mMapView.invalidate();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }


    /**
     * Fewer than two waypoints builds no route. The callers put the driver position first when
     * there is a fix.
     */
    public void getRoute(LatLong[] waypoints){

        try {
            // A null array, an empty array or a single point returns at once.
            if ((waypoints == null) || (waypoints.length < 2))
                return;

            ArrayList<GeoPoint> wp = new ArrayList<>();
            for (LatLong w : waypoints) {
                // A null element makes toGeoPoint throw; the catch below turns that into an error
                // toast and no route is requested.
                wp.add(w.toGeoPoint());
            }
            getRouteRoad(wp);
        } catch (Exception e) {
            ToastHelper.showError(317, e);
        }
    }

    private void getRouteRoad(ArrayList<GeoPoint> waypoints){
        try {
            // Without a driver fix no route is requested at all, even when the waypoints are two
            // or more order points.
            if(getDriverLocation().Equals(mDefGeoPoint))
                return;
            // doWork performs the road request. A status other than STATUS_OK is turned into an
            // exception, so routing failures and request errors both end in onFailure.
            new AsyncJob.Builder<Road>()
                    .doWork(() -> {
                        Road road = mRoadManager.getRoad(waypoints);
                        if (road.mStatus != Road.STATUS_OK)
                            throw new Exception(getString(R.string.msg_RouteBuildError));
                        return road;
                    })
                    .onFailure((Throwable error) -> {
                            // A view closed while the route was loading has no map left.
                            if (mMapView == null)
                                return;
                            // On failure the camera still fits the requested waypoints before the
                            // error message is shown.
                            centredPolyline(waypoints);
                            AlertMessage.show(getActivity(), error.getMessage());
                        })
                    .onSuccess((Road road) -> {
                        if (road == null || mMapView == null)
                            return;

                        // The road is drawn as a 10-pixel blue line over the markers, and the
                        // camera is fitted to the road's low-detail point list.
                        Polyline roadOverlay = RoadManager.buildRoadOverlay(road, mMapView.getContext());
                        roadOverlay.setWidth(10.0f);
                        roadOverlay.setColor(Color.BLUE);

                        addOverlay(roadOverlay);
                        centredPolyline(road.getRouteLow());
                    }).buildAndExecute();

        } catch (Exception e) {
            ToastHelper.showError(318, e);
        }
    }

    /**
     * The "no position" point is ignored, and a null level means the saved zoom. Any exception,
     * including a null geoPoint, becomes an error toast.
     */
    public void zoomOn(GeoPoint geoPoint, Integer level) {
        try {
            if (geoPoint.equals(DEFAULT_LOCATION.toGeoPoint()))
                return;

            if (level == null)
                level = Prefs.getInt("30");

            mMapController.setZoom(level);
            mMapController.animateTo(geoPoint);
        } catch (Exception e) {
            ToastHelper.showError(328, e);
        }
    }

    /**
     * Each geopoint gets its own one-item overlay whose icon is the drawable named by its 1-based
     * position, ic_map_point_1, ic_map_point_2 and so on. Tapping an icon zooms to that point at
     * level 50.
     */
    public void addOfferMarker(BourseOrderInfo oInfo){

        final LatLong[] Geopoints = oInfo.GetOrderGeopoint();
        int next = 1;

        for (final LatLong lt : Geopoints) {
            try {
                final ArrayList<OverlayItem> items = new ArrayList<>();
                OverlayItem item = new OverlayItem("", "", lt.toGeoPoint());
                String drawerResName = String.format("%s%d",

                        "ic_map_point_", next);

                // getIdentifier returns 0 when no drawable has that name, and getDrawable then
                // throws NotFoundException. The catch below skips that point, and next still
                // increases, so later points keep their numbers.
                item.setMarker(
                        getResources().getDrawable(

                                getResources()
                                        .getIdentifier(
                                                drawerResName,
                                                "drawable",
                                                getActivity().getPackageName()
                                        )
                        )
                );
                items.add(item);

                ItemizedIconOverlay<OverlayItem> mOverlay = new ItemizedIconOverlay<>(
                        items,
                        new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>(){
                            @Override
                            public boolean onItemSingleTapUp(final int index,
                                                             final OverlayItem item) {
                                zoomOn(lt.toGeoPoint(), 50);
                                return true;
                            }

                            @Override
                            public boolean onItemLongPress(final int index,
                                                           final OverlayItem item) {
                                return true;
                            }
                        },
                        getActivity()
                );
                addOverlay(mOverlay);
            } catch (Resources.NotFoundException e) {
                ToastHelper.showError(311, e);
            }
            next++;
        }
    }

    /**
     * A marker for an order due today gets the passenger icon and an "HH:mm" label. Other orders
     * get the timer icon and a full date, so an order on another day at 09:30 reads "dd.MM.yyyy
     * 09:30".
     */
    public void addBourseMarker(final BourseOrderInfo bOrderInfo) {
        try {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_map_timer);
            String dateFormat = "dd.MM.yyyy HH:mm";

            if (DateHelper.isToday(bOrderInfo.GetOrderTime())) {
                drawable = getResources().getDrawable(R.drawable.ic_map_passanger);
                dateFormat = "HH:mm";
            }

            CustomMarkerInfoWindow infoWindow =
                    new CustomMarkerInfoWindow(bOrderInfo.GetOrderTime().toString(dateFormat), mMapView);

            final Marker mMarker = new Marker(mMapView);
            mMarker.setInfoWindow(infoWindow);
            mMarker.setIcon(drawable);
            // Placed at the order's first geopoint. Its info window is opened at once, so the time
            // label shows without a tap, and tapping the marker opens an OrderForm for the order.
            mMarker.setPosition(bOrderInfo.GetOrderGeopoint()[0].toGeoPoint());
            mMarker.setOnMarkerClickListener((marker, mapView) -> {
                new OrderForm(getContext(), bOrderInfo).show();
                return true;
            });
            mMarker.showInfoWindow();
            addOverlay(mMarker);
        } catch (Exception e){
            ToastHelper.showError(310, e);
        }
    }

    /**
     * Numbers the route points like addOfferMarker, but uses one Marker per point, and tapping a
     * marker zooms to that point at the saved zoom level. A point without a matching drawable is
     * skipped.
     */
    public void addOrderMarker(MobileOrderInfo oInfo){

        final LatLong[] Geopoints = oInfo.GetRoute();
        int next = 1;
        for (final LatLong lt : Geopoints) {
            try {
                String pointResName = String.format("%s%d",
                        "ic_map_point_", next);
                Drawable drawable = getResources()
                        .getDrawable(
                                getResources()
                                .getIdentifier(pointResName,
                                        "drawable",
                                        getActivity().getPackageName())
                        );
                Marker mOrderMarker = new Marker(mMapView);
                mOrderMarker.setIcon(drawable);
                mOrderMarker.setPosition(lt.toGeoPoint());
                mOrderMarker.setOnMarkerClickListener((marker, mapView) -> {
                    zoomOn(lt.toGeoPoint(),null);
                    return true;
                });
                addOverlay(mOrderMarker);
            } catch (Resources.NotFoundException e) {
                ToastHelper.showError(312, e);
            }
            next++;
        }
    }

    /**
     * Always rebuilds the driver marker. If one exists, it is removed, set to null, and the method
     * calls itself once to reach the create branch. That branch reads the position again and
     * leaves no marker when there is no fix.
     */
    public void redrawDriverMarker() {
        try {
            if (mDriverMarker == null) {
                initDriver();
                if (mDriverPosition.getLatLong().Equals(mDefGeoPoint))
                    return;
                Drawable drawable = getResources().getDrawable(R.drawable.ic_map_taxi);

                mDriverMarker = new Marker(mMapView);
                mDriverMarker.setIcon(drawable);
                mDriverMarker.setPosition(mDriverPosition.getLatLong().toGeoPoint());
                mDriverMarker.setOnMarkerClickListener((marker, mapView) -> {
                    zoomOn(mDriverPosition.getLatLong().toGeoPoint(),null);
                    return true;
                });

                addOverlay(mDriverMarker);
                // Moves the camera to the driver only while follow mode is on, so plain redraws
                // leave the camera where the user put it.
                if (mMovingCameraForDriver)
                    zoomOn(mDriverPosition.getLatLong().toGeoPoint(),null);
            } else {
                removeOverlay(mDriverMarker);
                mDriverMarker = null;
                redrawDriverMarker();
            }
        } catch (Exception e) {
            ToastHelper.showError(325, e);
        }
    }

    /**
     * Only adds markers and never clears old ones. The broadcast receiver clears the map before
     * calling this.
     */
    public void updateAllBourseOrderMarkers() {
        try {
            if (mOverlayManager == null)
                return;

            BourseOrderInfo[] all_offers =
                    BourseManager.getInstance().getAllOrders();

            if (all_offers.length < 1)
                return;

            for (BourseOrderInfo offer : all_offers) {
                addBourseMarker(offer);
            }
        } catch (Exception e) {
            ToastHelper.showError(315, e);
        }
    }


    @Override
    public boolean onScroll(ScrollEvent event) {
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        // Saves the new zoom under key "30", which init and zoomOn read as their default zoom
        // level.
        Prefs.setValue("30", event.getZoomLevel());
        return false;
    }

    /**
     * A null position maps to DEFAULT_LOCATION, so callers can compare with Equals without a null
     * check.
     */
    public LatLong getDriverLocation() {
        if (mDriverPosition == null)
            return DEFAULT_LOCATION;

        return mDriverPosition.getLatLong();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener and the receiver registered by this fragment, so neither calls back
        // into it after it is destroyed.
        LocationService.me().removeListener(mDriverLocationListiner);
        if (mBourseOrderReciver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBourseOrderReciver);
    }

    @Override
    public boolean setMovingCameraForDriver() {
        mMovingCameraForDriver = !mMovingCameraForDriver;
        redrawDriverMarker();
        return mMovingCameraForDriver;
    }
}
