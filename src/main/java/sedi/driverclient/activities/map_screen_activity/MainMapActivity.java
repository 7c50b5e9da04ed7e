/*
 * Hosts the map screen: picks the Google or OSM map fragment by the MAP_TYPE_1 preference and
 * tells it which orders to show. The intent factories set extras, getBundles copies the meaningful
 * ones into fragment arguments, and the fragment reads them once its map is ready. Two buttons
 * slide in. One opens the driver status form, and its icon follows UPDATE_STATUS_ACTION
 * broadcasts. The other toggles camera following through IMapFragment and recolours itself from
 * the returned state.
 */
package sedi.driverclient.activities.map_screen_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.consts.DriverStatus;
import sedi.android.geo_location.LocationService;
import sedi.android.navigation.MapType;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.DriverStatusForm;
import sedi.driverclient.NotificationHelper;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class MainMapActivity extends BaseActivity {
    public static final int LAYOUT = R.layout.activity_main_map;

    // Доступные переменные команды
    public static final String SHOW_BOURSE_ORDERS = "SHOW_BOURSE_ORDERS"; //boolean
    /**
     * These keys name both the intent extras and the fragment arguments; ids must be positive to
     * be passed on.
     */
    public static final String SHOW_BOURSE_ORDER_BY_ID = "SHOW_BOURSE_ORDER_BY_ID"; //int
    public static final String SHOW_MOBILE_ORDER_BY_ID = "SHOW_MOBILE_ORDER_BY_ID"; //int

    @BindView(R.id.ibtnDriverStatus)
    ImageButton ibtnDriverStatus;
    @BindView(R.id.ibtnMovingCameraForDriver)
    ImageButton ibtnMovingCameraForDriver;

    private Fragment fragment;
    private Unbinder mUnbinder;

    public static Intent getIntent(Context context) {
        return new Intent(context, MainMapActivity.class);
    }

    /**
     * Only sets the flag; a false value gives the same screen as getIntent, because getBundles
     * copies only true.
     */
    public static Intent getIntentByAllBourseOrder(Context context, boolean bShowBourseOrders) {
        Intent intent = getIntent(context);
        intent.putExtra(SHOW_BOURSE_ORDERS, bShowBourseOrders);
        return intent;
    }

    /**
     * getBundles drops a non-positive id, so such an id shows no order.
     */
    public static Intent getIntentForBourseOrderById(Context context, int bourseOrderId) {
        Intent intent = getIntent(context);
        intent.putExtra(SHOW_BOURSE_ORDER_BY_ID, bourseOrderId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);

        // Binding must come before the animations, which use the bound buttons.
        mUnbinder = ButterKnife.bind(this);

        // Анимация статус водителя
        ibtnDriverStatus.setTranslationX(1000);
        // The status button starts 1000 px to the right and slides in over 1.5 s; the camera
        // button does the same from the left.
        ibtnDriverStatus.animate().translationX(0).setDuration(1500).start();

        // Анимация флаги слежения камеры
        ibtnMovingCameraForDriver.setTranslationX(-1000);
        ibtnMovingCameraForDriver.animate().translationX(0).setDuration(1500).start();

        LocationService.with(this);

        // Создание фрагмента согласно выбранному типу карты
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the earlier fragment. A new one is added
        // only when flMain holds none, so two maps never stack.
        fragment = manager.findFragmentById(R.id.flMain);
        if (fragment == null) {
            fragment = getFragment(getBundles());
            manager.beginTransaction().add(R.id.flMain, fragment).commit();
        }

        // Регистрируем ресивер для обновления кнопки статуса
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mStatusReceiver, new IntentFilter("UPDATE_STATUS_ACTION"));

        // Кнопка слежения камеры за водителем
        updateMovingCameraForDriverButton(false);
    }

    private Bundle getBundles() {
        Intent intent = getIntent();

        Bundle bundle = new Bundle();
        // Only a true flag and positive ids are copied. For example, a SHOW_BOURSE_ORDER_BY_ID of
        // 0, or the -1 default, leaves the key out, and the fragment then falls back to its own
        // -1.
        if (intent.getBooleanExtra(SHOW_BOURSE_ORDERS, false)) {
            bundle.putBoolean(SHOW_BOURSE_ORDERS, true);
        }
        int idOfBourseOrder = intent.getIntExtra(SHOW_BOURSE_ORDER_BY_ID, -1);
        if (idOfBourseOrder > 0) {
            bundle.putInt(SHOW_BOURSE_ORDER_BY_ID, idOfBourseOrder);
        }

        int idOfOrder = intent.getIntExtra(SHOW_MOBILE_ORDER_BY_ID, -1);
        if (idOfOrder > 0) {
            bundle.putInt(SHOW_MOBILE_ORDER_BY_ID, idOfOrder);
        }

        return bundle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen refreshes the header, the status icon and the notification
        // text from OrderManager's current status.
        updateTitleInfoWithBack(R.drawable.ic_route, R.string.orders_on_map);
        updateStatusButton();
        NotificationHelper.getInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), Driver.me().isEvacuatorType()));
    }

    /**
     * Изменить картинку на кнопке "Статус" согласно текущему статусу
     */
    private void updateStatusButton() {
        Drawable driverImage = DriverStatus.getStatusImage(this, OrderManager.getInstance().getCurrentStatus());
        // ibtnDriverStatus is null after unbind, so the icon is set only while the view is bound.
        if (ibtnDriverStatus != null) ibtnDriverStatus.setImageDrawable(driverImage);
    }

    public Fragment getFragment(Bundle bundle) {
        MapType mapType = getMapType();
        // Any MapType other than Google or Osm yields null.
        switch (mapType) {
            case Google:
                return GoogleMapFragment.getInstance(bundle);
            case Osm:
                return OsmMapFragment.getInstance(bundle);
            default:
                return null;
        }
    }

    public MapType getMapType() {
        // An empty preference defaults to Google and is saved, so later reads agree. A stored
        // value must match a MapType constant name exactly, or valueOf throws
        // IllegalArgumentException.
        String mapType = Prefs.getString("MAP_TYPE_1");
        if (mapType.isEmpty()) {
            mapType = MapType.Google.name();
            Prefs.setValue("MAP_TYPE_1", mapType);
        }

        return MapType.valueOf(mapType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUnbinder.unbind();
        if (mStatusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStatusReceiver);
        }
    }

    // BroadcastReceiver для обновления кнопки статуса
    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is created with the activity, so it exists when onCreate registers it;
            // onDestroy unregisters it.
            updateStatusButton();
        }
    };

    /**
     * Меняет иконку на кнопке слежения камеры за водителем согласно переданному состоянию
     * @param bTrackingDriver слежение за водителем
     */
    private void updateMovingCameraForDriverButton(boolean bTrackingDriver) {
        Drawable imageRes = ContextCompat.getDrawable(this, R.drawable.button_dark);
        // The background is blue while tracking and dark otherwise.
        if (bTrackingDriver) {
            imageRes = ContextCompat.getDrawable(this, R.drawable.button_blue);
        }

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            ibtnMovingCameraForDriver.setBackgroundDrawable(imageRes);
        else
            ibtnMovingCameraForDriver.setBackground(imageRes);
    }

    @OnClick(R.id.ibtnDriverStatus)
    public void onBtnStatusChangeClick() {
        DriverStatusForm driverStatusForm = new DriverStatusForm(BaseActivity.Instance);
        driverStatusForm.Show();
    }

    @OnClick(R.id.ibtnMovingCameraForDriver)
    public void onBtnMovingCameraForDriverClick() {
        // The hosted fragment must implement IMapFragment. The toggle returns the new tracking
        // state, which drives both the button and the toast.
        IMapFragment mapFragment = (IMapFragment)fragment;
        boolean trackingCamera = mapFragment.setMovingCameraForDriver();

        // Изменить стиль у кнопки
        updateMovingCameraForDriverButton(trackingCamera);

        // Вывести сообщение о текущей опции
        String status = getString(R.string.following_the_driver);
        // The toast text is the following_the_driver string plus the on or off string, lowercased
        // as a whole.
        status = status + " " + getString((trackingCamera) ? R.string.On : R.string.off);
        Toast.makeText(this, status.toLowerCase(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before any resources load, so passing the saved LANGUAGE to
        // MyContextWrapper here affects every lookup in the activity.
        String language = Prefs.getString("LANGUAGE");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, language));
    }
}
