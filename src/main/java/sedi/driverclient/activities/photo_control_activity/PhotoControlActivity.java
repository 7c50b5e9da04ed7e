/*
 * Hosts a photo-control session for one driver and one requested photo-control id, both taken from
 * the starting intent. init() checks storage permission and then shows PhotoListFragment;
 * fragments use the IPhotocontrol methods to swap fragments, start the camera through takePhoto
 * and subscribe to news of new photos. When the camera returns OK, onActivityResult corrects the
 * pending item's EXIF data, marks it uploading, starts PhotoUploadService and notifies the
 * listeners. Leaving goes through onBackClick, which pops fragments first and then refuses to
 * close while a mandatory control is incomplete. A listener registered with SeDiDriverClient in
 * onResume lets a cancel event for the same id remove the stored photos and leave the screen.
 */
package sedi.driverclient.activities.photo_control_activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.dobrimir.driver.R;

import sedi.android.error_journal.ErrorJournal;
import sedi.android.otto.Events.CancelPhotoControlEvent;
import sedi.android.otto.SediBus;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.AppPermissionHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.IntentHandler;
import sedi.driverclient.SeDiDriverClient;

public class PhotoControlActivity extends AppCompatActivity implements IPhotocontrol {
    public static final String DRIVER_ID_EXTRA = "DRIVER_ID_EXTRA";
    public static final String PHOTO_CTRLID_EXTRA = "PHOTO_CTRLID_EXTRA";
    public static final String IACTION_EXTRA = "ACTION_EXTRA";
    public static final int REQUEST_PHOTO = 0;
    private static final int LAYOUT_RES_ID = R.layout.activity_photo_contol;

    /**
     * Registered with SeDiDriverClient so a cancel event can reach this activity; replaced on
     * every onResume.
     */
    private IPhotoControlListener myListener;

    /**
     * Item waiting for the camera result; set in takePhoto and cleared at the end of every
     * onActivityResult, so a result that arrives without it is ignored.
     */
    private PhotoControlItem mPhotoItem;
    /**
     * Notified after each successful capture; the add and remove methods keep each listener in the
     * list at most once.
     */
    private QueryList<IPhotoCreateListener> mListeners = new QueryList<>();
    /**
     * Read from the intent in init(), -1 when the extra is missing; used to look up the photo
     * control when closing.
     */
    private int photoCtrlId;
    /**
     * Kept so the countdown can reach its OK button and onDestroy can dismiss the mandatory
     * notice.
     */
    private AlertDialog mAlertDialog;

