package sedi.android.net.transfer_object;

/**
 * One photo requested by a photo control: its type key and the text shown to the driver.
 */
public class ImageInfo {
    public String ImageType;
    public String PhotoDescription;

    public String getImageType() {
        return ImageType;
    }

    public String getPhotoDescription() {
        return PhotoDescription;
    }
}
