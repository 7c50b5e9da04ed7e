package sedi.driverclient.activities.photo_control_activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.PhotoControlInfo;

/**
 * The photo controls the server requested in this run, each kept by a PhotoControlManager that
 * stores its items in Realm, and the list adapter the photo-control screen shows.
 */
public class PhotoManager {
    private static final PhotoManager sInstance = new PhotoManager();

    private final Map<Integer, PhotoControlInfo> mControls = new HashMap<>();
    private final Map<Integer, PhotoControlManager> mManagers = new HashMap<>();
    private PhotocontrolAdapter mAdapter;
    private Realm mRealm;

    public static PhotoManager getInstance() {
        return sInstance;
    }

    /**
     * Returns false, storing nothing, while the driver is carrying out an order; the caller
     * offers the control again once the order is finished.
     */
    public synchronized boolean setNewPhotoControl(Context context, int driverId, ClientStatus status, PhotoControlInfo info) {
        if (info == null || ClientStatus.workNow(status))
            return false;
        mControls.put(info.PhotoControlId, info);
        mManagers.put(info.PhotoControlId, new PhotoControlManager(context, driverId, info));
        return true;
    }

    /** Null when no control with this id was requested in this run. */
    public synchronized PhotoControlItemWrapper getPhotoControl(int photoCtrlId) {
        PhotoControlInfo info = mControls.get(photoCtrlId);
        if (info == null)
            return null;
        return new PhotoControlItemWrapper(photoCtrlId, info.isMandatory(), mManagers.get(photoCtrlId).getRequestedPhotos());
    }

    public synchronized void removePhotocontrol(int photoCtrlId) {
        mControls.remove(photoCtrlId);
        mManagers.remove(photoCtrlId);
    }

    /**
     * Null when either id is missing. A control not requested in this run lists the driver's
     * stored items.
     */
    public synchronized PhotocontrolAdapter getAdapter(Integer driverId, Integer photoCtrlId, IPhotocontrol listener) {
        if (driverId == null || photoCtrlId == null || listener == null)
            return null;
        PhotoControlManager manager = mManagers.get(photoCtrlId);
        if (manager == null)
            manager = new PhotoControlManager(listener.getContext(), driverId, null);
        mAdapter = manager.getAdapter(listener);
        return mAdapter;
    }

    /** May be called from any thread; the list is refreshed on the main thread. */
    public void notifyAdapter() {
        PhotocontrolAdapter adapter;
        synchronized (this) {
            adapter = mAdapter;
        }
        if (adapter != null)
            new Handler(Looper.getMainLooper()).post(adapter::notifyDataSetChanged);
    }

    /**
     * The latest requested item of this type under this control id, or null. Items of other
     * drivers on this device may share the type, so the newest one wins.
     */
    public PhotoControlItem getItem(int photoCtrlId, String type) {
        PhotoControlItem latest = null;
        for (PhotoControlItem item : realm().where(PhotoControlItem.class)
                .equalTo("photocontrolId", photoCtrlId).and().equalTo("type", type).findAll()) {
            if (latest == null || item.getDateTime() > latest.getDateTime())
                latest = item;
        }
        return latest;
    }

    /** The driver's stored items that have a type description. */
    public ArrayList<PhotoControlItem> getAllItems(int driverId) {
        return new ArrayList<>(realm().where(PhotoControlItem.class)
                .equalTo("driverId", driverId).and().isNotEmpty("typeDesc")
                .findAll());
    }

    public void setToDatabase(PhotoControlItem item) {
        realm().executeTransaction(r -> r.copyToRealm(item));
    }

    /** Deletes the taken photo files of these items; the items stay stored. */
    public void removeRequestedPhotos(Context context, List<PhotoControlItem> items) {
        if (items == null)
            return;
        for (PhotoControlItem item : items) {
            File image = item.getFile(context);
            if (image.exists() && image.length() > 0)
                image.delete();
        }
    }

    public void correctExif(Context context, PhotoControlItem item) {
        new PhotoControlManager(context, item.getDriverId(), null).correctExif(context, item);
    }

    /** Opened on first use, so Realm is set up by the time it opens. */
    private synchronized Realm realm() {
        if (mRealm == null)
            mRealm = Realm.getDefaultInstance();
        return mRealm;
    }
}
