package sedi.android.net.transfer_object;

/**
 * Reply to RequestPhotoControl: whether a control was started, or why not.
 */
public class PhotoControlRequestResult {
    public boolean Success;
    public String Message;
    public PhotoControlInfo PhotoControlInfo;
}
