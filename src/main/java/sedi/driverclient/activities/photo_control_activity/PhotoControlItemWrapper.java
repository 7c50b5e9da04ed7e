package sedi.driverclient.activities.photo_control_activity;

import java.util.List;

/**
 * One photo control the server requested, with the items stored for its photos.
 */
public class PhotoControlItemWrapper {
    private final int mPhotoCtrlId;
    private final boolean mMandatory;
    private final List<PhotoControlItem> mItems;

    public PhotoControlItemWrapper(int photoCtrlId, boolean mandatory, List<PhotoControlItem> items) {
        mPhotoCtrlId = photoCtrlId;
        mMandatory = mandatory;
        mItems = items;
    }

    public int getPhotoCtrlId() {
        return mPhotoCtrlId;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    /**
     * Completed once every requested photo has been uploaded.
     */
    public boolean isCompleted() {
        for (PhotoControlItem item : mItems) {
            if (!item.isUploaded())
                return false;
        }
        return true;
    }
}
