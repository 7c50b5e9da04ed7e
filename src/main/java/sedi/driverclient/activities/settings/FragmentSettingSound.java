/*
 * Shows the sound and notification preferences and reloads them from Prefs each time the fragment
 * resumes. It writes them back when the driver saves or asks for an example notification. Views
 * are bound in onCreateView and released in onDestroy through the stored Unbinder. The volume seek
 * bar plays a test sound and stores its level as soon as the driver lets go of it. The other
 * controls reach Prefs only through saveSettings, which then asks NotificationHelper to refresh
 * its state.
 */
package sedi.driverclient.activities.settings;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;

/**
 * Фрагмент с установками звуков и уведомлений
 */

public class FragmentSettingSound extends Fragment {
    @BindView(R.id.EnableSoundCheck)
    CheckBox cbEnableSound;
    @BindView(R.id.VoiceNotifycation)
    CheckBox cbEnableVoiceNotify;
    @BindView(R.id.cbAllOrder)
    CheckBox cbAllOrder;
    @BindView(R.id.cbAppointedOrder)
    CheckBox cbAppointedOrder;
    @BindView(R.id.cbChatMessage)
    CheckBox cbChatMessage;
    @BindView(R.id.cbGreetingEnabled)
    CheckBox cbGreetingEnabled;
    @BindView(R.id.cbThanksEnabled)
    CheckBox cbThanksEnabled;
    @BindView(R.id.cbMinNotifyWhenOrder)
    CheckBox cbMinNotifyWhenOrder;
    @BindView(R.id.VolumeLevelSeek)
    SeekBar sbVolumeLevel;

    private Unbinder mUnbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_sound, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.SoundAndNotify);
            supportActionBar.setIcon(R.drawable.ic_white_speaker);
        }

        // Runs on every resume, so unsaved checkbox changes are replaced by the stored values and
        // the seek bar listener is set again.
        initDataForUiElements();
    }

    @OnClick(R.id.SaveSettingsButton)
    public void save() {
        saveSettings();
        popBackStack();
    }

    @OnClick(R.id.btnShowExampleNotification)
    public void showExampleNotification(){
        // Saving first means Prefs hold the on-screen choices before the example notification is
        // requested.
        saveSettings();
        NotificationHelper.getInstance().exampleMessageNotification();
    }

    private void initDataForUiElements() {
        cbEnableSound.setChecked(Prefs.getBool("SOUND"));
        cbEnableVoiceNotify.setChecked(Prefs.getBool("SOUND_NOTIFYCATION"));
        cbAllOrder.setChecked(Prefs.getBool("ALL_ORDER_SOUND"));
        cbAppointedOrder.setChecked(Prefs.getBool("APPOINTED_ORDER_SOUND"));
        cbChatMessage.setChecked(Prefs.getBool("CHAT_SOUND"));
        cbGreetingEnabled.setChecked(Prefs.getBool("SOUND_GREETING_ENABLED"));
        cbThanksEnabled.setChecked(Prefs.getBool("SOUND_THANKS_ENABLED"));
        cbMinNotifyWhenOrder.setChecked(Prefs.getBool("PROPERTY_MIN_SOUND_NOTIFY_WITH_ORDER"));

        sbVolumeLevel.setProgress(Prefs.getInt("VOLUME"));
        sbVolumeLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Maps the slider to a logarithmic gain, volume = 1 - log10(10 - progress):
                // progress 0 gives 0, 5 gives about 0.30 and 9 gives 1, so low positions rise
                // slowly and the top ones steeply.
                double log1 = Math.log(10 - seekBar.getProgress()) / Math.log(10);
                float volume = (float) (1 - log1);


                MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.sound_message);

                player.setVolume(volume, volume);
                player.setLooping(false);
                // Each release of the slider creates a new player, and this listener frees that
                // player once the sample finishes.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();


                // The level is stored here without pressing save, so it is kept even if the driver
                // leaves without saving.
                Prefs.setValue("VOLUME", seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // On this build type the three checkboxes are hidden, but they are still loaded above and
        // written back unchanged by saveSettings.
        if (Application.isBuildType(BuildTypes.LiveTaxi)) {
            cbGreetingEnabled.setVisibility(View.GONE);
            cbThanksEnabled.setVisibility(View.GONE);
            cbEnableVoiceNotify.setVisibility(View.GONE);
        }
    }

    private void saveSettings() {

        // Any exception from a write or from the refresh shows an error toast instead of the
        // success toast, and values written before the failure stay stored.
        try {
            Prefs.setValue("SOUND", cbEnableSound.isChecked());
            Prefs.setValue("SOUND_NOTIFYCATION", cbEnableVoiceNotify.isChecked());
            Prefs.setValue("VOLUME", sbVolumeLevel.getProgress());

            Prefs.setValue("ALL_ORDER_SOUND", cbAllOrder.isChecked());
            Prefs.setValue("APPOINTED_ORDER_SOUND", cbAppointedOrder.isChecked());
            Prefs.setValue("CHAT_SOUND", cbChatMessage.isChecked());
            Prefs.setValue("SOUND_GREETING_ENABLED", cbGreetingEnabled.isChecked());
            Prefs.setValue("SOUND_THANKS_ENABLED", cbThanksEnabled.isChecked());
            Prefs.setValue("PROPERTY_MIN_SOUND_NOTIFY_WITH_ORDER", cbMinNotifyWhenOrder.isChecked());

            NotificationHelper.getInstance().updateNotificationState();
            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
        } catch (Exception e) {
            ToastHelper.showError(341, e);
        }
    }

    public void popBackStack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        NotificationHelper.getInstance().cancelNotification(6);
        // Unbind sets every bound view field to null, so no code may touch them after this point.
        mUnbinder.unbind();
        super.onDestroy();
    }
}
