package sedi.driverclient.activities.car_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sedi.android.net.transfer_object.ShortCarProfileInfo;

@RunWith(RobolectricTestRunner.class)
public class CarEditorActivityTest {

    /** The car list opens the editor with the car the web API listed. */
    @Test
    public void showsThePropertiesAndPhotoPagesOfTheCar() {
        ShortCarProfileInfo car = new Gson().fromJson("{\"Id\":7,\"CarNumber\":\"A123BC\"}", ShortCarProfileInfo.class);

        CarEditorActivity activity = Robolectric.buildActivity(CarEditorActivity.class,
                CarEditorActivity.getIntent(RuntimeEnvironment.getApplication(), car)).setup().get();

        assertEquals("A123BC", activity.getSupportActionBar().getTitle().toString());
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("Details", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Documents", activity.tabLayout.getTabAt(1).getText().toString());

        FragmentPagerAdapter pages = (FragmentPagerAdapter) activity.viewPager.getAdapter();
        assertTrue(pages.getItem(0) instanceof CarEditorFragment);
        assertEquals(7, pages.getItem(0).getArguments().getInt("ID"));
        assertEquals("A123BC", pages.getItem(0).getArguments().getString("NUMBER"));
        assertTrue(pages.getItem(1) instanceof CarEditorPhotoFragment);
        assertEquals(7, pages.getItem(1).getArguments().getInt("ID"));
    }
}
