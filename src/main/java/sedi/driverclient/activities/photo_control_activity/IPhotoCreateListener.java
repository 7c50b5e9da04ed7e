package sedi.driverclient.activities.photo_control_activity;

/**
 * Hears that the camera returned a new photo-control photo.
 */
public interface IPhotoCreateListener {
    void madeNewPhoto();
}
