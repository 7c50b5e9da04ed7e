/*
 * Turns Firebase pushes into local notifications and saves the device token. onMessageReceived
 * takes text from the notification body or the data map, ensures the channel exists, and posts a
 * big-text notification that opens Launcher on tap. onNewToken saves each non-empty token in Prefs
 * under FIREBASE_KEY.
 */
package sedi.driverclient.services.fire_base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.dobrimir.driver.R;

import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.Launcher;

public class MyService extends FirebaseMessagingService {

    /**
     * Used as both channel id and visible channel name, so the builder and the channel creation
     * match.
     */
    private static final String PUSH_CHANEL = "PUSH_CHANEL";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = "";

        if (remoteMessage.getNotification() == null) {
            Map<String, String> data = remoteMessage.getData();
            if (data == null || data.isEmpty()) {
                return;
            }

            if (data.containsKey("title")) {
                message = data.get("title");
            }

            // Checked after title, so message overrides it: data {title: "A", message: "B"} shows
            // "B"; with only title, the title is shown.
            if (data.containsKey("message")) {
                message = data.get("message");
            }
        } else {
            message = remoteMessage.getNotification().getBody();
        }

        // Null or empty text, including a notification with no body, posts nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Pipes become spaces, so "a|b" shows as "a b".
        message = message.replace("|", " ");

        // Must run before notify, since on API 26 and up a notification on a missing channel is
        // not shown.
        updateNotificationChanel();

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(message);
        Notification notification = new NotificationCompat.Builder(this, PUSH_CHANEL)
                .setWhen(System.currentTimeMillis())
                .setContentText(message)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(bigStyle)
                .setContentIntent(getPendingIntent())
                .build();

        // Random id from 0 to 99; posting an id already on screen replaces that notification
        // instead of adding one.
        int id = (int) (Math.random() * 100);
        NotificationManagerCompat.from(this)
                .notify(id, notification);
    }

    private void updateNotificationChanel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager.getNotificationChannel(PUSH_CHANEL) == null) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANEL, PUSH_CHANEL, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(getBaseContext(), Launcher.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place.
        return PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onNewToken(String key) {
        super.onNewToken(key);
        // Null or empty tokens are only logged, leaving any earlier saved value.
        if (key == null || key.isEmpty()) {
            LogUtil.log(2, "Firebase token null or empty");
            return;
        }
        LogUtil.log(1, "Received token:\n" + key);
        Prefs.setValue("FIREBASE_KEY", key);
    }
}