    public static Intent getIntent(Context parencCtx, int driverId, int requestedPhotoId) {
        Intent result = new Intent(parencCtx, PhotoControlActivity.class);
        result.putExtra(DRIVER_ID_EXTRA, driverId);
        result.putExtra(PHOTO_CTRLID_EXTRA, requestedPhotoId);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_RES_ID);
        // init() runs before initPhotocontrol() because it sets photoCtrlId, which the mandatory
        // check reads; without storage permission init() returns early and photoCtrlId is still 0
        // at that point.
        init();
        initPhotocontrol();
        LogUtil.log(1, "PhotoControlActivity: onCreate");
    }

    private void initIPhotoControlListener() {
        // The listener fetches the current cancel event from SeDiDriverClient.Instance at the
        // moment it is invoked instead of receiving it as an argument.
        myListener = new IPhotoControlListener() {
            @Override
            public void action() {
                CancelPhotoControlEvent event = SeDiDriverClient.Instance.getCancelPhotoControlEvent();
                onCancelPhotocontrolID(event);
            }
        };

        // The null check only records the case in the error journal and the log; the listener is
        // registered through the static setter either way.
        if (SeDiDriverClient.Instance == null) {
            ErrorJournal.getInstance().addException("PhotoControlActivity -> initIPhotoControlListener()", new NullPointerException("SeDiDriverClient.Instance is null"));
            LogUtil.log(2, "SeDiDriverClient.Instance: Null");
        } else
            LogUtil.log(1, "SeDiDriverClient.Instance: Instance");

        SeDiDriverClient.setIPhotoControlListener(myListener);
    }

    public void onCancelPhotocontrolID(CancelPhotoControlEvent event)
    {
        // Only a cancel for the photo control this screen was opened with is acted on: the
        // client's stored info and event are cleared and the stored photos removed before
        // onBackPressed runs.
        if (getIntent().getIntExtra(PHOTO_CTRLID_EXTRA, -1) == event.getPhotocontrolID())
        {
            SeDiDriverClient.Instance.setPhotocontrolInfo(null);
            deletePhotoControl(event.getPhotocontrolID());
            SeDiDriverClient.Instance.setCancelPhotoControlEvent(null);
            onBackPressed();
        }
    }

    private void deletePhotoControl(int photoControlID) {
        // Removes the requested photos of the intent's driver first, then the photo-control record
        // itself.
        PhotoManager.getInstance().removeRequestedPhotos(this,
                PhotoManager.getInstance().getAllItems(getIntent().getIntExtra(DRIVER_ID_EXTRA, -1)));

        PhotoManager.getInstance().removePhotocontrol(photoControlID);
    }

    private void init() {
        // Without storage permission only the dialog offering the app settings or closing is
        // shown.
        if(!AppPermissionHelper.externalStorageEnabledPermission(this)) {
            showExternalPermissionMissingDialog();
            return;
        }
        int driverId = getIntent().getIntExtra(DRIVER_ID_EXTRA, -1);
        photoCtrlId = getIntent().getIntExtra(PHOTO_CTRLID_EXTRA, -1);
        if (driverId < 1) {
            finish();
        }
        // replace without the back stack makes the list the root fragment; onResume calls init()
        // again and replaces it with a fresh instance.
        setFragment(PhotoListFragment.getInstance(driverId, photoCtrlId), false);
    }

    private void showMendatoryMessage() {
        mAlertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.mendatory_photocontrol_message)
                .setPositiveButton("OK", null)
                .setCancelable(false)
                .create();

        // The OK button stays disabled for a countdown of a few seconds
        final int[] timeOut = {5};
        // The runnable is queued before show() but runs after it, so the button exists by then; it
        // reposts itself every second while the count is above 0, showing "OK (5)" down to "OK
        // (1)" disabled, and on the sixth run, at 0, it enables the button and shows plain OK.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Button okButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setEnabled(timeOut[0] <= 0);
                String timeTillClose = "";
                if (timeOut[0] > 0) {
                    timeTillClose = " (" + timeOut[0] + ")";
                    timeOut[0]--;
                    handler.postDelayed(this, 1000);
                }
                okButton.setText(getString(R.string.Ok) + timeTillClose);
            }
        });
        mAlertDialog.show();
    }

    private void showExternalPermissionMissingDialog() {

        // Settings opens this app's details page; Close ends the activity.
        new AlertDialog.Builder(this)
                .setMessage(R.string.photocontrol_missing_permission_message)
                .setPositiveButton(R.string.Settings, (dialog, which) -> showAppSettings())
                .setNegativeButton(R.string.Close, (dialog, which) -> finish())
                .create()
                .show();
    }

    private void showAppSettings() {
        // If the app's details page cannot be opened, the general application list is opened
        // instead; NEW_TASK starts either in its own task.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key and the up arrow both go through onBackClick, so neither bypasses
        // the mandatory check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onBackClick() {
        // Fragments added with addToStack are popped one at a time before the activity itself may
        // close.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else
            finishActivity();
    }

    private void finishActivity() {
        // With no stored photo control for this id the screen just closes; otherwise a mandatory,
        // incomplete control blocks closing with a message, a completed one is removed, and the
        // driver's stored photos are deleted before finishing.
        PhotoControlItemWrapper photoControl = PhotoManager.getInstance().getPhotoControl(photoCtrlId);
        if (photoControl != null) {
            if (photoControl.isMandatory() && !photoControl.isCompleted()) {
                AlertMessage.show(this, R.string.uncomplete_photocontrol_message);
                return;
            }
            if (photoControl.isCompleted()) {
                PhotoManager.getInstance().removePhotocontrol(photoControl.getPhotoCtrlId());
            }
            deleteAllImages();
            finish();
        } else
            finish();
    }

    private void deleteAllImages() {
        // Fetches every item for the intent's driver and hands the whole list to
        // removeRequestedPhotos.
        ArrayList<PhotoControlItem> mReqCollection = PhotoManager.getInstance()
                .getAllItems(getIntent().getIntExtra(DRIVER_ID_EXTRA, -1));
        PhotoManager.getInstance().removeRequestedPhotos(getContext(), mReqCollection);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code skips the upload but still clears mPhotoItem
        // below.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            if (mPhotoItem != null) {
                // The EXIF data is corrected before the upload service starts, so the service
                // sends the corrected file; the status is set before listeners are told, so they
                // see UPLOADING.
                PhotoManager.getInstance().correctExif(PhotoControlActivity.this, mPhotoItem);
                mPhotoItem.setStatus(PhotoControlItem.PhotocontrolStateStatus.UPLOADING);
                startService(PhotoUploadService.getIntent(this, mPhotoItem.getType(), mPhotoItem.getPhotoсontrolId(), null));
                notifyListeners();
            }
        }
        mPhotoItem = null;
    }

    private void notifyListeners() {
        for (IPhotoCreateListener listener : mListeners) {
            listener.madeNewPhoto();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log(1, "PhotoControlActivity: onResume");
        initIPhotoControlListener();
        init();
        // Hands the current intent to the IntentHandler singleton each time the screen resumes.
        IntentHandler.getInstance().setIntent(getIntent());
    }

    private void initPhotocontrol() {
        PhotoControlItemWrapper photoControl = PhotoManager.getInstance().getPhotoControl(photoCtrlId);
        if (photoControl != null && photoControl.isMandatory())
            showMendatoryMessage();
    }

    @Override
    public void takePhoto(PhotoControlItem item) {
        // A null item is ignored, leaving any earlier pending item in place.
        if (item == null) return;
        mPhotoItem = item;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri;
        if(Build.VERSION.SDK_INT >= 24) {
            photoUri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".provider",
                    mPhotoItem.getFile(this));
        }
        else
            photoUri = Uri.fromFile(mPhotoItem.getFile(this));
        // The camera writes the image straight to the item's file, so onActivityResult needs
        // nothing from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    public void setFragment(Fragment fragment, boolean addToStack) {
        LogUtil.log(1, "PhotoControlActivity: setFragment");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // With addToStack the entry is named after the fragment class, and onBackClick can pop
        // back to the previous fragment.
        if (addToStack)
            transaction.addToBackStack(fragment.getClass().getName());
        transaction.replace(R.id.fl_main, fragment).commit();
    }

    @Override
    public void setTakePhotoListener(IPhotoCreateListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    @Override
    public void removeTakePhotoListener(IPhotoCreateListener listener) {
        if (mListeners.contains(listener)) mListeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        LogUtil.log(1, "PhotoControlActivity: onDestroy");
        super.onDestroy();
        // Dismissing here keeps the mandatory notice from outliving the activity's window.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        SediBus.getInstance().unregister(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Single-callback hook that SeDiDriverClient holds; this activity supplies the implementation
     * in initIPhotoControlListener.
     */
    public interface IPhotoControlListener {
        void action();
    }
}
