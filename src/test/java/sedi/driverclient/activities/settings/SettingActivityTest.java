/*
 * Opens SettingActivity from a plain intent with the preferences preset. It goes from the main
 * settings list into the connection sub-screen and saves a changed checkbox. The screens swap
 * fragments in flSetting, so each step idles the main looper before checking which fragment is
 * shown. The saved value is read back from Prefs, and saving returns the container to
 * FragmentSettingMain.
 */
package sedi.driverclient.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dobrimir.driver.R;

import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The side menu's Settings row starts the screen with a plain intent. */
    @Test
    public void opensTheListThenSavesTheConnectionSubScreen() {
        // The list reads the main screen's resources; the main screen is created but not started.
        SeDiDriverClient.Instance = Robolectric.buildActivity(SeDiDriverClient.class).get();
        // These are values the screens read. Short settings are off, the server address is the one
        // the connection screen must show, and auto authorization starts off so that turning it on
        // is a visible change.
        Prefs.setValue("USE_SHORT_SETTINGS", false);
        Prefs.setValue("SERVER_ADDRESS", "127.0.0.1");
        Prefs.setValue("AUTO_AUTHORIZATION", false);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flSetting) instanceof FragmentSettingMain);

        activity.findViewById(R.id.ssm_rlConnectionAndNetwork).performClick();
        // Without idling, the fragment switch started by the click has not run yet and the main
        // fragment would still be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flSetting) instanceof FragmentSettingConnection);
        assertEquals("127.0.0.1", ((EditText) activity.findViewById(R.id.tvServer)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.AutoAuthCheck)).setChecked(true);
        activity.findViewById(R.id.SaveSettingsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Prefs.getBool("AUTO_AUTHORIZATION"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flSetting) instanceof FragmentSettingMain);
    }
}
