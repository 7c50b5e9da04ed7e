/*
 * Drives the tariff editor screens the way a user would: a tariff is typed and saved in the
 * redactor, found in the main list, shown in the viewer, reopened for editing and saved again. The
 * first test then checks TariffCache, which must still hold one entry carrying the new name and
 * minimal cost. The second test checks that a minimal cost with a decimal part leaves the editor
 * open after Save. Each screen after the first is built from the intent its predecessor started,
 * so the extras that screen passed along reach the next one.
 */
package sedi.driverclient.activities.tariffs_editor_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sedi.driverclient.activities.DispatchPeer.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.dobrimir.driver.R;

import sedi.android.taximeter.TariffCache;
import sedi.driverclient.SeDiDriverClient;

@RunWith(RobolectricTestRunner.class)
public class TariffsEditorActivityTest {

    /**
     * Takes the next activity intent that Robolectric recorded and asserts that it targets the
     * expected class. It then builds and sets up that class with the same intent, so the screen
     * sees whatever extras the caller put in. If no activity was started, the intent is null and
     * getComponent throws before the assert can run.
     */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A new tariff typed into the editor: 5 included minutes, waiting 4, 12 a minute and 20 a km. */
    private static TariffsEditorRedactorActivity typeNewTariff(String name, String minCost) {
        // the tariffs are kept under the main screen's files, which runs while the driver works
        SeDiDriverClient.Instance = Robolectric.buildActivity(SeDiDriverClient.class).get();
        // Built without an intent. Included km is never typed, which is why the viewer later shows
        // it as 0.
        TariffsEditorRedactorActivity editor = Robolectric.buildActivity(TariffsEditorRedactorActivity.class).setup().get();
        type(editor, R.id.stee_etTariffName, name);
        type(editor, R.id.stee_etMinCost, minCost);
        type(editor, R.id.stee_etIncludeMinute, "5");
        type(editor, R.id.stee_etWaitingCost, "4");
        type(editor, R.id.stee_etPriceMinuteCost, "12");
        type(editor, R.id.stee_etPriceKilometerCost, "20");
        return editor;
    }

    @Test
    public void anEditedUserTariffReopensWithItsValues() throws Exception {
        TariffsEditorRedactorActivity editor = typeNewTariff("Night", "150");
        // Save is clicked before the list screen is built, so that screen starts with the tariff
        // already saved.
        editor.findViewById(R.id.stee_btnSave).performClick();

        TariffsEditorMainActivity list = Robolectric.buildActivity(TariffsEditorMainActivity.class).setup().get();
        ListView tariffs = list.findViewById(R.id.stem_lvTariffs);
        // The click below targets position 0, so the adapter must hold exactly the one saved row
        // before it is performed.
        idleUntil(() -> tariffs.getAdapter().getCount() == 1);
        // No view and an id of 0 are passed; only the position matters for opening the viewer,
        // which next() then checks.
        tariffs.performItemClick(null, 0, 0);
        TariffsEditorViewerActivity viewer = next(TariffsEditorViewerActivity.class);
        // The six lines follow the editor's fields in order, and Included km shows 0 because that
        // field was left empty.
        assertEquals("Minimal cost: 150\nIncluded minutes: 5\nIncluded km: 0\nWaiting cost: 4\nMinute cost: 12\nKilometre cost: 20",
                ((TextView) viewer.findViewById(R.id.stev_tvTariffViewer)).getText().toString());

        viewer.findViewById(R.id.stev_btnEdit).performClick();
        editor = next(TariffsEditorRedactorActivity.class);
        // The reopened editor must be filled from the tariff the viewer handed on, not left blank.
        assertEquals("150", ((EditText) editor.findViewById(R.id.stee_etMinCost)).getText().toString());
        assertEquals("20", ((EditText) editor.findViewById(R.id.stee_etPriceKilometerCost)).getText().toString());
        type(editor, R.id.stee_etTariffName, "Late night");
        type(editor, R.id.stee_etMinCost, "180");
        editor.findViewById(R.id.stee_btnSave).performClick();
        // the edited tariff replaces the old one
        assertEquals(1, TariffCache.LoadAllTariff().size());
        // The check counts entries first, so the stored entry itself must carry the new name
        // rather than a second entry being added.
        assertEquals("Late night", TariffCache.LoadAllTariff().get(0).TariffName);
        // Only the leading name|value pair is checked; it shows the edited minimal cost of 180 was
        // stored in place of 150.
        assertTrue(TariffCache.LoadAllTariff().get(0).Tariff.startsWith("MinimalCostTravel|180"));
    }

    @Test
    public void aCostWithDecimalsIsRefused() {
        TariffsEditorRedactorActivity editor = typeNewTariff("Day", "12.5");
        editor.findViewById(R.id.stee_btnSave).performClick();
        // A refused save must not finish the activity, so the user can correct the value.
        assertFalse(editor.isFinishing());
    }
}
