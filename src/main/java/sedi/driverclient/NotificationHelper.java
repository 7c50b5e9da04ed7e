/*
 * Posts status-bar notifications for messages, orders, auctions and assignments, plus an ongoing
 * low-priority notification while the app is minimized. The single instance must be created with
 * with(Context) before getInstance returns non-null. Each notify method picks a sound with
 * getSoundRes, which relies on five preference flags cached by updateNotificationState.
 * createNotification then builds the notification, registers a channel named after the sound and
 * plays that sound through SoundManager, because both the channel and the builder are silent. Each
 * kind reuses a fixed id, so a new notification replaces the previous one of its kind.
 */
package sedi.driverclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.dobrimir.driver.R;

import sedi.android.bourse.OrderProviderType;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverNotificationType;
import sedi.android.media.MediaHelper;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.ManagerActivities;

// Помощник который позволяет
// отображать в шторке уведомления о состоянии заказов
//
public class NotificationHelper {

    /**
     * Source-only annotation marking int parameters meant to take one of the id constants below;
     * it adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface NotificationId {
    }

    /**
     * Channel used below Android O, and on O and later for notifications whose sound id is 0.
     */
    private static final String SDC_CHANEL_BASE = "SDC_NOTIFICATION";
    /**
     * Low-importance channel for the ongoing notification posted by minimaiseApp.
     */
    private static final String SDC_CHANEL_BASE_MAIN = "SDC_NOTIFICATION_MAIN";

    private Context mContext;
    private NotificationManager mNotificationManager;
    private static NotificationHelper mInstance;
    /**
     * Static, so the status recorded when the app was last minimized is shared by the whole
     * process.
     */
    private static ClientStatus lastDriverStatus;
    private boolean mVoiceAsNotification;
    private boolean mSoundEnabled;
    private boolean mMuteSoundWithActiveOrder;
    private boolean mEnableMessageSound;
    private boolean mEnableOrderSound;

    public ClientStatus getLastClientStatus() {
        return lastDriverStatus;
    }
    /**
     * Ids passed to NotificationManager.notify; the ongoing notification uses id 1.
     * messageNotification and showTopMostNotification share MESSAGE_ID, so each replaces the
     * other's notification.
     */
    public static final int MESSAGE_ID = 2;
    public static final int ORDER_ID = 3;
    public static final int AUCTION_ID = 4;
    public static final int ORDER_ASSIGNED_ID = 5;
    public static final int EXAMPLE_MESSAGE_ID = 6;
    public static final int PHOTO_CTRL_ID = 7;

