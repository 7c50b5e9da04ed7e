/*
 * Plays notification sounds through two MediaPlayer instances held by one shared instance. One
 * player is for the order-appointed sound, which can loop and is restarted on each call. The other
 * is for other samples, such as the greeting and thanks voices, and it never interrupts itself.
 * Each play call releases the old player and creates a new one from a raw resource, so the fields
 * always point at the latest player. Playback errors are shown as error toasts instead of
 * propagating.
 */
package sedi.android.media;

import android.media.MediaPlayer;

import ru.dobrimir.driver.R;

import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class MediaHelper {
    private static MediaHelper ourInstance = new MediaHelper();

    private MediaPlayer mAppointedPlayer;
    private MediaPlayer mOtherPlayer;

    public static MediaHelper GetInstance() {
        return ourInstance;
    }

    private MediaHelper() {
        mAppointedPlayer = new MediaPlayer();
        mOtherPlayer = new MediaPlayer();
    }

    /**
     * Stops and releases the current player before creating a new one, so a new appointment sound
     * replaces the previous one, even a looping one. If MediaPlayer.create fails it returns null,
     * and the next call throws into the catch.
     */
    public void playOrderAppointed(int sampleId, boolean loop) {
        try {
            stopOrderAppointed();
            mAppointedPlayer.release();

            mAppointedPlayer = MediaPlayer.create(BaseActivity.Instance, sampleId);
            getVolumeLevel();
            mAppointedPlayer.setVolume(1.0f, 1.0f);
            mAppointedPlayer.setLooping(loop);
            mAppointedPlayer.start();
        } catch (Exception e) {
            ToastHelper.showError(16, e);
        }
    }

    public void stopOrderAppointed() {
        try {
            if (mAppointedPlayer.isPlaying()) {
                mAppointedPlayer.stop();
            }
        } catch (IllegalStateException e) {
            ToastHelper.showError(18, e);
        }
    }

    public void playMedia(int sampleId) {
        try {
            // A sample that is still playing is left alone and the new request is dropped, so
            // voices never cut each other off.
            if (mOtherPlayer.isPlaying())
                return;
            mOtherPlayer.release();

            mOtherPlayer = MediaPlayer.create(BaseActivity.Instance, sampleId);
            float log1 = getVolumeLevel();
            mOtherPlayer.setVolume(log1, log1);
            mOtherPlayer.setLooping(false);
            mOtherPlayer.start();
        } catch (Exception e) {
            ToastHelper.showError(15, e);
        }
    }

    public void stopMedia() {
        try {
            mOtherPlayer.stop();
        } catch (IllegalStateException e) {
            ToastHelper.showError(17, e);
        }
    }

    private float getVolumeLevel() {
        // Logarithmic volume level
        float log1 = (float) (1 - (Math.log(0) / Math.log(10)));
        return log1;
    }


    /**
     * Nothing plays when the general SOUND preference is off. Otherwise incoming calls check the
     * greeting flag and outgoing calls check the thanks flag.
     */
    public void playHiByeMessage(boolean isIncoming){
        if (!Prefs.getBool("SOUND")) {
            return;
        }
        boolean greetingsEnabled = Prefs.getBool("SOUND_GREETING_ENABLED");
        boolean byeEnabled = Prefs.getBool("SOUND_THANKS_ENABLED");
        if (isIncoming && greetingsEnabled) {
            playMedia(R.raw.voice_greeting);
        } else if (!isIncoming && byeEnabled) {
            playMedia(R.raw.voice_thanks);
        }
    }
}
