/*
 * Runs the driver's main screen and coordinates login, the server connection, order status, GPS
 * reporting and messaging around it. onCreate sets up the location listener, the event bus, a GPS
 * timer that ticks once a second and an optional auto-connect. When the server sends
 * initialization data, initialize rebuilds the order list, applies server settings and schedules a
 * tagged background GPS worker. Status changes usually go through SetOrderStatus, which reports to
 * the server and on success calls SetDriverState to update OrderManager, the taximeter and the
 * prompts. Much of the state is static (Instance, IsFullAuthorized, sDisconnectTime,
 * sSendSMSEvent) so other classes and delayed callbacks can reach it, and bus subscriptions start
 * in onCreate and end in releaseBeforeExit.
 */
package sedi.driverclient;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.async.MyAsyncTask.IOnFailureListener;
import sedi.android.async.MyAsyncTask.IOnSuccessListener;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.IOrdersWorker;
import sedi.android.bourse.TenderManager;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverMessageType;
import sedi.android.error_journal.ErrorJournal;
import sedi.android.fabrics.BuildTypes;
import sedi.android.fabrics.OrderLayoutContextMenuFabric;
import sedi.android.geo_location.LocationService;
import sedi.android.gps.GpsTrackData;
import sedi.android.gps.GpsTrackSender;
import sedi.android.gps.MobileLocation;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.media.MediaHelper;
import sedi.android.messaging.Contact;
import sedi.android.messaging.ContactManager;
import sedi.android.messaging.MessageInfo;
import sedi.android.messaging.MessageReceiver;
import sedi.android.messaging.MessageStatus;
import sedi.android.navigation.MapManager;
import sedi.android.net.ServerConnection;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.remote_command.ErrorMessageHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.net.transfer_object.ClientStatusResult;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferExternalOrder;
import sedi.android.net.transfer_object.OrderConfirmationResult;
import sedi.android.net.transfer_object.OrderConfirmationResultInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.RouteChangeType;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.net.transfer_object.TaximeterMode;
import sedi.android.objects.Driver;
import sedi.android.objects.DriverBadge;
import sedi.android.orders.DiferredOrder;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.otto.Events.BalanceUpdateEvent;
import sedi.android.otto.Events.CancelPhotoControlEvent;
import sedi.android.otto.Events.MoveInWaiting;
import sedi.android.otto.Events.OsmrUpdateUriEvent;
import sedi.android.otto.Events.PhotocontrolEvent;
import sedi.android.otto.Events.RatingUpdateEvent;
import sedi.android.otto.Events.SendMessageEvent;
import sedi.android.otto.Events.SendOldCommandEvent;
import sedi.android.otto.Events.SendSMSEvent;
import sedi.android.otto.Events.ServerInformationEvent;
import sedi.android.otto.SediBus;
import sedi.android.save_data_helpers.AppDataSaveHelper;
import sedi.android.save_data_helpers.ContactFileManager;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.timer_tasks.ITimerTaskAcceptor;
import sedi.android.timer_tasks.NetworkStateObserver;
import sedi.android.timer_tasks.SendGPS;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.CommandReceiver;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.PageType;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.ui.adapters.PartnerProgramHelper;
import sedi.android.utils.AppPermissionHelper;
import sedi.android.utils.AutoLoginInfo;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DialogManager;
import sedi.android.utils.GeoTools;
import sedi.android.utils.InformationLogger;
import sedi.android.utils.LogUtil;
import sedi.android.utils.MyContextWrapper;
import sedi.android.utils.PhoneDialer;
import sedi.android.utils.SmsDialer;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.IncomingBroadcastReceiver;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.NewFunctionSettingActivity;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.browser_activity.BrowserActivity;
import sedi.driverclient.activities.order_payment_activity.OrderCompleteActivity;
import sedi.driverclient.activities.photo_control_activity.PhotoControlActivity;
import sedi.driverclient.activities.photo_control_activity.PhotoManager;
import sedi.driverclient.activities.plate_screen_activity.PlateScreenMainActivity;
import sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog;
import sedi.driverclient.dialogs.LocationInfoDialog;
import sedi.driverclient.realm_db.data.DeviceUserAccount;
import sedi.driverclient.services.BackgroundGPSDriverWorker;

/**
 * Implements ITimerTaskAcceptor through sendGPSTimer, IOrdersWorker through the take and refuse
 * order methods, and CommandReceiver through onCommandReceived and canHandleCommand, so one
 * activity instance fills all three roles. The static Instance field exposes the live activity to
 * code that holds no reference to it.
 */
public class SeDiDriverClient extends BaseActivity implements ITimerTaskAcceptor, IOrdersWorker, CommandReceiver {

    public ChoiceDialog currentDialog = null;

    /**
     * Assigned in onCreate to the newest activity instance; callbacks such as
     * orderIsNotYoursReceived, askDriverSMSorCalling and changeOrder post their UI work through
     * it, so it must be set before they run.
     */
    public static SeDiDriverClient Instance = null;
    /**
     * In-memory copy of the bonus choice; setBonusToOrder writes it to the private preference file
     * named KEY_BONUS_USER_CHOISED under the same key, and initialize reads it back with false as
     * the default.
     */
    private boolean BonusToOrder;

    public Boolean getBonusToOrder() {
        return BonusToOrder;
    }

    /**
     * commit() writes synchronously, so the choice is already on disk when the method returns.
     */
    public void setBonusToOrder(boolean bonus) {
        BonusToOrder = bonus;
        SharedPreferences settings = getSharedPreferences("KEY_BONUS_USER_CHOISED", MODE_PRIVATE);
        settings.edit().putBoolean("KEY_BONUS_USER_CHOISED", bonus).commit();
    }

    /**
     * Epoch milliseconds of the first onCreate in this process; the guard in onCreate keeps a
     * recreated activity from resetting it.
     */
    public static long APP_START_TIME = 0;

    /**
     * Holds "a" followed by the upper-cased version name, filled in onCreate;
     * setApplicationNameOnSplash strips the leading character for display.
     */
    public static String APP_VERSION = "";

    /**
     * One tag for every periodic GPS worker request, so cancelAllWorkByTag can remove earlier
     * requests before initialize enqueues a new one, and again on exit or user change.
     */
    private static String KEY_TAG_GPS_WORKER = "periodic_background_gps_driver_work";

    public static final int REQUEST_CODE_CONTACT_PICK = 0;

    /**
     * True while initConnection is opening the socket. It is volatile because updateGpsConnImages
     * reads it from the main thread while a background thread writes it.
     */
    private volatile boolean m_isConnecting;
    private ServerConnection serverConnection = new ServerConnection();

    /**
     * Timer task built with this activity as its acceptor; onCreate schedules it and finish
     * cancels it.
     */
    private SendGPS sendGPS = new SendGPS(this);
    public static boolean IsShowSettingForm = false;
    /**
     * Set by initialize after login and cleared by changeUser; it gates GPS sending, the GPS
     * check, the refresh in onResume, the sliding menu mode and the exit confirmation.
     */
    public static boolean IsFullAuthorized = false;
    /**
     * Set back to true by changeUser so the next login is treated as a first authorization.
     */
    public static boolean IsFirstAuthorization = true;

    private SelectDriverForm selectDriverForm;
    private SmsAuthorizationDialog mSmsAuthorizationDialog;

    /**
     * Last driver list from the server, replaced on each onDriversReceived call.
     */
    private Vector<ShortNameInfo> deviceDrivers = null;
    private Vector<ShortCarInfo> driverCars = null;

    /**
     * Cleared by onServerConnected and read through IsManualDisconnect.
     */
    public boolean manualDisconnect = false;

    /**
     * Lets only the first successful connection switch to the main layout and run one-time setup;
     * later reconnects skip that block.
     */
    private boolean isFirstConnect = true;
    private AnimationDrawable connectionAnimation;
    private ImageView connectionImage;
    private ImageView gpsIconView;
    /**
     * Epoch milliseconds of the last disconnect, or 0 after a connection; updateGpsConnImages
     * shows the real socket state once this is more than 20 seconds old, and onServerConnected
     * resets it.
     */
    public static long sDisconnectTime = 0;

    private SeDiMessageHandler messageHandler;

    /**
     * Status changes postponed while a manually started taximeter is running; AddToDeferredOrder
     * fills it without duplicates and InitDeferredOrder replays and empties it.
     */
    private QueryList<DiferredOrder> deferredOrders = new QueryList<>();
    /**
     * Keeps ShowSetNextOrderStatus from stacking dialogs: set when its prompt opens and cleared by
     * each of its answers.
     */
    private boolean m_nextOrderDialogShow = false;
    /**
     * Limits the contact, tariff, saved-data and taximeter loading in initialize to once per
     * login; changeUser sets it back to true.
     */
    private boolean mIsFirstRun = true;
    /**
     * Once AddToDeferredOrder has set it, later InWay changes under a manual taximeter are
     * deferred without asking the driver again.
     */
    public static boolean isShowTaximeterResetQuery;
    public static boolean UseApproximateArrivalTime;
    /**
     * Time of the last GPS push to the server, 0 before the first one; isLocationSendTimeNow
     * measures the gap from it.
     */
    private long mLastGpsSendTime;
    /**
     * Set when checkChangeRoute reports a route event; preCompleteOrder then takes the taximeter
     * cost for auto-start orders.
     */
    private boolean mChangeRouteEvent;
    private PeriodicWorkRequest mPeriodicWorkRequest;
    /**
     * Static one-shot listener set through setIPhotoControlListener and fired and cleared by
     * onCancelPhotocontrolID.
     */
    private static PhotoControlActivity.IPhotoControlListener mIPhotoControlListener;
    private DriverBadge mDriverBadge;
    private GpsTrackSender mGpsTrackSender;

    /**
     * Target field for the next speech recognition result under request code 1; onActivityResult
     * clears it after one use.
     */
    public static EditText etTempRecognition;
    /**
     * Pending call or SMS request; set by tryToReceiveMessageOrCalling and cleared by
     * SendDeliveryReport.
     */
    public static SendSMSEvent sSendSMSEvent;

    /**
     * Action run once on the next onResume and then discarded.
     */
    public static Runnable sLastAction;
    /**
     * Kept so checkGpsEnabled does not open a second GPS dialog while one is on screen.
     */
    private AlertDialog mGpsFailedDialog;

    /**
     * Kept so onDriveInWaitingStatus shows at most one of its dialogs at a time.
     */
    private AlertDialog dialogMoveInWait;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup steps share one try block, so a failure skips the remaining steps and shows
        // error 206 instead of crashing the activity.
        try {
            super.onCreate(savedInstanceState);

            // Assigned before the rest of setup so any code reached from here that goes through
            // Instance finds this activity.
            Instance = this;

            changeLocale();

            // Only the first creation in the process records the start time; recreations keep the
            // earlier value.
            if (APP_START_TIME <= 0) APP_START_TIME = System.currentTimeMillis();

            SoundManager.Companion.getInstance(this).initSoundPool();
            OrdersOfferManager.create(this);
            // %S upper-cases its argument, so a version name of "2.5.1-beta" becomes
            // "a2.5.1-BETA".
            APP_VERSION = String.format("a%S", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

            AppPermissionHelper.setActivity(this);
            if (Application.mTempUser != null) {
                Toast.makeText(this, "User: " + Application.mTempUser.getDriverFullName(), Toast.LENGTH_SHORT).show();
            }
            AppPermissionHelper.requestAllPermission(this);

            // Registration makes the @Subscribe methods of this class receive bus events;
            // releaseBeforeExit undoes it.
            SediBus.getInstance().register(this);

            LocationService.with(this);
            // The listener refreshes the GPS icon on every location update, and when a provider is
            // turned off it also re-checks GPS so the blocking dialog can appear.
            LocationService.me().addListener(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    updateGpsIcon();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    checkGpsEnabled();
                    updateGpsIcon();
                }
            });

            // BourseManager is initialized with this activity before any order or offer callback
            // can reach it.
            BourseManager.getInstance().initialize(this);

            startService(new Intent(this, IncomingBroadcastReceiver.class));

            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.start();

            MainViewManager.GetInstance().Initialize(this, R.layout.activity_splash);

            // The locale is applied a second time after MainViewManager has set up the splash
            // layout.
            changeLocale();

            mGpsTrackSender = new GpsTrackSender(this);

            findViewById(R.id.if_btnMenu).setOnClickListener(v -> showMenu());

