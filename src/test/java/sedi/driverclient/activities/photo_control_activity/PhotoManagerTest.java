/*
 * Checks how the PhotoManager singleton handles a NeedPhotoControl push, built by request with one
 * ImageInfo per photo type. For a driver in Work status, setNewPhotoControl returns false and no
 * control is stored. For a Free driver it returns true, and the control reports incomplete until
 * every item returned by getAllItems is marked uploaded. Because PhotoManager is shared, the
 * second test removes its control at the end.
 */
package sedi.driverclient.activities.photo_control_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.ImageInfo;
import sedi.android.net.transfer_object.PhotoControlInfo;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {

    /** The NeedPhotoControl push as the server sends it. */
    private static PhotoControlInfo request(int id, boolean mandatory, String... types) {
        PhotoControlInfo info = new PhotoControlInfo();
        info.PhotoControlId = id;
        info.IsMandatory = mandatory;
        // The array has one entry per type, so request(6, true, "front", "back") yields two items.
        info.ImageInfos = new ImageInfo[types.length];
        for (int i = 0; i < types.length; i++) {
            info.ImageInfos[i] = new ImageInfo();
            info.ImageInfos[i].ImageType = types[i];
            info.ImageInfos[i].PhotoDescription = "Photo " + types[i];
        }
        return info;
    }

    @Test
    public void aDriverOnAnOrderGetsTheControlLater() {
        Context context = RuntimeEnvironment.getApplication();

        // Driver 41 is on an order (ClientStatus.Work), so the control is refused and id 5 stays
        // unknown.
        assertFalse(PhotoManager.getInstance().setNewPhotoControl(context, 41, ClientStatus.Work, request(5, true, "front")));
        assertNull(PhotoManager.getInstance().getPhotoControl(5));
    }

    @Test
    public void aMandatoryControlIsCompletedOnceEveryPhotoIsUploaded() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PhotoManager.getInstance().setNewPhotoControl(context, 42, ClientStatus.Free, request(6, true, "front", "back")));

        PhotoControlItemWrapper control = PhotoManager.getInstance().getPhotoControl(6);
        assertTrue(control.isMandatory());
        assertFalse(control.isCompleted());

        List<PhotoControlItem> items = PhotoManager.getInstance().getAllItems(42);
        assertEquals(2, items.size());
        // The upload service finds each item by the control id and type the screen passed it.
        for (PhotoControlItem item : items)
            PhotoManager.getInstance().getItem(item.getPhotoсontrolId(), item.getType()).setUploaded(true);
        // The control is looked up again after both setUploaded calls; before the loop it reported
        // incomplete.
        assertTrue(PhotoManager.getInstance().getPhotoControl(6).isCompleted());

        PhotoManager.getInstance().removePhotocontrol(6);
        assertNull(PhotoManager.getInstance().getPhotoControl(6));
    }
}