    private NotificationHelper(Context context) {
        // Only the application context is stored, so the helper holds no reference to the passed
        // context.
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Flags are read once here; later pref changes take effect only after another call to
        // updateNotificationState.
        updateNotificationState();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel mainChannel = mNotificationManager.getNotificationChannel(SDC_CHANEL_BASE_MAIN);
            if (mainChannel == null) {
                mainChannel = new NotificationChannel(SDC_CHANEL_BASE_MAIN, SDC_CHANEL_BASE_MAIN, NotificationManager.IMPORTANCE_LOW);
            }
            mNotificationManager.createNotificationChannel(mainChannel);
        }
    }

    /**
     * Only the first call creates the instance, and later calls with another context are ignored.
     * synchronized stops two concurrent first calls from creating two instances.
     */
    public static synchronized void with(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationHelper(context);
        }
    }

    /**
     * Returns null until with has been called.
     */
    public static NotificationHelper getInstance() {
        return mInstance;
    }

    public void cancelAllNotification() {
        mNotificationManager.cancelAll();
    }

    /**
     * Expects one of the id constants; id 1 cancels the ongoing minimized notification.
     */
    public void cancelNotification(@NotificationId int id) {
        mNotificationManager.cancel(id);
    }

    public void messageNotification(String message) {
        int soundRes = getSoundRes(DriverNotificationType.Message);
        Notification notification = createNotification(mContext.getString(R.string.PersonalMessage), message, R.drawable.ic_email, soundRes);
        mNotificationManager.notify(MESSAGE_ID, notification);
    }

    public void showTopMostNotification(String message, String title) {
        Notification notification = createNotification(title, message, R.drawable.ic_icon,
                getSoundRes(DriverNotificationType.Message));

        mNotificationManager.notify(MESSAGE_ID, notification);
    }

    public void auctionNotification(String message) {
        int soundRes = getSoundRes(DriverNotificationType.Auction);
        Notification notification = createNotification(mContext.getString(R.string.NewAuction), message, R.drawable.ic_auction, soundRes);
        mNotificationManager.notify(AUCTION_ID, notification);
    }

    public void exampleMessageNotification() {
        int soundRes = getSoundRes(DriverNotificationType.RushOrder);
        String message = mContext.getString(R.string.example_notification_message);
        Notification notification = createNotification(mContext.getString(R.string.app_name), message, R.drawable.ic_notification, soundRes);
        mNotificationManager.notify(EXAMPLE_MESSAGE_ID, notification);
    }

    /**
     * Preliminary orders pick a sound by day and provider and show the dispatcher icon; other
     * orders pick a rush sound and the ic_cadis icon. For example, a DriverGroup preliminary order
     * for today in voice mode yields voice_prelim_today_group, as long as sound and order sounds
     * are on and no mute applies.
     */
    public void orderNotification(String message, boolean isPreliminary, boolean isToday, OrderProviderType type) {

        int soundRes = isPreliminary ? getSoundResourceForPreliminaryOrder(isToday, type) : getSoundResourceForRushOrder(type);
        Notification notification = createNotification(mContext.getString(isPreliminary ? R.string.PreliminaryOrder : R.string.NewBourseOrder), message, isPreliminary ? R.drawable.dispatcher : R.drawable.ic_cadis, soundRes);
        mNotificationManager.notify(ORDER_ID, notification);
    }

    /**
     * DriverGroup and DriverClient get their own sounds; any other provider type gets the general
     * rush sound.
     */
    private int getSoundResourceForRushOrder(OrderProviderType type) {
        switch (type) {
            case DriverGroup:
                return getSoundRes(DriverNotificationType.RushOrderGroup);
            case DriverClient:
                return getSoundRes(DriverNotificationType.RushYourCustomer);
            default:
                return getSoundRes(DriverNotificationType.RushOrder);
        }
    }

    private int getSoundResourceForPreliminaryOrder(boolean isForToday, OrderProviderType type) {
        switch (type) {
            case DriverGroup:
                return getSoundRes(isForToday ? DriverNotificationType.PreliminaryTodayGroup : DriverNotificationType.PreliminaryAnotherDayGroup);
            case DriverClient:
                return getSoundRes(DriverNotificationType.PreliminaryYourCustomer);
            default:
                return getSoundRes(isForToday ? DriverNotificationType.PreliminaryToday : DriverNotificationType.PreliminaryAnotherDay);
        }
    }

    /**
     * The assigned sound plays through MediaHelper whatever the sound prefs are. The notification
     * itself gets sound id 0, so it goes to the base channel.
     */
    public void orderAssigned(String message) {
        String title = mContext.getString(R.string.YouTakeAppointedOrder);
        MediaHelper.GetInstance().playOrderAppointed(mVoiceAsNotification
                ? R.raw.voice_appointed : R.raw.sound_sirena, true);
        Notification notification = createNotification(title, message, R.drawable.dispatcherwork, 0);
        mNotificationManager.notify(ORDER_ASSIGNED_ID, notification);
    }

    /**
     * Gives feedback only when both the SOUND and AUCTION_NOTIFICATION prefs are on. Only
     * AcceptedAsTheBest also plays a sound, and any other result shows nothing.
     */
    public void notifyAuctionResult(AuctionOfferResult result) {
        boolean auctionNotificationEnabled = Prefs.getBool("AUCTION_NOTIFICATION");
        if (mSoundEnabled && auctionNotificationEnabled) {
            if (result == AuctionOfferResult.AcceptedAsTheBest) {
                ToastHelper.show(R.string.OfferBest);
                MediaHelper.GetInstance().playMedia(R.raw.bestprice);
            } else if (result == AuctionOfferResult.Accepted) {
                ToastHelper.show(R.string.OfferMaked);
            } else if (result == AuctionOfferResult.DuplicateOffer) {
                ToastHelper.show(R.string.YouRateIsBest);
            }
        }
    }

    /**
     * Returns 0, meaning no sound, when sounds are off, when muteWithOrder applies, or when the
     * chat or order switch for the type is off. Otherwise it returns the voice clip in voice mode,
     * else a tone. Types without a case, such as Assigned, get the knock tone and skip both
     * switches. For example, RushOrderGroup with voice off gives sound_drivergroup_order.
     */
    private int getSoundRes(DriverNotificationType type) {
        if (mSoundEnabled && !muteWithOrder(type)) {
            int sound;
            switch (type) {
                case Message:
                    if (!mEnableMessageSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_message : R.raw.sound_message;
                    break;
                case RushOrder:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_new_rush_order : R.raw.sound_newauction;
                    break;
                case RushOrderGroup:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_new_rush_order_group : R.raw.sound_drivergroup_order;
                    break;
                case PreliminaryToday:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_prelim_today : R.raw.sound_newauction;
                    break;
                case PreliminaryTodayGroup:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_prelim_today_group : R.raw.sound_drivergroup_order;
                    break;
                case PreliminaryAnotherDay:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_prelim_anoter_day : R.raw.sound_newauction;
                    break;
                case PreliminaryAnotherDayGroup:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_prelim_anoter_day_group : R.raw.sound_drivergroup_order;
                    break;
                case Auction:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_newauction : R.raw.sound_newauction;
                    break;
                case RushYourCustomer:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_rush_your_customer : R.raw.sound_newauction;
                    break;
                case PreliminaryYourCustomer:
                    if (!mEnableOrderSound) {
                        return 0;
                    }
                    sound = mVoiceAsNotification ? R.raw.voice_prelim_your_customer : R.raw.sound_newauction;
                    break;
                default:
                    sound = R.raw.sound_knock;
            }
            return sound;
        }
        return 0;
    }

    /**
     * Mutes every type except Assigned while the mute pref is on and a current order with a
     * positive id exists.
     */
    private boolean muteWithOrder(DriverNotificationType type) {
        MobileOrderInfo orderInfo = OrderManager.getInstance().getCurrentOrder();
        return orderInfo != null && orderInfo.getOrderId() > 0 && !type.equals(DriverNotificationType.Assigned) && mMuteSoundWithActiveOrder;
    }

    /**
     * Copies five boolean prefs into fields; call it after those prefs change, since getSoundRes
     * and createNotification read only the fields.
     */
    public void updateNotificationState() {
        mVoiceAsNotification = Prefs.getBool("SOUND_NOTIFYCATION");
        mSoundEnabled = Prefs.getBool("SOUND");
        mMuteSoundWithActiveOrder = Prefs.getBool("PROPERTY_MIN_SOUND_NOTIFY_WITH_ORDER");
        mEnableMessageSound = Prefs.getBool("CHAT_SOUND");
        mEnableOrderSound = Prefs.getBool("ALL_ORDER_SOUND");
    }

    /**
     * Every '|' in the message becomes a space, and the message must not be null.
     */
    private Notification createNotification(String title, String message, int icon, int soundId) {
        message = message.replace('|', ' ');

        PendingIntent pendingIntent = getPendingIntent(icon);
        // The builder is given no sound, and neither is the channel below, so the only audible
        // alert comes from SoundManager.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, getChannelName(soundId))
                .setContentIntent(pendingIntent)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_icon))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(message)
                .setUsesChronometer(true)
                .setSound(null)
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{500})
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        final String channelName = getChannelName(soundId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every notification, but registering an existing id does not change its
            // importance or sound. The settings here therefore take effect only when the channel
            // is first made.
            NotificationChannel notificationChannel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Drivers notification channel");
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setSound(null,null);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // The sound plays only while the SOUND pref is on, independent of the channel.
        if (mSoundEnabled) {
            SoundManager.Companion.getInstance(mContext).playSong(soundId);
        }
        return builder.build();
    }

    // one channel per sound on Android O and later
    private String getChannelName(int soundId) {
        String channelId = SDC_CHANEL_BASE;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return channelId;
        }
        // For example, sound id 0 maps to SDC_NOTIFICATION and any positive id to its decimal
        // string, so notifications with the same sound share one channel.
        return soundId > 0 ? String.valueOf(soundId) : channelId;
    }

    /**
     * Records the current order status in lastDriverStatus, then posts an ongoing notification
     * under id 1 that opens ManagerActivities.
     */
    public void minimaiseApp(String message) {
        lastDriverStatus = OrderManager.getInstance().getCurrentStatus();
        String title = mContext.getString(R.string.app_name);

        Intent launchMAIntent = new Intent(mContext, ManagerActivities.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls update one pending intent
        // rather than making new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, launchMAIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(mContext, SDC_CHANEL_BASE_MAIN)
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_icon))
                .setOngoing(true)
                .build();

        mNotificationManager.notify(1, notification);
    }

    private PendingIntent getPendingIntent(int icon) {
        // Uses the intent stored in IntentHandler if one is set, otherwise a new one that opens
        // Launcher.
        Intent intent = IntentHandler.getInstance().getIntent();
        if (intent == null) {
            intent = new Intent(mContext, Launcher.class);
        } else {
            intent = IntentHandler.getInstance().getIntent();
        }
        // a unique action keeps each pending intent distinct
        intent.setAction(String.valueOf(("requestCode" + System.currentTimeMillis()).hashCode()));
        // The action is set on the stored IntentHandler intent in place, so later readers of that
        // intent see it too.
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }
}