            // Starting point for the swipe detection in onTouchEvent.
            lastTouchPoint = new PointF(0, 0);

            messageHandler = new SeDiMessageHandler();
            // The connection is reset with the message handler's handler before any connection
            // attempt can start.
            serverConnection.reset(messageHandler.getHandler());

            Timer timer = new Timer();
            // The first run comes 5 seconds after start and then once a second; the real server
            // sends are throttled later in updateGpsData.
            timer.schedule(sendGPS, 5 * 1000, 1000);

            // Starts network state watching; onCommandReceived, OnMessageReceivedNew and
            // initConnection reset its timeouts.
            NetworkStateObserver.Start();

            // Only warns about a missing network; setup continues without one.
            if (!Application.haveLan(this))
                AlertMessage.show(this, R.string.NoInternet);

            if (Prefs.getBool("AUTO_CONNECT")) {
                // The half-second pause runs on the main thread before the connection attempt is
                // handed to a background task, and initConnection schedules its own work
                // asynchronously again.
                Thread.sleep(500);
                AsyncAction.run(() -> {
                    initConnection();
                    return null;
                });
            }
            setApplicationNameOnSplash();
        } catch (Exception e) {
            LogUtil.log(2, e.getMessage());
            ToastHelper.showError(206, e);
        }
    }

    private void setApplicationNameOnSplash() {
        String text = !Application.BUILD_TYPE.equals(BuildTypes.SeDi) ? String.format("(%s)", Application.BUILD_TYPE.name().toUpperCase()) : "";
        // Builds "<app name> <version>", where substring(1) drops the leading "a" of APP_VERSION,
        // so "a2.5.1-BETA" shows as "2.5.1-BETA".
        text = String.format("%s %s%s", getResources().getString(R.string.app_name), APP_VERSION.substring(1), "");

        TextView appNameTV = findViewById(R.id.appNameText);
        // Nothing is set when the current layout has no such view.
        if (appNameTV != null) appNameTV.setText(text);
    }

    /**
     * Applies the data the server sends after login and runs on each login, with the first-run
     * block limited by mIsFirstRun. Orders are loaded before SetDriverState, which looks up the
     * active order by id, and the GPS worker is scheduled last with the resulting order and
     * status.
     */
    public void initialize(DriverClientInitializationData data) {
        IsFullAuthorized = true;

        Driver.me().setInitializationData(data);

        getGeoInformation();

        // The server's interval for a free driver sets how often the location service sends
        // positions.
        LocationService.me().setGpsSendingIntervalInSec(data.GpsSendingIntervalWhenDriverIsFree);

        // The list is cleared first so orders from an earlier session do not remain; when the
        // server sends no orders the adapter is still notified so the screen shows an empty list.
        OrderManager.getInstance().clearOrders();
        if (data.DriverOrders != null) {
            MobileOrderInfo[] dOrders = data.DriverOrders;
            Collection<MobileOrderInfo> collection = Arrays.asList(dOrders);
            for (MobileOrderInfo order : collection) {
                OrderManager.getInstance().addOrder(SeDiDriverClient.this, order, null, null);
            }
        } else {
            OrderManager.getInstance().notifyAdapter();
        }

        // Optional settings are stored only when the server supplied a usable value, so an absent
        // field keeps the stored one; CHANGE_ROUTE_DISTANCE is written on every call.
        if (!TextUtils.isEmpty(data.SediWebServerApiUrl))
            Prefs.setValue("WEB_SERVER_API_URL", data.SediWebServerApiUrl);

        if (data.Subscriptions != null) {
            SubscriptionManager
                    .GetInstance()
                    .GetAllSubscription()
                    .clear();
            SubscriptionManager.GetInstance().AddSubscriptions(data.Subscriptions);
        }

        if (data.DriverFilter != null)
            MainViewManager.GetInstance().setDriverFilter(data.DriverFilter);

        // A radius of zero or less leaves the stored GPS filter radius unchanged.
        if (data.GpsFilterRagius > 0)
            Prefs.setValue("GPS_FILTER_RADIUS", data.GpsFilterRagius);

        Prefs.setValue("CHANGE_ROUTE_DISTANCE", data.AllowableDistanceForChangeRoute);

        if(!TextUtils.isEmpty(data.OsrmServiceUriForDrivers))
            Prefs.setValue("OSRM_URI", data.OsrmServiceUriForDrivers);

        if (!TextUtils.isEmpty(data.Currency)) {
            // On API levels below Lollipop one specific currency symbol is swapped for a
            // substitute character before it is saved.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (data.Currency.equals("\u20bd")) {
                    data.Currency = "\u0420";
                }
            }
            Prefs.setValue("CURRENCY", data.Currency);
        }

        TaximeterService2.setForcedStartTaximeter(data.ForcedStartTaximeter);

        UseApproximateArrivalTime = data.DriverNeedIndicatesTimeOfFilingCar;

        OrderManager.getInstance().setCurrentOrderId(data.ActiveOrderId);

        // Once per login cycle the driver id is set for contact storage before the contact adapter
        // is built, then the default tariff, saved app data and taximeter state load and saved
        // errors are sent.
        if (mIsFirstRun) {
            ContactFileManager.setCurrentDriverId(Driver.me().getDriverId());
            ContactManager.GetInstance().InitializeAdapter(this);
            TenderManager.getDefaultTariff();
            AppDataSaveHelper.Load();
            TaximeterService2.Load();

            ErrorJournal.getInstance().sendSavedErrorsIfNeeded();

            mIsFirstRun = false;
        }

        // Restores the bonus choice written by setBonusToOrder, false when nothing was saved.
        SharedPreferences settings = getSharedPreferences("KEY_BONUS_USER_CHOISED", MODE_PRIVATE);
        Instance.BonusToOrder = settings.getBoolean("KEY_BONUS_USER_CHOISED", false);

        // The server's active order and status go through the same rules as live status changes.
        SetDriverState(data.ActiveOrderId, data.Status);

        checkGpsEnabled();

        // The current token is stored first so sendFirebaseToken can read it back.
        onTokenRefresh();

        sendFirebaseToken();

        MainViewManager.GetInstance().updateBalance();

        // Worker input is the current order id, the numeric priority of the current status and the
        // free-driver GPS interval from the server.
        Data myData = new Data.Builder().
                putInt("KEY_ORDER_ID", OrderManager.getInstance().getCurrentOrderId()).
                putInt("KEY_CLIENT_STATUS", OrderManager.getInstance().getCurrentStatus().getPriory())
                .putInt("KEY_GPS_TIMEOUT", data.GpsSendingIntervalWhenDriverIsFree).build();

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        // Tagged with KEY_TAG_GPS_WORKER so the whole group can be cancelled later.
        mPeriodicWorkRequest = new PeriodicWorkRequest.Builder(BackgroundGPSDriverWorker.class, 1, TimeUnit.SECONDS).
                setInputData(myData).
                addTag(KEY_TAG_GPS_WORKER).
                build();

        // Cancelling by tag before enqueueing keeps repeated logins from piling up tagged workers
        // created here.
        WorkManager.getInstance().cancelAllWorkByTag(KEY_TAG_GPS_WORKER);

        WorkManager.getInstance().enqueue(mPeriodicWorkRequest);

        PartnerProgramHelper.Companion.getInstance().setPartnerProgramText(data.getMessageForPartnerProgram());
    }

    /**
     * Reads the current token from the Firebase instance-id service and stores it under
     * FIREBASE_KEY, replacing any earlier value.
     */
    private void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Prefs.setValue("FIREBASE_KEY", refreshedToken);
    }

    /**
     * A missing or empty token is recorded in the error journal and nothing is sent.
     */
    private void sendFirebaseToken() {
        String token = Prefs.getString("FIREBASE_KEY");
        if (token == null || token.isEmpty()) {
            ErrorJournal.getInstance().addException("sendFirebaseToken()", new Exception("Firebase token is empty or null"));
            return;
        }

        new AsyncJob.Builder<Boolean>()
                .doWork(() -> {
                    // The worker thread waits five seconds before posting the token; the result
                    // only goes to the log.
                    Thread.sleep(5000);
                    return HttpServerManager.GetInstance().sendFirebaseToken(token);
                })
                .onSuccess(result -> {
                    String resultText = result ? " sent" : " not sent";
                    LogUtil.log(1, "Token is" + resultText);
                })
                .onFailure(e -> {
                    LogUtil.log(2, e.getMessage());
                }).buildAndExecute();
    }

    /**
     * Returns the stored UNIQUE_NUMBER preference.
     */
    public static String GetDeviceId() {
        return Prefs.getString("UNIQUE_NUMBER");
    }

    /**
     * Toggles the sliding menu, passing IsFullAuthorized when it opens.
     */
    public void showMenu() {
        if (MainViewManager.GetInstance().getSlidingMenu().menuIsOpen())
            MainViewManager.GetInstance().getSlidingMenu().closeMenu();
        else
            MainViewManager.GetInstance().getSlidingMenu().openMenu(IsFullAuthorized);
    }

    @Override
    public void onLowMemory() {
        // Saves the taximeter state; a failure shows error 209 and the system callback still runs
        // afterwards.
        try {
            TaximeterService2.Save();
        } catch (Exception e) {
            ToastHelper.ShowError(209, e.getMessage());
        }

        super.onLowMemory();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The hardware menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        // Only the first back event counts; held-key repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // On the message page, back clears the selected contact and the unsent text and
            // returns to the contact list; elsewhere it moves one page left.
            if (MainViewManager.GetInstance().isMessagePage()) {
                ContactManager.GetInstance().ClearSelectedContact();

                EditText messageEditor = (EditText) findViewById(R.id.messageInput);
                messageEditor.setText("");

                PageType prevPage = PageType.ContactPage;
                MainViewManager.GetInstance().ShowPage(prevPage);
            } else
                MainViewManager.GetInstance().MoveLeftPage();

            // A first back press is consumed here, so it never closes the activity directly.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private PointF lastTouchPoint;

    /**
     * A horizontal swipe longer than a third of the screen width changes the page; shorter moves
     * do nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int screenSizeX = this.getWindowManager().getDefaultDisplay().getWidth();
        // For a width of 1080 the threshold is 360: a press at x=900 released at x=400 gives 500,
        // over 360, so MoveRightPage runs, while a release at x=700 gives 200 and nothing happens.
        int verticalStandar = screenSizeX / 3;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchPoint.set(event.getX(), event.getY());
            }
            break;

            case MotionEvent.ACTION_UP: {
                float x = lastTouchPoint.x - event.getX();
                float y = lastTouchPoint.y - event.getY();

                if (x > 0) // right to left
                {
                    if (x > verticalStandar) {
                        MainViewManager.GetInstance().MoveRightPage();
                    }
                } else // left to right
                {
                    if (x < -verticalStandar) {
                        MainViewManager.GetInstance().MoveLeftPage();
                    }
                }

                // Reset after each release so a new press starts from a fresh point.
                lastTouchPoint.set(0, 0);
            }
            break;
        }

        return super.onTouchEvent(event);
    }

    public boolean NightMode() {
        // Reads the NIGHT_MODE preference.
        return Prefs.getBool("NIGHT_MODE");
    }

    /**
     * Saves state, stops the worker and service, then notifies the server and exits. With an
     * active order (id 1 or more) while authorized, the driver must confirm first. The bus is
     * unregistered only once the exit goes ahead.
     */
    public void tryExit() {
        // если есть активный заказ и водитель в сети
        if ((OrderManager.getInstance().getCurrentOrderId() >= 1) && SeDiDriverClient.IsFullAuthorized) {

            // Cancelling this dialog leaves everything running; OK runs the same release and
            // server logout as the branch without an order.
            MessageBox.show(getResources().getString(R.string.msg_ExitMessageOnCurrentOrder),
                    getResources().getString(R.string.Information),
                    new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            releaseBeforeExit();
                            // Success and failure both lead to exit, so a failed or timed-out
                            // server logout never blocks closing.
                            sendExitCommandOnServer(result -> exit(), e -> exit());
                        }
                    },
                    true);
        } else {
            // без активного заказа
            releaseBeforeExit();
            sendExitCommandOnServer(result -> exit(), e -> exit());
        }
    }

    /**
     * The bus is unregistered first so the activity stops receiving events before state is saved
     * and services stop.
     */
    private void releaseBeforeExit() {
        SediBus.getInstance().unregister(this);

        SoundManager.Companion.getInstance(this).release();

        AppDataSaveHelper.Save();
        TaximeterService2.Save();

        // Removes the background GPS worker so it does not keep reporting after exit.
        WorkManager.getInstance().cancelAllWorkByTag(KEY_TAG_GPS_WORKER);

        // Stops the service started in onCreate.
        stopService(new Intent(this, IncomingBroadcastReceiver.class));
    }

    /**
     * Stops location updates, then finish cancels notifications and the GPS timer and disconnects
     * the socket, then System.exit(0) ends the whole process, so static fields such as Instance
     * and IsFullAuthorized do not carry over.
     */
    private void exit() {
        LocationService.me().stopMonitoring();

        finish();

        System.exit(0);
    }

    /**
     * Logs the driver out on the server behind a progress dialog, then hands control to the given
     * listeners on success or failure.
     */
    private void sendExitCommandOnServer(IOnSuccessListener successListener, IOnFailureListener onFailureListener) {
        new AsyncJob.Builder<Void>()
                .withProgress(this, R.string.exit_process_message)
                .doWork(() -> {
                    // очищаем данные сессии для авторизации на сервере
                    Prefs.setValue("SESSION_DATA", "");

                    // The logout runs on its own single thread and get waits at most 6 seconds; a
                    // timeout throws out of doWork, so the failure listener runs instead of the
                    // success one.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    try {
                        executor.submit(() -> {
                            // Errors from Exit are printed and swallowed inside the task, so only
                            // a timeout or an interruption reaches the job as a failure.
                            try {
                                // Only an authorized driver has a server session to end.
                                if (IsFullAuthorized) {
                                    ServerProxy.GetInstance().Exit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).get(6L, TimeUnit.SECONDS);
                    } finally {
                        // shutdown stops the executor taking new tasks but does not interrupt a
                        // logout still running after the timeout.
                        executor.shutdown();
                    }
                    return null;
                })
                .onSuccess(successListener)
                .onFailure(onFailureListener)
                .buildAndExecuteUseExecutor();
    }

    /**
     * Reached through exit as well as through normal activity finishing; cleanup errors are shown
     * as error 191 but never stop the activity from finishing.
     */
    @Override
    public void finish() {
        try {
            NotificationHelper.getInstance().cancelAllNotification();
            sendGPS.cancel();
        } catch (Exception e) {
            ToastHelper.showError(191, e);
        }

        try {
            // The try-finally makes super.finish run even when disconnecting throws.
            SocketManager.GetInstance().Disconnect();
        } finally {
            super.finish();
        }
    }

    public boolean isServerConnected() {
        return SocketManager.GetInstance().IsConnected();
    }

    public boolean GetIsCallNow() {
        try {
            // Reads the static call flag kept by IncomingBroadcastReceiver; any failure counts as
            // no call.
            return IncomingBroadcastReceiver.isCallNow;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isGPSConnected() {
        // False when the location service has not been created yet.
        boolean result = LocationService.me() == null ? false : LocationService.me().isGpsEnabled();
        return result;
    }

    /**
     * Disconnects on a background thread so socket teardown does not block the caller.
     */
    public void closeConnection() {
        if (serverConnection != null)
            AsyncAction.run(new IFunc<Object>() {
                @Override
                public Object Func() throws Exception {
                    serverConnection.Disconnect();
                    return null;
                }
            });
    }

    /**
     * The message id is ignored; the logs are cleared and the localized wait text is logged and
     * toasted.
     */
    public void informClear(int messageId) {
        InformationLogger.getInstance().cleanLogs();
        informMessage(getResources().getString(R.string.Wait));
    }

    /**
     * Does nothing while the SMS dialog is on screen; otherwise a fresh dialog replaces the old
     * reference, and a failure shows the contact-vendor message with details.
     */
    public void showSmsAuthDialog() {
        try {
            if (mSmsAuthorizationDialog != null && mSmsAuthorizationDialog.isShowing())
                return;

            mSmsAuthorizationDialog = new SmsAuthorizationDialog(this);
            mSmsAuthorizationDialog.Show();
        } catch (Exception ex) {
            showContactVendorMessage(ex);
        }
    }

    /**
     * Every message goes to the information log, but only non-empty ones are also toasted; a null
     * message throws inside the try and shows error 196.
     */
    public void informMessage(String message) {
        try {
            InformationLogger.getInstance().addLogMessage(message);
            if (message.length() > 0)
                ToastHelper.showShort(message);
        } catch (Exception e) {
            ToastHelper.ShowError(196, e.getMessage());
        }
    }

    /**
     * The car list is stored whether or not onTop is set.
     */
    public void onCarsReceived(Vector<ShortCarInfo> carList, boolean onTop) {
        try {
            driverCars = carList;

            if (!onTop)
                return;
        } catch (Exception e) {
            ToastHelper.ShowError(201, e.getMessage());
        }
    }

    @Override
    public void onCommandReceived(String command, String[] args, byte[] data) {
        try {
            // Any command, even an empty one, counts as server activity and resets the network
            // timeouts.
            NetworkStateObserver.ResetTimeouts();

            if (command == null || command.length() == 0)
                return;

            // Only the bill issue command is handled here; other command names are ignored.
            if (command.equalsIgnoreCase("IssueQiwiBill")) {
                onQiwiBillAnswerReceived(args);
                return;
            }

        } catch (Exception ex) {
        }

    }

    @Subscribe
    public void OnMessageReceivedNew(SendMessageEvent event) {
        NetworkStateObserver.ResetTimeouts();
        try {
            onMessageReceived(event.getMessage().GetMessageId(), event.getMessage().GetMessageText(), event.getMessage().getContact().GetName(),
                    String.valueOf(event.getMessage().getContact().GetId()), event.getMessage().getDriverMessageType());
        } catch (ParseException e) {
            ToastHelper.showError(202, e);
        }
    }

    /**
     * Reads the server's answer from the first argument, case-insensitively: "true" means the bill
     * was issued, "phone" means a wrong phone number and anything else a failure; missing
     * arguments show nothing.
     */
    private void onQiwiBillAnswerReceived(String[] args) {
        try {

            if ((args == null) || (args.length == 0))
                return;

            if (args[0].equalsIgnoreCase("true")) {
                ToastHelper.showLong(getString(R.string.QiwiBillSuccessful));
            } else if (args[0].equalsIgnoreCase("phone")) {
                ToastHelper.showLong(getString(R.string.QiwiBillWrongPhone));
            } else {
                ToastHelper.showLong(getString(R.string.QiwiBillFailed));
            }
        } catch (Exception ex) {
            ToastHelper.ShowError(220, ex.getMessage());
        }
    }

    /**
     * Asks the server for the bourse order with the flag false; only an error is shown here, and
     * the context argument is not used.
     */
    @Override
    public void takeBourseOrder(final Context context, final int orderId) {
        try {
            ProgressDialogHelper.show(this, R.string.SendQuery);

            ServerProxy.GetInstance().TakeBourseOrder(orderId, false, (error, result) -> {
                ProgressDialogHelper.hide();

                if (error != null) {
                    AlertMessage.show(SeDiDriverClient.this, error.getMessage());
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(257, e.getMessage());
        }
    }

    /**
     * Sends an offer of offerCost in the given unit for the order's auction id and external order
     * type; an error goes through ErrorMessageHelper and a result becomes an auction notification.
     */
    public void makeAuctionOffer(BourseOrderInfo order, double offerCost, AuctionUnit unit) {
        try {
            ProgressDialogHelper.show(this, getString(R.string.SendQuery), true);

            ServerProxy.GetInstance().MakeAuctionOfferNew(
                    order.GetAuctionID(),
                    offerCost,
                    unit,
                    order.GetExternalOrderType(),
                    new IRemoteCallback<AuctionOfferResult>() {
                        @Override
                        public void Callback(Exception error,
                                             AuctionOfferResult offerResult)
                                throws Exception {
                            ProgressDialogHelper.hide();

                            if (error != null) {
                                ErrorMessageHelper.ShowMessage(error);
                                return;
                            }

                            NotificationHelper.getInstance().notifyAuctionResult(offerResult);
                        }
                    });
        } catch (Exception e) {
            ToastHelper.ShowError(200, e.getMessage());
        }
    }

    /**
     * Confirms the order with a second argument of 0 and hands the result to handleOrderResult;
     * errors inside the callback show 258 and failures while sending show 259.
     */
    @Override
    public void takeGeneralOrder(final int orderId) {
        try {
            ProgressDialogHelper.show(this, getString(R.string.SendQuery));

            ServerProxy.GetInstance().ConfirmOrder(orderId, 0, (error, result) -> {
                ProgressDialogHelper.hide();

                try {
                    if (error != null) {
                        MessageBox.show(error.getMessage(), null);
                        return;
                    }

                    handleOrderResult(result);
                } catch (Exception e) {
                    ToastHelper.showError(258, e);
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(259, e.getMessage());
        }
    }

    /**
     * The returned order is added first so SetDriverState can find it by id, then the server's
     * current order id and status are applied.
     */
    public void handleOrderResult(OrderConfirmationResultInfo result) {

        if (result.OrderInfo != null)
            OrderManager.getInstance().addOrder(this, result.OrderInfo, null, null);

        SetDriverState(result.CurrentOrderId, result.NewStatus);

        String message;

        if (result.Result == OrderConfirmationResult.Ok) {
            SharedPreferences settings = getSharedPreferences("KEY_BONUS_USER_CHOISED", MODE_PRIVATE);
            settings.edit().putBoolean("KEY_BONUS_USER_CHOISED", BonusToOrder);
        }

        // A failed confirmation shows the server's description, or "Error (NAME)" built from the
        // result enum name when the description is empty.
        if (result.Result != OrderConfirmationResult.Ok) {

            message = TextUtils.isEmpty(result.OrderDescription) ?
                    String.format("%s (%s)", getString(R.string.Error), result.Result.name()) :
                    result.OrderDescription;

            AlertMessage.show(this, message);
        }
    }

    /**
     * Confirms by external id; only an Ok result removes the entry from the bourse list, and
     * orderId names that entry.
     */
    public void takeExternalOrder(final int orderId, String externalId) {
        ProgressDialogHelper.show(this);

        ServerProxy.GetInstance().ConfirmExternalOrderNew(externalId, 0, (error, result) -> {
            ProgressDialogHelper.hide();

            if (error != null) {
                MessageBox.show(error.getMessage(), null);
                return;
            }

            if (result.Result == OrderConfirmationResult.Ok) {
                BourseManager.getInstance().removeOrder(orderId, true);
            }
        });
    }

    /**
     * The order leaves the local list only when the server returns true; an error leaves it in
     * place.
     */
    @Override
    public void refuseGeneralOrder(final int orderId) {
        try {
            ServerProxy.GetInstance().RefuseOrderOffer(orderId, (error, result) -> {
                if (error != null) {
                    ErrorMessageHelper.ShowMessage(error);
                    return;
                }

                if (result)
                    OrderManager.getInstance().removeOrder(SeDiDriverClient.this, orderId);
            });
        } catch (Exception e) {
            ToastHelper.ShowError(230, e.getMessage());
        }
    }

    /**
     * The alert, a 1.5 second vibration and a long toast shaped like "Order #123 is not yours."
     * followed by the server text, is posted to the UI thread, while removal from the order list
     * and the bourse list runs on the calling thread.
     */
    public void orderIsNotYoursReceived(int client, String message) {
        try {
            Instance.runOnUiThread(() -> {
                String mess = getResources().getString(R.string.Order) + " #" + client + " "
                        + getResources().getString(R.string.IsNotYours) + ".\n" + message;

                doVibration(1500);
                ToastHelper.showLong(mess);
            });

            OrderManager.getInstance().removeOrder(SeDiDriverClient.this, client);
            BourseManager.getInstance().removeOrder(client, false);
        } catch (Exception ex) {
            ToastHelper.ShowError(224, ex.getMessage());
        }
    }

    /**
     * With a new order, it is added with the server message and status; without one,
     * ShowOrderMessage removes the old order and shows the message. Either way the driver state
     * then moves to newOrderId.
     */
    public void transferOrderWithoutOffering(MobileOrderInfo newOrder, int oldOrderId, int newOrderId, ClientStatus status, String message) throws Exception {
        try {
            if (newOrder != null)
                OrderManager.getInstance().addOrder(SeDiDriverClient.this, newOrder, message, status);
            else
                ShowOrderMessage(message, oldOrderId, newOrder);

            SetDriverState(newOrderId, status);

        } catch (Exception e) {
            ToastHelper.ShowError(260, e.toString());
        }
    }

    /**
     * The knock sound plays only when there is no replacement order, and the order is removed at
     * once, before the driver reads the message.
     */
    public void ShowOrderMessage(final String message, final int orderId, final MobileOrderInfo newOrder) {
        try {
            if (newOrder == null)
                MediaHelper.GetInstance().playMedia(R.raw.sound_knock);

            OrderManager.getInstance().removeOrder(SeDiDriverClient.this, orderId);

            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    MessageBox.show(message, null, new UserChoiseListener() {
                                @Override
                                public void OnOkClick() {
                                    // Confirming stops the sound and, while connected, sends a
                                    // cancel for the removed order id.
                                    super.OnOkClick();
                                    try {
                                        MediaHelper.GetInstance().stopMedia();

                                        if (isServerConnected())
                                            serverConnection.sendDataCancel(orderId);
                                    } catch (Exception e) {
                                        ToastHelper.showError(248, e);
                                    }
                                }
                            }, false);
                }
            });
        } catch (Exception e) {
            ToastHelper.showError(249, e);
        }
    }

    /**
     * The contact id arrives as a string and is parsed to int; the contact is added if new before
     * it is looked up.
     */
    private void onMessageReceived(int messageId, String text, String contactName, String id, DriverMessageType type) throws ParseException {

        ContactManager.GetInstance().AddContact(Integer.parseInt(id), contactName);
        Contact contact = ContactManager.GetInstance().GetContactById(Integer.parseInt(id));
        MessageInfo info = new MessageInfo(messageId, text, DateTime.now(), true, MessageStatus.Received, type);

        // Link messages are not stored in the chat history.
        if (type != DriverMessageType.LinkTopMost) {
            contact.AddMessage(info);
        }

        try {
            // While connected, the server gets a Received status for the message id.
            if (isServerConnected())
                serverConnection.sendDataMessageStatus(Integer.toString(messageId), MessageStatus.Received.toString());

            if (MainViewManager.GetInstance().isContactPage() && type != DriverMessageType.LinkTopMost) {
                PageType prevPage = PageType.ContactPage;
                MainViewManager.GetInstance().ShowPage(prevPage);
            }
        } catch (Exception e) {
            ToastHelper.showError(222, e);
        }

        try {
            // Plain and top-most messages raise a notification; link messages do not.
            if (type != DriverMessageType.LinkTopMost)
                NotificationHelper.getInstance().messageNotification(text);

            // A link message opens the browser activity with its text as the address and ends
            // processing here.
            if (type == DriverMessageType.LinkTopMost) {
                if (Application.getInstance() != null) {
                    Application.getInstance().startActivity(BrowserActivity.getIntent(Application.getInstance(), text));
                }

                return;
            }

            // A top-most message also shows a notification and a dialog titled with the app name,
            // and confirming the dialog opens the text in the browser activity.
            if (type == DriverMessageType.MessageTopMost) {
                NotificationHelper.getInstance().showTopMostNotification(text, Application.getInstance().getResources().getString(R.string.app_name));
                DialogManager.getInstance().showDialog(
                        text,
                        Application.getInstance().getResources().getString(R.string.app_name),
                        () -> Application.getInstance()
                                .startActivity(BrowserActivity.getIntent(Application.getInstance(), text)),
                        "OK",
                        null,
                        null,
                        false,
                        true
                );
            }

        } catch (Exception e) {
            ToastHelper.showError(223, e);
        }
    }

    @Subscribe
    public void onBalanceInfoReceived(BalanceUpdateEvent balanceUpdate) {

        // Null events are ignored; otherwise the balance is stored on the driver and the balance
        // view refreshed.
        if (balanceUpdate == null)
            return;

        Driver.me().setBalanceInfo(balanceUpdate);
        MainViewManager.GetInstance().updateBalance();
    }

    @Subscribe
    public void onRatingReceive(RatingUpdateEvent rating) {
        // Stores the new rating and refreshes its view.
        Driver.me().setRating(rating.getRaiting());
        MainViewManager.GetInstance().updateRatingView();
    }

    /**
     * The event is kept in sSendSMSEvent so dialog buttons and the delivery report can reach it
     * later. A saved default skips the dialog, and a call default wins when both defaults are set.
     */
    @Subscribe
    public void tryToReceiveMessageOrCalling(SendSMSEvent event) {
        sSendSMSEvent = event;
        if (Prefs.getBool("KEY_SMS_DEFAULT") || Prefs.getBool("KEY_CALL_DEFAULT")) {
            if (Prefs.getBool("KEY_CALL_DEFAULT"))
                callToUser(sSendSMSEvent);
            else if (Prefs.getBool("KEY_SMS_DEFAULT"))
                sendSMSToUser(sSendSMSEvent);
            return;
        }

        askDriverSMSorCalling(event);
    }

    /**
     * Asks whether to notify the customer by SMS or by call; ticking the box makes the chosen way
     * the default for later events.
     */
    private void askDriverSMSorCalling(SendSMSEvent event) {
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Nothing is reported once the pending event has been cleared.
                if (sSendSMSEvent == null) {
                    return;
                }
                // Otherwise cancelling the dialog reports the message as not sent, unless the
                // preference checked here is set.
                if (!Prefs.getBool("KEY_CALL_DEFAULT") && !Prefs.getBool("KEY_CALL_DEFAULT"))
                    SendDeliveryReport(sSendSMSEvent.getMessageID(), false);
            }
        };

        Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_save_user_choises, null);

                CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
                mCheckBox.setChecked(false);
                mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // KEY_SHOW_DIALOG stores the opposite of the box, so a ticked box saves
                        // false.
                        Prefs.setValue("KEY_SHOW_DIALOG", !isChecked);
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(Instance);
                builder.setView(view);

                builder.setOnCancelListener(onCancelListener);

                builder.setTitle(R.string.information_for_driver);
                builder.setIcon(R.drawable.driverstatuswaiting);

                // Message and icon depend on the event type: accepted-order types get the
                // on-the-way text and the info icon, DriverNearCustomer gets the waiting text, and
                // other types keep the waiting icon with no message.
                if (sSendSMSEvent.getMessageType().equalsIgnoreCase("DriverAcceptedOrder") ||
                        sSendSMSEvent.getMessageType().equalsIgnoreCase("DriverAcceptedWebOrder")) {
                    builder.setMessage(R.string.report_in_way);
                    builder.setIcon(R.drawable.ic_info);
                }
                if (sSendSMSEvent.getMessageType().equalsIgnoreCase("DriverNearCustomer")) {
                    builder.setMessage(R.string.report_in_wait_customer);
                    builder.setIcon(R.drawable.driverstatuswaiting);
                }

                builder.setPositiveButton(getResources().getString(R.string.SMS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Defaults are exclusive: saving SMS clears the call default here, and the
                        // call button does the reverse.
                        if (mCheckBox.isChecked()) {
                            Prefs.setValue("KEY_SMS_DEFAULT", true);
                            Prefs.setValue("KEY_CALL_DEFAULT", false);
                        }

                        sendSMSToUser(sSendSMSEvent);
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.to_call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCheckBox.isChecked()) {
                            Prefs.setValue("KEY_CALL_DEFAULT", true);
                            Prefs.setValue("KEY_SMS_DEFAULT", false);
                        }

                        callToUser(sSendSMSEvent);
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * The dialer is started on the UI thread whatever thread the request came from.
     */
    private void callToUser(SendSMSEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhoneDialer.GetInstance().callToNumber(Instance, false, event);
            }
        });
    }

    /**
     * The SMS sender is started on the UI thread in the same way as callToUser.
     */
    private void sendSMSToUser(SendSMSEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SmsDialer.GetInstance().sendSMS(Instance, event);
            }
        });
    }

    /**
     * The pending event is cleared first, so a later cancel of the same dialog reports nothing
     * more. The server is then told whether the message went out, and a true answer toasts success
     * on the UI thread.
     */
    public void SendDeliveryReport(int messageID, boolean wasSend) {

        sSendSMSEvent = null;

        SendSMSEvent sendSMSEvent = sSendSMSEvent;
        try {
            ServerProxy.GetInstance().SendDeliveryReport(messageID, wasSend, new IRemoteCallback<Boolean>() {
                @Override
                public void Callback(Exception error, Boolean last) throws Exception {
                    if (error != null) {
                        ErrorMessageHelper.ShowMessage(error);
                        return;
                    }

                    if (last) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SeDiDriverClient.this, R.string.SendMessageGood, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });
        } catch (Exception e) {

            ToastHelper.ShowError(230, e.getMessage());
        }
    }

    /**
     * Runs on the main thread. The list is stored, but the login UI opens only when onTop is set
     * and the driver is not yet authorized, and never over an open selection or SMS dialog.
     */
    public void onDriversReceived(Vector<ShortNameInfo> driverList, final boolean onTop) {
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    deviceDrivers = driverList;

                    if (!onTop || IsFullAuthorized)
                        return;

                    if (selectDriverForm == null)
                        selectDriverForm = new SelectDriverForm();

                    if (mSmsAuthorizationDialog == null)
                        mSmsAuthorizationDialog = new SmsAuthorizationDialog(SeDiDriverClient.this);

                    if (selectDriverForm.isShowing() || mSmsAuthorizationDialog.isShowing())
                        return;

                    // если пришел пустой список и нет диалога автризации по
                    // смс->покажем его
                    if (deviceDrivers.size() < 1 && (!mSmsAuthorizationDialog.isShowing())) {
                        // An empty driver list opens SMS authorization instead of the selection
                        // form.
                        showSmsAuthDialog();
                        return;
                    }

                    if (selectDriverForm.isShowing())
                        return;

                    selectDriverForm.setDrivers();
                    selectDriverForm.Show();
                } catch (Exception e) {
                    ToastHelper.ShowError(208, e.getMessage());
                }
            }
        });
    }

    /**
     * A missing vibrator service is skipped; other failures show error 183.
     */
    public void doVibration(int milliseconds) {
        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(milliseconds);
            }
        } catch (Exception e) {
            ToastHelper.ShowError(183, e.getMessage());
        }
    }

    public void onServerConnected() {
        try {
            manualDisconnect = false;
            // Clearing the disconnect time means updateGpsConnImages no longer treats the driver
            // as long disconnected.
            sDisconnectTime = 0;

            AsyncAction.runInMainThread(() -> {
                if (connectionAnimation != null && connectionAnimation.isRunning())
                    connectionAnimation.stop();

                updateGpsConnImages();
            });

            // Only the first connection after start switches to the main layout, resets the
            // payment-system update time to 0 and checks for the settings wizard.
            if (isFirstConnect) {
                isFirstConnect = false;
                MainViewManager.GetInstance().SetCurrentLayout(R.layout.activity_main);

                Prefs.setValue("PAYMENT_SYSTEM_UPDATE_TIME", 0);

                int previousVersion = Prefs.getInt("EASY_SETTINGS_VERSION");
                int currentVersion = 1;
                // With a stored version of 0, 1 > 0 opens the wizard; once 1 or more is stored it
                // stays closed.
                if (currentVersion > previousVersion) {
                    //start wizard
                    Intent intent = NewFunctionSettingActivity.getIntent(SeDiDriverClient.this);
                    startActivity(intent);
                }
            }
        } catch (Resources.NotFoundException e) {
            ToastHelper.ShowError(221, e.getMessage());
        }
    }

    /**
     * Refreshes the connection and GPS icons; sendGPSTimer calls it on every tick, and the
     * connect, disconnect and error handlers call it too.
     */
    public void updateGpsConnImages() {

        connectionImage = (ImageView) findViewById(R.id.connectionStateImage);

        updateGpsIcon();

        AsyncAction.runInMainThread(() -> {
            // For example, a disconnect 25 seconds ago gives 25 > 20 and forces the real state,
            // while one 10 seconds ago does not.
            boolean isForceToDisconnectView = sDisconnectTime > 0 && Math.abs(Seconds.secondsBetween(new DateTime(sDisconnectTime), DateTime.now()).getSeconds()) > 20;
            // Before login or after a long disconnect, the icon follows the socket: the animation
            // while connecting, otherwise connected or disconnected.
            if (isForceToDisconnectView || !IsFullAuthorized) {
                if (m_isConnecting)
                    startConnectionAnimation(connectionImage);
                else {
                    if (connectionAnimation != null && connectionAnimation.isRunning())
                        connectionAnimation.stop();

                    if (SocketManager.GetInstance().IsConnected())
                        connectionImage.setImageResource(R.drawable.connected);
                    else
                        connectionImage.setImageResource(R.drawable.disconnected);
                }
            } else {
                // When logged in and not disconnected for more than 20 seconds, the icon stays
                // connected, so short drops do not change it.
                if (connectionImage != null) {
                    connectionImage.setImageResource(R.drawable.connected);
                }
            }
        });
    }

    /**
     * Runs on the UI thread, looking up the view and resetting its click listener on each call.
     * Three states: connected with a valid fix, connected with an invalid fix shown as bad, and
     * GPS off.
     */
    public void updateGpsIcon() {

        runOnUiThread(() -> {
            gpsIconView = (ImageView) findViewById(R.id.gpsStateImage);
            gpsIconView.setOnClickListener(v -> showGpsInfoDialog());

            if (isGPSConnected()) {
                gpsIconView.setImageResource(R.drawable.gpsconnected);

                if (!LocationService.me().getLocation().isValidLocation()) {
                    gpsIconView.setImageResource(R.drawable.gpsconnectionbad);
                }
            } else {
                gpsIconView.setImageResource(R.drawable.gpsdisconnected);
            }
        });
    }

    private void showGpsInfoDialog() {
        runOnUiThread(() -> {
            // A new location info dialog is built on each call.
            LocationInfoDialog dialogFragment = new LocationInfoDialog();
            dialogFragment.show(getSupportFragmentManager(), "");
        });
    }

    public void onServerDisconnected() {
        updateGpsConnImages();
    }

    /**
     * The new address and port are saved before asking, so they stay stored even if the driver
     * declines the restart.
     */
    public void ChangeConnectToAnotherServer(String address, int port) {
        Prefs.setValue("SERVER_ADDRESS", address);
        Prefs.setValue("SERVER_PORT", String.valueOf(port));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(getString(R.string.ServerChangeSettings), null, new UserChoiseListener() {
                            @Override
                            public void OnOkClick() {
                                super.OnOkClick();
                                RestartApplication();
                            }
                        },
                        false,
                        new int[]{R.string.Ok,
                                R.string.No});
            }
        });
    }

    /**
     * Schedules the main activity to launch 100 ms later through an alarm, then runs tryExit so
     * the process can end before the alarm fires. FLAG_CANCEL_CURRENT replaces any pending launch
     * with the same request code.
     */
    public void RestartApplication() {
        try {
            Intent mStartActivity = new Intent(getBaseContext(), SeDiDriverClient.class);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            this.tryExit();
        } catch (Exception e) {
            ToastHelper.showError(234, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is reapplied after the view manager reacts, since a configuration change can
        // bring back the system language.
        super.onConfigurationChanged(newConfig);

        MainViewManager.GetInstance().onConfigurationChanged();
        changeLocale();
    }

    /**
     * The check and the whole attempt run under Utils.CONNECT_SYNC, so concurrent callers make one
     * attempt at a time, and a caller that arrives while connected or connecting returns without
     * doing anything.
     */
    public void initConnection() throws InterruptedException {
        try {
            AsyncAction.run(() -> {
                synchronized (Utils.CONNECT_SYNC) {
                    if (m_isConnecting || SocketManager.GetInstance().IsConnected()) {
                        return null;
                    }

                    try {
                        // Set before the icons update so the connecting animation shows.
                        m_isConnecting = true;

                        updateGpsConnImages();

                        final String addressString = Prefs.getString("SERVER_ADDRESS");
                        SocketManager.GetInstance().Initialize(addressString);
                        SocketManager.GetInstance().Connect();
                    } finally {
                        m_isConnecting = false;
                        NetworkStateObserver.ResetTimeouts();
                    }
                    return null;
                }
            });
        } catch (NumberFormatException ex) {
            ToastHelper.ShowError(197, ex.getMessage());
        }
    }

    /**
     * Stops the animation and refreshes the icons on the main thread, then closes the connection
     * in the background.
     */
    public void onConnectionError() {
        try {
            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (connectionAnimation != null && connectionAnimation.isRunning())
                        connectionAnimation.stop();

                    updateGpsConnImages();
                }
            });

            closeConnection();
        } catch (Exception e) {
            ToastHelper.ShowError(203, e.getMessage());
        }
    }

    /**
     * The image drawable and background are cleared first so the animation is the only visible
     * drawable, and its reference is kept so other methods can stop it; a null image does nothing.
     */
    public void startConnectionAnimation(final ImageView image) {
        try {
            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (image != null) {
                        image.setImageDrawable(null);
                        image.setBackground(null);

                        image.setBackgroundResource(R.drawable.connection_animation);

                        connectionAnimation = (AnimationDrawable) image.getBackground();

                        connectionAnimation.start();
                    }
                }
            });
        } catch (Exception e) {
            ToastHelper.showError(254, e);
        }
    }

    /**
     * The toast always shows, while vibration, sound and icon refresh happen when sound is enabled
     * or no phone call is in progress.
     */
    public void alertNoConnection() {
        ToastHelper.show(R.string.NoConnect);

        if (Prefs.getBool("SOUND") || !GetIsCallNow()) {
            doVibration(1500);
            MediaHelper.GetInstance().playMedia(R.raw.notify);
            updateGpsConnImages();
        }
    }

    public void showStatusForm() {
        DriverStatusForm driverStatusForm = new DriverStatusForm(this);
        driverStatusForm.Show();
    }

    @Override
    public void sendGPSTimer() {
        // The icons refresh on every tick, even before login, and position work needs
        // authorization.
        updateGpsConnImages();

        if (!IsFullAuthorized)
            return;

        try {
            if (LocationService.me().isGpsEnabled()) {
                // Each tick also checks whether to offer taking the next order.
                ShowSetNextOrderStatus();

                MobileLocation location = LocationService.me().getLocation();

                // An invalid fix is still sent, marked Warning.
                GPSStatus gpsStatus = location.isValidLocation() ? GPSStatus.OK : GPSStatus.Warning;

                int bearing = 0;

                // Bearing comes from the track record and is 0 without a track sender.
                if (mGpsTrackSender != null) {
                    GpsTrackData trackData = new GpsTrackData(location, OrderManager.getInstance().getCurrentStatus(), OrderManager.getInstance().getCurrentOrderId());

                    mGpsTrackSender.write(trackData);

                    bearing = trackData.getBearing();
                }

                updateGpsData(location.getLatLong(), (int) location.getSpeed(), location.getTime(),
                        gpsStatus, location.getAccuracy(), bearing);
            } else {
                // With GPS off, an empty coordinate is sent as BadFix with zero speed, accuracy
                // and bearing, stamped with the current time.
                updateGpsData(new LatLong(), 0, DateTime.now().getMillis(), GPSStatus.BadFix, 0, 0);
            }
        } catch (Exception ex) {
            ToastHelper.showError(236, ex);
        }
    }

    /**
     * Skips unless logged in and 20 seconds have passed since the last send, so with the
     * one-second timer positions go out about every 20 seconds.
     */
    private void updateGpsData(LatLong location, int speed, long timestamp, GPSStatus gpsStatus, int accuracy, int bearing) {
        if (!IsFullAuthorized || !isLocationSendTimeNow())
            return;

        try {
            // The time is recorded before the call, so a failed send still waits the full
            // interval.
            mLastGpsSendTime = System.currentTimeMillis();
            ServerProxy.GetInstance().UpdateGpsData3(location, speed, timestamp, gpsStatus, accuracy, bearing);
        } catch (Exception e) {
            ToastHelper.showError(263, e);
        }
    }

    /**
     * Zero means nothing was sent yet and returns true; otherwise, with a last send at 100000 ms,
     * 115000 gives a gap of 15000 and false, and 120000 gives 20000 and true.
     */
    private boolean isLocationSendTimeNow() {
        long lastSendTime = mLastGpsSendTime;

        return lastSendTime == 0 || System.currentTimeMillis() -
                lastSendTime >= 20000L;
    }

    public ClientStatus getDriverStatus() {
        return OrderManager.getInstance().getCurrentStatus();
    }

    public ServerConnection getConnection() {
        return serverConnection;
    }

    public void showContactVendorMessage(Exception ex) {

        // " Details: text" is appended only when the exception and its message exist.
        String message = ex != null && ex.getMessage() != null
                ? String.format(" %s: %s", getResources().getString(R.string.Details), ex.getMessage())
                : "";
        message = String.format("%s%s", getResources().getString(R.string.msg_ContactVendors), message);
        MessageBox.show(message, R.string.Information);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When logged in, orders, bourse orders and auctions reload in the background.
        if (IsFullAuthorized) {
            AsyncAction.run(() -> {
                updateOrders(false);
                BourseManager.getInstance().fillBourseOrders(null);
                BourseManager.getInstance().fillAuctions();
                return null;
            });
        }

        OrdersOfferManager.Pulse();

        // A stored action runs once on this resume and is then dropped.
        if (sLastAction != null) {
            sLastAction.run();
            sLastAction = null;
        }

        checkGpsEnabled();
    }

    /**
     * Does nothing before login. A non-cancelable dialog offers location settings or exit, and the
     * guard keeps only one such dialog on screen.
     */
    private void checkGpsEnabled() {
        if (!IsFullAuthorized)
            return;

        runOnUiThread(() -> {
            if (!LocationService.me().checkEnabled("gps")) {
                if (mGpsFailedDialog == null || !mGpsFailedDialog.isShowing()) {
                    mGpsFailedDialog = new AlertDialog.Builder(this)
                            .setMessage(R.string.gps_necessary_message)
                            .setPositiveButton(R.string.GPSEnableCaption, (dialog, which) -> {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            })
                            .setNegativeButton(R.string.Exit, (dialog, which) -> {
                                tryExit();
                            })
                            .setCancelable(false)
                            .create();

                    mGpsFailedDialog.show();
                }
            }
        });
    }

    /**
     * The group id picks the action in onContextItemSelected and the item id carries the target
     * id.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderIcon(R.drawable.down);

        switch (v.getId()) {
            case R.id.btnShowDetail:
                BourseOrderInfo orderInfo = (BourseOrderInfo) v.getTag();
                if (orderInfo != null) {
                    menu.setHeaderTitle(getString(R.string.OrderNo) + orderInfo.getDisplayedOrderId());

                    int orderId;

                    // Auction entries pass their auction id instead of the order id, so groups 19,
                    // 22, 23 and 11 get whichever id the entry uses.
                    if (orderInfo.IsAuction())
                        orderId = orderInfo.GetAuctionID();
                    else
                        orderId = orderInfo.getOrderId();

                    menu.add(19, orderId, 0, getString(R.string.show_on_map).toUpperCase());
                    menu.add(22, orderId, 0, getString(R.string.full_route).toUpperCase());
                    menu.add(23, orderId, 0, getString(R.string.route_to_client).toUpperCase());
                    menu.add(11, orderId, 0, getString(R.string.HideFromList).toUpperCase());
                }
                break;
            case R.id.orderLayout:
                try {
                    menu.setHeaderTitle(R.string.Notifications);

                    MobileOrderInfo order = (MobileOrderInfo) v.getTag();
                    OrderLayoutContextMenuFabric.updateMenuItems(this, menu, order);
                } catch (Exception e) {
                    ToastHelper.ShowError(207, e.toString());
                }
                break;
            case R.id.contactLayout:
                menu.setHeaderTitle(getString(R.string.Contacts));
                Contact contact = (Contact) v.getTag();
                // Contact groups 14, 15 and 12 carry the contact id.
                menu.add(14, contact.GetId(), 0, getString(R.string.WriteMessage).toUpperCase());
                menu.add(15, contact.GetId(), 0, getString(R.string.ShowMessageHistory).toUpperCase());
                menu.add(12, contact.GetId(), 0, getString(R.string.RemoveContact).toUpperCase());
                break;
            case R.id.messageLayout:
                MessageInfo info = (MessageInfo) v.getTag();
                menu.setHeaderTitle(R.string.Messages);
                // Group 2 carries the message id; group 3 needs no id and uses 0.
                menu.add(2, info.GetMessageId(), 0, getString(R.string.remove_message).toUpperCase());
                menu.add(3, 0, 0, getString(R.string.RemoveAllMessages).toUpperCase());

                break;
        }
    }

    /**
     * Dispatches on the group id set when the menu was built; any failure shows error 204.
     * Returning false lets the system continue its normal menu handling.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        try {
            switch (item.getGroupId()) {
                case 2: {
                    // The message is removed locally and then on the server.
                    ContactManager.GetInstance().removeMessage(item.getItemId());
                    ContactManager.GetInstance().removeMessageOnServer(item.getItemId());

                    break;
                }
                case 3: {
                    MessageBox.show(getString(R.string.msg_AllMessageRemoveQuery), getString(R.string.Messages), new UserChoiseListener() {
                                @Override
                                public void OnOkClick() {
                                    Contact contact = ContactManager.GetInstance().GetSelectedContact();
                                    if (contact == null) {
                                        return;
                                    }

                                    // The server call uses -1 instead of a message id, then the
                                    // contact's local messages are cleared; with no selected
                                    // contact nothing happens.
                                    ContactManager.GetInstance().removeMessageOnServer(-1);
                                    contact.ClearMessages();
                                }
                            },
                            true);
                }
                break;

                case 5: {
                    PhoneDialer.GetInstance().callToOrderCustomer(this, item.getItemId());
                    break;
                }
                case 6: {
                    // Cancelling with a fine runs off the UI thread.
                    AsyncAction.run(() -> {
                        OrderManager.getInstance().cancelOrderWithFine(SeDiDriverClient.this, item.getItemId());
                        return null;
                    });

                    break;
                }
                case 10: {
                    PhoneDialer.GetInstance().callToOrderDispatcher(this, item.getItemId());
                    break;
                }
                case 11: {
                    BourseManager.getInstance().setVisibilityOrderById(item.getItemId(), false);
                    break;
                }
                case 12:
                    MessageBox.show(getString(R.string.msg_ContactRemoveQuery), getString(R.string.Contacts), new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            ContactManager.GetInstance().RemoveContact(item.getItemId());
                        }
                    }, true);
                    break;
                case 14:
                // Writing and history both open the message page of the contact when it exists.
                case 15:
                    Contact contact = ContactManager.GetInstance().GetContactById(item.getItemId());
                    if (contact != null)
                        MainViewManager.GetInstance().ShowMessagePage(contact);
                    break;
                case 17: {
                    OrderManager orderManager = OrderManager.getInstance();
                    MobileOrderInfo orderInfo = orderManager.getOrderById(item.getItemId());

                    // Navigation uses the live status only for the current order.
                    ClientStatus currentStatus = ClientStatus.Free; // для
                    // плановых
                    // заказов

                    if (orderManager.getCurrentOrderId() == orderInfo.getOrderId())
                        currentStatus = orderManager.getCurrentStatus();

                    MapManager.getInstance().runNavigation(SeDiDriverClient.this, currentStatus, orderInfo.GetRoute());
                }
                break;
                case 19: {
                    MapManager.getInstance().showOnMap(SeDiDriverClient.this, item.getItemId());
                }
                break;
                case 20: {
                    PhoneDialer.GetInstance().callToDriverDispatcher(this, item.getItemId());
                }
                break;
                case 21: {
                    startActivity(new Intent(getBaseContext(), PlateScreenMainActivity.class));
                }
                break;
                case 22: {
                    // A bourse order missing from the list shows OrderNotFound instead of
                    // navigating.
                    BourseOrderInfo bourseOrderInfo = BourseManager.getInstance().getOrderById(item.getItemId());
                    if (bourseOrderInfo == null) {
                        AlertMessage.show(this, R.string.OrderNotFound);
                        break;
                    }

                    // The full route runs through all geopoints of the bourse order.
                    MapManager.getInstance().runNavigation(this, ClientStatus.Free, bourseOrderInfo.getGeopoints());
                }
                break;
                case 23: {
                    BourseOrderInfo bourseOrderInfo = BourseManager.getInstance().getOrderById(item.getItemId());
                    if (bourseOrderInfo == null) {
                        AlertMessage.show(this, R.string.OrderNotFound);
                        break;
                    }

                    LatLong[] geopoints = bourseOrderInfo.getGeopoints();

                    // The route to the client goes to the first geopoint only, and nothing happens
                    // without points.
                    if (geopoints.length > 0)
                        MapManager.getInstance().runNavigation(this, ClientStatus.Free, geopoints[0]);
                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            ToastHelper.showError(204, e);
        }

        return false;
    }

    /**
     * Wraps the text as an outgoing chat message with id -1 and status Read.
     */
    public void sendMessage(MessageReceiver receiver, String messageText) {
        try {
            MessageInfo myMessage = new MessageInfo(-1,
                    messageText, DateTime.now(),
                    false, MessageStatus.Read, DriverMessageType.Chat);

            sendMessage(myMessage, receiver);

            PageType prevPage = PageType.ContactPage;
            if (MainViewManager.GetInstance().isContactPage())
                MainViewManager.GetInstance().ShowPage(prevPage);
        } catch (Exception e) {
            ToastHelper.showError(238, e);
        }
    }

    /**
     * The message is stored locally even offline and reaches the server only while connected; a
     * receiver id that does not parse as int shows error 237.
     */
    public void sendMessage(MessageInfo message, MessageReceiver receiver) {
        try {
            int contactId = Integer.parseInt(receiver.getReceiverId());

            ContactManager.GetInstance().AddContact(contactId, receiver.getReceiverName());
            Contact contact = ContactManager.GetInstance().GetContactById(contactId);

            contact.AddMessage(message);

            if (isServerConnected())
                serverConnection.sendMessage(contactId, message.GetMessageText());

            PageType prevPage = PageType.ContactPage;
            if (MainViewManager.GetInstance().isContactPage())
                MainViewManager.GetInstance().ShowPage(prevPage);
        } catch (Exception e) {
            ToastHelper.showError(237, e);
        }
    }

    /**
     * Replays postponed changes in the order they were added, then reloads orders and empties the
     * list.
     */
    public void InitDeferredOrder() {
        if (deferredOrders.isEmpty()) return;

        for (DiferredOrder order : deferredOrders) {
            SetDriverState(order.getOrderId(), order.getClientStatus());
        }

        updateOrders(false);
        deferredOrders.clear();
    }

    /**
     * Applies a new order id and status locally. The rules below are checked in order and several
     * of them end the call early, so only the last part stores the status.
     */
    public void SetDriverState(int orderId, ClientStatus status) {
        try {
            // A positive order id paired with Free is dropped.
            if (orderId > 0 && status == ClientStatus.Free)
                return;

            int prevOrderId = OrderManager.getInstance().getCurrentOrderId();

            // Switching between two different real orders only updates the id and status, skipping
            // the taximeter and the prompts.
            if (orderId > 0 && prevOrderId > 0 && orderId != prevOrderId) {
                OrderManager.getInstance().setCurrentOrderId(orderId);
                OrderManager.getInstance().setClientStatus(status);
                return;
            }

            // A status earlier than the taximeter's for the same order is not applied; the
            // taximeter's status is re-sent through SetOrderStatus instead.
            if (TaximeterService2.IsWorked() && TaximeterService2.getCurrentStatus() != null) {
                if (orderId == TaximeterService2.getOrderId() && status != ClientStatus.Free
                        && ClientStatus.before(status, TaximeterService2.getCurrentStatus())) {
                    SetOrderStatus(TaximeterService2.getCurrentStatus(), false);
                    return;
                }
            }

            // For InWay under a running, manually started taximeter, the driver picks starting
            // now, which resets the taximeter and reapplies the change, or after the current trip,
            // which defers it.
            if (TaximeterService2.IsManualStart() && TaximeterService2.IsWorked()
                    && !isShowTaximeterResetQuery && status == ClientStatus.InWay) {
                final int newOrderId = orderId;
                final ClientStatus newStatus = status;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageBox.show(getString(R.string.StartTaximeterNowQuestion), null, new UserChoiseListener() {
                                    @Override
                                    public void OnOkClick() {
                                        TaximeterService2.Reset();
                                        SetDriverState(newOrderId, newStatus);
                                        super.OnOkClick();
                                    }

                                    @Override
                                    public void onCancelClick() {
                                        super.onCancelClick();
                                        AddToDeferredOrder(newOrderId, newStatus);
                                    }
                                },
                                true,
                                new int[]{R.string.Now, R.string.AfterCurrent});
                    }
                });

                return;
            }

            // Once a deferral exists, later InWay changes are deferred without asking.
            if (TaximeterService2.IsManualStart() && TaximeterService2.IsWorked()
                    && isShowTaximeterResetQuery && status == ClientStatus.InWay) {
                AddToDeferredOrder(orderId, status);
                return;
            }

            // Alarm and alarm cancel are ignored while there is no current order.
            if ((status == ClientStatus.Alarm || status == ClientStatus.CancelAlarm)
                    && OrderManager.getInstance().getCurrentOrderId() == -1) {
                return;
            }

            // Compared before the new status is stored, so the near-customer prompt fires only on
            // a real change.
            boolean newOrderAttention = OrderManager.getInstance()
                    .getCurrentStatus() != status;

            // Having no order resets an automatically started taximeter, while a manually started
            // one keeps running.
            if (orderId == -1 && !TaximeterService2.IsManualStart())
                TaximeterService2.Reset();

            if (orderId != -1) {
                MobileOrderInfo order = OrderManager.getInstance().getOrderById(orderId);

                if (order != null) {
                    OrderManager.getInstance().setCurrentOrderId(orderId);

                    // Autostart happens only when enabled for the order, not already running, and
                    // getNotifyDriverOfOrderAssigned is false.
                    if (order.getControlTaximeter().isAutostartTaximeter()
                            && !TaximeterService2.IsWorked()
                            && !order.getNotifyDriverOfOrderAssigned()) {
                        try {
                            TaximeterService2.Start(false, orderId);
                        } catch (Exception e) {
                            ToastHelper.showShort(e.getMessage());
                        }
                    }

                    MainViewManager.GetInstance().OnTaximeterCostChanged();
                }
            } else {
                MainViewManager.GetInstance().OnTaximeterCostChanged();
            }

            // On arriving near the customer a notification sound plays, and a Yes answer moves the
            // order to DriverWaitCustomer through SetOrderStatus.
            if (status == ClientStatus.NearCustomer && newOrderAttention) {
                AsyncAction.runInMainThread(() -> {

                    Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    if (ringtone != null)
                        ringtone.play();

                    MessageBox.show(
                            getString(R.string.WaitCustomerQuery),
                            "",
                            new UserChoiseListener() {
                                @Override
                                public void OnOkClick() {
                                    super.OnOkClick();
                                    SetOrderStatus(ClientStatus.DriverWaitCustomer, true);
                                }
                            },
                            true, new int[]{R.string.Yes, R.string.No});
                });
            }

            // Stored only after every early return above has been passed.
            OrderManager.getInstance().setCurrentOrderId(orderId);
            OrderManager.getInstance().setClientStatus(status);

            // A new periodic request with this order id, the status priority and a fixed timeout
            // of 20 is kept in mPeriodicWorkRequest.
            Data myData = new Data.Builder().
                    putInt("KEY_ORDER_ID", orderId).
                    putInt("KEY_CLIENT_STATUS", status.getPriory())
                    .putInt("KEY_GPS_TIMEOUT", 20).build();

            mPeriodicWorkRequest = new PeriodicWorkRequest.Builder(BackgroundGPSDriverWorker.class, 1, TimeUnit.SECONDS).
                    setInputData(myData).addTag(KEY_TAG_GPS_WORKER).build();

            // Becoming free lets the offers manager show or hide pending offers.
            if (status == ClientStatus.Free) {
                OrdersOfferManager.ShowHideOffer();
            }
        } catch (Exception e) {
            // Errors are only logged, so a failed update leaves whatever state was already set.
            LogUtil.log(2, e.getMessage());
            e.printStackTrace();
        }
    }

    private void AddToDeferredOrder(final int orderId, final ClientStatus status) {
        DiferredOrder newOrder = new DiferredOrder(orderId, status);

        // skip an order that is already deferred with the same status
        if (deferredOrders.Contains(new IWhere<DiferredOrder>() {
            @Override
            public boolean Condition(DiferredOrder item) {
                return item.getOrderId() == newOrder.getOrderId()
                        && item.getClientStatus() == newOrder.getClientStatus();
            }
        })) return;

        // Setting the flag makes SetDriverState defer further InWay changes without asking.
        deferredOrders.add(newOrder);
        isShowTaximeterResetQuery = true;
    }

    /**
     * The local status changes only when the server accepts it, and a failure shows its message in
     * an alert on the given context.
     */
    public void SetDriverStatusFromUser(final Context context, final ClientStatus status, final IOnSuccessListener<Boolean> onSuccess) {
        new AsyncJob.Builder<Boolean>()
                .withProgress(context, R.string.ChangeStatus)
                .doWork(() -> {
                    Boolean response = ServerProxy.GetInstance().SendStatus(status);

                    if (response) {
                        OrderManager.getInstance().setClientStatus(status);
                    }

                    return response;
                })
                .onSuccess(onSuccess)
                .onFailure(e -> {
                    AlertMessage.show(context, e.getMessage());
                }).buildAndExecute();
    }

    /**
     * Runs on each GPS tick while GPS is on and an order is current.
     */
    public void ShowSetNextOrderStatus() {
        try {
            if (OrderManager.getInstance().getCurrentOrderId() < 1 || !LocationService.me().isGpsEnabled() || m_nextOrderDialogShow) {
                return;
            }

            final MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
            if (order == null) {
                return;
            }

            // For a working order with 3 route points and the driver 0.8 km from the last one, 0.8
            // <= 1.0 opens the prompt; every answer sets the search flag, so the same order is not
            // asked again.
            if (order.GetRoute().length > 1 && !order.GetSearchNextOrderFlag() && OrderManager.getInstance().getCurrentStatus() == ClientStatus.Work) {
                LatLong destination = order.GetRoute()[order.GetRoute().length - 1];

                LatLong curLoc = LocationService.me().getLocation().getLatLong();
                double distance = GeoTools.calculateDistance(curLoc, destination, Units.Kilometers);

                if (distance <= 1.0) {
                    m_nextOrderDialogShow = true;
                    MessageBox.show(
                            getString(R.string.TakeOrderAfterCurrent),
                            null,
                            new UserChoiseListener() {
                                @Override
                                public void OnOkClick() {
                                    // Yes asks the server for the WaitNextOrder status.
                                    SetDriverStatusFromUser(SeDiDriverClient.this, ClientStatus.WaitNextOrder, null);
                                    order.SetSearchNextOrderFlag(true);
                                    m_nextOrderDialogShow = false;
                                    super.OnOkClick();
                                }

                                @Override
                                public void OnCancelButtonClick() {
                                    order.SetSearchNextOrderFlag(true);
                                    m_nextOrderDialogShow = false;
                                    super.OnCancelButtonClick();
                                }

                                @Override
                                public void onCancelClick() {
                                    order.SetSearchNextOrderFlag(true);
                                    m_nextOrderDialogShow = false;
                                    super.onCancelClick();
                                }
                            },
                            true,
                            new int[]{R.string.Yes, R.string.No});
                }
            }
        } catch (Exception e) {
            ToastHelper.showError(252, e);
        }
    }

    /**
     * Applies whatever order id and status the server returns after cancelling the alarm.
     */
    public void CancelAlarm() {
        ProgressDialogHelper.show(this, R.string.ChangeStatus);

        ServerProxy.GetInstance().CancelAlarm(new IRemoteCallback<ClientStatusResult>() {
            @Override
            public void Callback(Exception error, ClientStatusResult result) {
                ProgressDialogHelper.hide();

                if (error != null) {
                    ErrorMessageHelper.ShowMessage(error);
                    return;
                }

                SetDriverState(result.OrderId, result.ClientStatus);
            }
        });
    }

    /**
     * Maps a driver status to an order status, updates the taximeter and local state, then reports
     * to the server; only a successful report calls SetDriverState.
     */
    public void SetOrderStatus(ClientStatus status, boolean onTop) {
        try {
            LogUtil.log(1, "Set driver status: %s", status.name());

            final int orderId = OrderManager.getInstance().getCurrentOrderId();
            MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();

            // Without a current order an error shows and orders reload with a progress dialog.
            if (orderId == -1) {
                MessageBox.show(getString(R.string.missing_active_order), R.string.Error);
                updateOrders(true);
                return;
            }

            final OrderStatus orderStatus;
            OrderStatus orderStatus_ = OrderStatus.Unknown;
            // NearCustomer and DriverWaitCustomer keep their names, Work becomes Execute and
            // DoneNoClient stays the same; anything else remains Unknown and is never sent.
            if (status == ClientStatus.NearCustomer)
                orderStatus_ = OrderStatus.NearCustomer;
            if (status == ClientStatus.DriverWaitCustomer)
                orderStatus_ = OrderStatus.DriverWaitCustomer;
            if (status == ClientStatus.Work) {
                orderStatus_ = OrderStatus.Execute;

                // Starting work on an order already executing does nothing.
                if (order != null && order.getStatus() == orderStatus_)
                    return;

                // Starting work plays the greeting and, when SHOW_TAXIMETER_ON_START is set, opens
                // the taximeter form.
                MediaHelper.GetInstance().playHiByeMessage(true);

                if (Prefs.getBool("SHOW_TAXIMETER_ON_START"))
                    MainViewManager.GetInstance().showTaximeterForm();
            }

            if (status == ClientStatus.NearCustomer || status == ClientStatus.DriverWaitCustomer || status == ClientStatus.Work) {
                // An order missing from the local list triggers a silent reload instead of
                // taximeter work.
                if (order == null)
                    updateOrders(false);
                else {
                    // Autostart follows the same three conditions as in SetDriverState; otherwise
                    // the taximeter and the client status take the new status directly.
                    if (order.getControlTaximeter().isAutostartTaximeter() && !TaximeterService2.IsWorked() && !order.getNotifyDriverOfOrderAssigned()) {
                        try {
                            TaximeterService2.Start(false, orderId);
                        } catch (Exception e) {
                            ToastHelper.showShort(e.getMessage());
                        }
                    } else {
                        TaximeterService2.setCurrentStatus(status, orderId);
                        OrderManager.getInstance().setClientStatus(status);
                    }

                    MainViewManager.GetInstance().OnTaximeterCostChanged();
                }

            }

            if (status == ClientStatus.DoneNoClient)
                orderStatus_ = OrderStatus.DoneNoClient;

            if (orderStatus_ == OrderStatus.Unknown)
                return;

            orderStatus = orderStatus_;

            // onTop decides whether a progress dialog covers the screen while the server answers.
            if (onTop)
                ProgressDialogHelper.show(this, getString(R.string.ChangeStatus), true);

            ServerProxy.GetInstance().SetOrderStatus(orderId, orderStatus, (error, result) -> {
                ProgressDialogHelper.hide();

                if (error != null) {
                    MessageBox.show(error.getMessage());
                    return;
                }

                // On acceptance DoneNoClient also removes the order, then local state updates and
                // an UPDATE_STATUS_ACTION local broadcast goes out.
                if (result) {
                    if (orderStatus == OrderStatus.DoneNoClient)
                        OrderManager.getInstance().removeOrder(SeDiDriverClient.this, orderId);

                    SetDriverState(orderId, status);

                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATE_STATUS_ACTION"));
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(245, e.getMessage());
        }
    }

    /**
     * Reports a route change for the current order; it needs at least two route points and a cost
     * of zero or more.
     */
    public void checkChangeRoute(OrderStatus orderStatus, RouteChangeType routeChangeType) {
        MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
        if (order == null) {
            LogUtil.log(2, "Нет активного заказа");
            return;
        }

        int routePoints = order.GetRoute().length;
        if (routePoints < 2 || order.getCost() < 0.0) {
            LogUtil.log(2, "Не задан маршрут или стоимость заказа меньше 0. (RoutePoint: %d, OrderCost: %d)",
                    routePoints, order.getCost());
            return;
        }

        if (routeChangeType == RouteChangeType.Deviation) {
            LatLong destination = null;
            // A deviation compares the driver with the first point while executing and with the
            // last point when finishing; other statuses stop here.
            if (orderStatus == OrderStatus.Execute)
                destination = order.GetRoute()[0];

            if (orderStatus == OrderStatus.DoneOk)
                destination = order.GetRoute()[routePoints - 1];

            if (destination == null || !LocationService.me().isGpsEnabled()) {
                LogUtil.log(2, "Нет точек в заказе или недоступна геолокация");
                return;
            }

            // The allowed distance comes from the value initialize stored from the server.
            double changeDistance = (double) Prefs.getDouble("CHANGE_ROUTE_DISTANCE");
            MobileLocation driverLocation = LocationService.me().getLocation();
            double distance = GeoTools.calculateDistance(destination, driverLocation.getLatLong(), Units.Kilometers);

            LogUtil.log(1, "Расстояние до заказа: %.1f (допустимое: %.1f)", distance, changeDistance);

            // With 0.5 km allowed and the driver 0.8 km from the end point at completion, 0.8 >
            // 0.5, so a deviation is reported and the flag set.
            if (distance > changeDistance) {
                try {
                    ServerProxy.GetInstance().ChangeOrderRouteEvent(order.OrderId, RouteChangeType.Deviation);
                    setChangeRouteEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A waiting event is reported without any distance check.
        if (routeChangeType == RouteChangeType.Waiting) {
            try {
                ServerProxy.GetInstance().ChangeOrderRouteEvent(order.OrderId, RouteChangeType.Waiting);
                setChangeRouteEvent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start OrderCompleteActivity for complete
     *
     * @param context  this
     * @param withCard payment only with card
     */
    public void preCompleteOrder(final Context context, final boolean withCard) {
        try {
            MediaHelper.GetInstance().playHiByeMessage(false);

            // Runs before the taximeter stops so a deviation found now already switches the price
            // to the taximeter below.
            checkChangeRoute(OrderStatus.DoneOk, RouteChangeType.Deviation);

            TaximeterService2.Stop((_val -> {
                MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
                if (order == null) {
                    updateOrders(false);
                    return;
                }

                // Without a connection the driver is alerted and the completion screen does not
                // open.
                if (!isServerConnected()) {
                    alertNoConnection();
                    return;
                }

                boolean isStricTaximeter = order.getControlTaximeter().isUseTaximeterCost();
                boolean isAutoStartTaximeter = order.getControlTaximeter()
                        == TaximeterMode.AutoTurnOnAndUseWhenRouteChanged;

                double orderCost = 0.0;

                // In AutoTurnOnAndUseWhenRouteChanged mode with a fixed cost of 300 and no route
                // event, the cost stays 0 and falls back to 300; with a route event and a
                // taximeter total of 420, 420 is used.
                if (isStricTaximeter || (isAutoStartTaximeter && isChangeRouteEvent()) || (isAutoStartTaximeter && order.getCost() <= 0.0)) {
                    orderCost = TaximeterService2.GetCost();
                }

                if (orderCost <= 0.0)
                    orderCost = order.OrderCost;

                Intent intent = new Intent(context, OrderCompleteActivity.class);
                // Card payment is offered only when requested and the order is not cashless.
                intent.putExtra("WITH_CARD", withCard && !order.isCashlessOrder());
                intent.putExtra("COST", orderCost);

                startActivity(intent);
            }));
        } catch (Exception e) {
            ToastHelper.ShowError(226, e.getMessage());
        }
    }

    public void updateDriverState() {
        try {
            AsyncAction.run(new IFunc<Object>() {
                @Override
                public Object Func() throws Exception {
                    // Requests the driver state from the server on a background thread.
                    ServerProxy.GetInstance().UpdateDriverState();
                    return null;
                }
            });
        } catch (Exception e) {
            ToastHelper.showError(262, e);
        }
    }

    /**
     * A manual refresh shows progress and errors, an automatic one stays silent; on success the
     * list is replaced and the driver state requested.
     */
    public void updateOrders(final boolean manually) {
        try {
            if (manually)
                ProgressDialogHelper.show(this, R.string.UpdatingOrders);

            ServerProxy.GetInstance().GetAllDriverOrders((error, result) -> {
                if (manually)
                    ProgressDialogHelper.hide();

                if (error != null) {
                    if (manually)
                        ErrorMessageHelper.ShowMessage(error);
                    return;
                }

                setOrders(result);
                updateDriverState();
            });
        } catch (Exception e) {
            ToastHelper.ShowError(266, e.getMessage());
        }
    }

    private void setOrders(MobileOrderInfo[] orders) {
        try {
            // Cleared first, so a null answer leaves an empty list.
            OrderManager.getInstance().clearOrders();

            if (orders == null)
                return;

            for (MobileOrderInfo orderInfo : orders) {
                OrderManager.getInstance().addOrder(SeDiDriverClient.this, orderInfo, null, null);
            }
        } catch (Exception e) {
            ToastHelper.ShowError(244, e.toString());
        }
    }

    /**
     * The message is shown on the UI thread through Instance, and newOrder triggers a silent
     * reload.
     */
    public void changeOrder(final String message, final boolean newOrder) {
        try {
            if ((message != null) && (message.length() > 0)) {
                final SeDiDriverClient viewer = Instance;
                viewer.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageBox.show(message);
                    }
                });
            }

            if (newOrder) {
                updateOrders(false);
            }
        } catch (Exception e) {
            ToastHelper.ShowError(180, e.getMessage());
        }
    }

    /**
     * Stops the background GPS worker, logs out on the server, then switches user whatever the
     * logout result.
     */
    public void tryChangeUser() {
        WorkManager.getInstance().cancelAllWorkByTag(KEY_TAG_GPS_WORKER);

        sendExitCommandOnServer(result -> changeUser(), e -> changeUser());
    }

    /**
     * Resets the login flags so the next initialize runs first-run setup again, forgets
     * auto-login, drops the connection and connects again for a new login.
     */
    private void changeUser() {
        try {
            Application.setAuthorizationGroup(null);

            SeDiDriverClient.IsFirstAuthorization = true;
            mIsFirstRun = true;
            IsFullAuthorized = false;

            AutoLoginInfo.Clear();

            if (isServerConnected()) {
                closeConnection();
            }

            initConnection();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After Yes the server sends a message to the customer and the outcome is shown; No only
     * closes the dialog.
     */
    public void OfferSendMessageToCustomer() {
        MessageBox.show(getString(R.string.OfferSendMessageToCustomer), null, new UserChoiseListener() {
            @Override
            public void OnOkClick() {
                super.OnOkClick();

                ServerProxy.GetInstance().SendMessageToCustomer(new IRemoteCallback<Boolean>() {
                    @Override
                    public void Callback(Exception error, Boolean result) throws Exception {
                        ProgressDialogHelper.hide();

                        if (error != null) {
                            ErrorMessageHelper.ShowMessage(error);
                            return;
                        }

                        MessageBox.show(result ? getString(R.string.SendSmsSuccess) :
                                getString(R.string.SendSmsBad), R.string.Information);
                    }
                });
            }

            @Override
            public void onCancelClick() {
                super.onCancelClick();
            }
        }, true, new int[]{R.string.Yes, R.string.No});
    }

    /**
     * After confirmation, local account rows with the driver's id are deleted in one transaction,
     * the server is told, and the user changes; try-with-resources closes the Realm instance.
     */
    public void removeDriverFromDevice(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(getString(R.string.RemoveDriverDeviceQuery))
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            int id = Driver.me().getDriverId();
                            try (Realm realm = Realm.getDefaultInstance()) {
                                realm.executeTransaction(r -> r.where(DeviceUserAccount.class).equalTo("driverId", id).findAll().deleteAllFromRealm());
                            }

                            ServerProxy.GetInstance().RemoveDriverFromDevice();

                            tryChangeUser();
                        } catch (Exception e) {
                            ToastHelper.showError(232, e);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null).create().show();
    }

    @Subscribe
    public void SendOldCommand(SendOldCommandEvent oldCommandEvent) {
        try {
            // The old command is handled on the main thread.
            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    serverConnection.HandleOldCommand(oldCommandEvent.getCommand());
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(240, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Code 0 matches REQUEST_CODE_CONTACT_PICK and passes the picked contact to the
            // partner program.
            case 0: {
                if (resultCode == RESULT_OK && null != data) {
                    PartnerProgramHelper.Companion.getInstance().updateContactData(data, this);
                }
                break;
            }

            // Code 1 carries speech recognition results; the first match goes into
            // etTempRecognition, which is then cleared.
            case 1: {
                if (resultCode == RESULT_OK && null != data) {
                    try {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                        if (etTempRecognition == null) {
                            return;
                        }
                        String text = result.get(0);
                        etTempRecognition.setText(text);
                        etTempRecognition = null;
                    } catch (Exception e) {
                        ToastHelper.showLong(e.getMessage());
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 starts location monitoring.
        if (requestCode == 0) {
            LocationService.me().startMonitoring(this);
        }
    }

    /**
     * Each offer either goes quietly into the bourse list or pops up as an offer.
     */
    public void sendOfferExternalOrders(OfferExternalOrder[] offers) {
        try {
            for (OfferExternalOrder offer : offers) {

                boolean isFiltered = BourseManager.getInstance().containsOrderById(offer.OrderId);
                boolean isPreselectionMode = Prefs.getBool("AUTOADD_ON_LIST");

                // With AUTOADD_ON_LIST on and HideOffer set, the offer goes to the bourse list, as
                // does an offer already in that list; every other offer pops up.
                if ((offer.HideOffer && isPreselectionMode) || isFiltered) {
                    BourseManager.getInstance().addOrder(offer.toOffer());
                } else {
                    OrdersOfferManager.AddOffer(offer.toOffer());
                }

            }


        } catch (Exception ex) {
            ToastHelper.ShowError(239, ex.getMessage());
        }
    }

    /**
     * Shows the order number with the server's error, then removes the entry from the bourse list.
     */
    public void resultConfirmExternalOrder(int orderId, String errorMessage) {
        try {
            MessageBox.show(getString(R.string.OrderWithNumber) + Integer.toString(orderId) + "\r\n" + errorMessage, getString(R.string.ConfrinOrderMessage));
            BourseManager.getInstance().removeOrder(orderId, true);
        } catch (Exception ex) {
            ToastHelper.ShowError(235, ex.getMessage());
        }
    }

    public boolean IsManualDisconnect() {
        return manualDisconnect;
    }

    public DriverBadge getDriverBadge() {
        return mDriverBadge;
    }

    public void setDriverBadge(DriverBadge mDriverBadge) {
        this.mDriverBadge = mDriverBadge;
    }

    @Subscribe
    public void informDriverMessage(ServerInformationEvent event) {

        // An empty title falls back to the generic notification title.
        String title = TextUtils.isEmpty(event.getTitle()) ? getString(R.string.Notification) : event.getTitle();

        runOnUiThread(() -> {
            try {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(Html.fromHtml(event.getMessage()))
                        .setTitle(title)
                        .setPositiveButton(R.string.Ok, null)
                        .create();

                dialog.show();

                // The movement method is set after show because the message view exists only then,
                // and it makes the HTML links clickable.
                TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    @Subscribe
    public void onOsrmServerUriUpdate(OsmrUpdateUriEvent event) {
        // The new routing address is saved and passed to BourseManager.
        Prefs.setValue("OSRM_URI", event.getServiceUri());
        BourseManager.getInstance().updateOsmrUri(event.getServiceUri());
    }

    /**
     * Last photo-control event that has not been dealt with.
     */
    private PhotocontrolEvent photocontrolInfo;

    /**
     * Replays a pending photo-control request once and clears it.
     */
    public void OrderWasFinished() {
        if (photocontrolInfo != null) {
            needPhotoControl(photocontrolInfo);
            photocontrolInfo = null;
        }
    }

    @Subscribe
    public void needPhotoControl(PhotocontrolEvent event) {
        // A copy of the event is used inside the posted task.
        PhotocontrolEvent photoEvent = new PhotocontrolEvent(event.getMessage(), event.getPhotoControlInfo());

        photocontrolInfo = event;

        AsyncAction.runInMainThread(() -> {
            // When PhotoManager refuses the new control, the event stays stored so
            // OrderWasFinished can replay it.
            if (!PhotoManager.getInstance().setNewPhotoControl(this, Driver.me().getDriverId(),
                    getDriverStatus(),
                    photoEvent.getPhotoControlInfo())) {
                photocontrolInfo = event;
                return;
            }

            // A mandatory control opens the photo activity at once; an optional one asks first.
            if (photoEvent.getPhotoControlInfo().isMandatory()) {
                Intent intent = PhotoControlActivity.getIntent(this, Driver.me().getDriverId(),
                        photoEvent.getPhotoControlInfo().PhotoControlId);
                IntentHandler.getInstance().setIntent(intent);
                startActivity(intent);
            } else {

                String message = photoEvent.getMessage();
                String title = Instance.getString(R.string.PhotoControl);

                // With no server text the default message is used, otherwise the text is placed
                // into the error format string.
                if (TextUtils.isEmpty(message))
                    message = getString(R.string.msg_NeedPassPhotoControl);
                else {
                    message = String.format(getString(R.string.photocontrol_error_format_message), message);
                }

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(title)
                        .setPositiveButton(R.string.Yes, (dialog, which) -> {
                            Intent intent = PhotoControlActivity.getIntent(this, Driver.me().getDriverId(),
                                    photoEvent.getPhotoControlInfo().PhotoControlId);
                            IntentHandler.getInstance().setIntent(intent);
                            startActivity(intent);
                        })
                        .setNegativeButton(R.string.No, null)
                        .create()
                        .show();
            }
        });
    }

    public boolean isChangeRouteEvent() {
        return mChangeRouteEvent;
    }

    public void setChangeRouteEvent(boolean changeRouteEvent) {
        this.mChangeRouteEvent = changeRouteEvent;
    }

    /**
     * Accepts every command name.
     */
    @Override
    public boolean canHandleCommand(String command) {
        return true;
    }


    private CancelPhotoControlEvent mCancelPhotoControlEvent;

    /**
     * Stores the cancel event and fires the pending listener once.
     */
    @Subscribe()
    public void onCancelPhotocontrolID(CancelPhotoControlEvent event) {
        setCancelPhotoControlEvent(event);
        if (mIPhotoControlListener != null) {
            mIPhotoControlListener.action();
            mIPhotoControlListener = null;
        }
    }

    @Subscribe
    public void onDriveInWaitingStatus(MoveInWaiting moveInWaiting) {
        // The message includes the distance from the event, and only one dialog opens at a time.
        String message = getString(R.string.drive_in_waiting_message, moveInWaiting.getDistance());

        if (dialogMoveInWait != null && dialogMoveInWait.isShowing())
            return;

        Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) ringtone.play();

        dialogMoveInWait = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.yes_on_board, (dialog, which) -> {
                    // Yes ends manual waiting when it is active; otherwise the order moves to
                    // Work.
                    if (TaximeterService2.getIsManualWaiting()) {
                        TaximeterService2.setManualWaiting(false);
                    } else
                        SetOrderStatus(ClientStatus.Work, true);
                })
                .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).create();

        dialogMoveInWait.show();
    }

    public GpsTrackSender getGpsTrackSender() {
        return mGpsTrackSender;
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool after the activity is destroyed.
        super.onDestroy();
        SoundManager.Companion.getInstance(this).release();
    }

    /**
     * Updates the application locale first, then this activity's locale.
     */
    public void changeLocale() {
        Application.updateLocale();
        updateLocale();
    }

    @Override
    protected void attachBaseContext(Context base) {
        String language = Prefs.getString("LANGUAGE");
        Context configurationContext = MyContextWrapper.wrap(base, language);
        super.attachBaseContext(configurationContext);
    }

    /**
     * Asks the HTTP manager for geo data; an IOException is only printed.
     */
    public void getGeoInformation() {
        try {
            HttpServerManager.GetInstance().getGeoData();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the pending event, or shows an error and returns null when there is none.
     */
    public PhotocontrolEvent getPhotocontrolInfo() {
        if (photocontrolInfo != null)
            return photocontrolInfo;
        else {
            ToastHelper.showError(0, new NullPointerException("PhotocontrolEvent from SediDriverClient is nullale is nullable"));
            return null;
        }
    }

    public void setPhotocontrolInfo(PhotocontrolEvent photocontrolInfo) {
        this.photocontrolInfo = photocontrolInfo;
    }

    public CancelPhotoControlEvent getCancelPhotoControlEvent() {
        return mCancelPhotoControlEvent;
    }

    public void setCancelPhotoControlEvent(CancelPhotoControlEvent cancelPhotoControlEvent) {
        this.mCancelPhotoControlEvent = cancelPhotoControlEvent;
    }

    /**
     * Stores a static one-shot listener for the next cancel event.
     */
    public static void setIPhotoControlListener(PhotoControlActivity.IPhotoControlListener listener) {
        mIPhotoControlListener = listener;
    }
}
