package sedi.driverclient.activities.photo_control_activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The photo-control screen as its fragments and adapter use it.
 */
public interface IPhotocontrol {
    void takePhoto(PhotoControlItem item);

    void setFragment(Fragment fragment, boolean addToStack);

    void setTakePhotoListener(IPhotoCreateListener listener);

    void removeTakePhotoListener(IPhotoCreateListener listener);

    Context getContext();
}
