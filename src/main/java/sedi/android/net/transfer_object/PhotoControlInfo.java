package sedi.android.net.transfer_object;

/**
 * A photo control request pushed by the server (NeedPhotoControl).
 */
public class PhotoControlInfo {
    public int PhotoControlId;
    public boolean IsMandatory;
    public ImageInfo[] ImageInfos;

    public ImageInfo[] getImageInfos() {
        return ImageInfos == null ? new ImageInfo[0] : ImageInfos;
    }

    public boolean isMandatory() {
        return IsMandatory;
    }
}
