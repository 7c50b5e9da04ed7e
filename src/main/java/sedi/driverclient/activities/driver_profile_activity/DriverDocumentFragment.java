/*
 * Lets the driver view and replace four licence pictures: the front and back of the driver licence
 * and of the taxi licence. When the hosting activity delivers a profile, updateView loads each
 * picture from its server URL and wires each caption to a popup that offers the gallery or the
 * camera. The popup records which ImageView and ProfilePhotoType are in play in two fields, and
 * every later step (capture, copy, processing) reads them, so the popup must come first. Either
 * path ends in updateImageInView, which rotates, compresses and shows the local JPEG, hands it to
 * the activity for upload, then clears that state.
 */
package sedi.driverclient.activities.driver_profile_activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.io.IOException;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.DriverProfile;
import sedi.android.http_server_client.tansfer_objects.ProfilePhotoType;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;

public class DriverDocumentFragment extends Fragment implements DriverProfileActivity.DriveProfileListener,
        PopupMenu.OnMenuItemClickListener
{
    /**
     * Layout inflated in onCreateView; its views are bound to the fields below.
     */
    public static final int LAYOUT = R.layout.fragment_driver_document;

    @BindView(R.id.ivDriverLicence)     ImageView ivDriverLicence;
    @BindView(R.id.ivDriverLicenceBack) ImageView ivDriverLicenceBack;
    @BindView(R.id.ivTaxiLicence)       ImageView ivTaxiLicence;
    @BindView(R.id.ivTaxiLicenceBack)   ImageView ivTaxiLicenceBack;

    @BindView(R.id.tvDriverLicence)     TextView tvDriverLicence;
    @BindView(R.id.tvDriverLicenceBack) TextView tvDriverLicenceBack;
    @BindView(R.id.tvTaxiLicence)       TextView tvTaxiLicence;
    @BindView(R.id.tvTaxiLicenceBack)   TextView tvTaxiLicenceBack;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * result from a gallery pick.
     */
    public static final int TAKE_PHOTO = 123;
    public static final int PICK_IMAGE = 124;

    private Unbinder        mUnbinder;
    private DriverProfile mDriverProfile;

    /**
     * Set by showPopupMenu and read after the other app returns; updateImageInView sets both back
     * to null, so a later call to it without a new popup returns early.
     */
    private ImageView mTargerImageView;
    private ProfilePhotoType mPhotoType;

    public static DriverDocumentFragment getInstance()
    {
        return new DriverDocumentFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState)
    {
        View v = inflater.inflate(LAYOUT, container, false);
        // Binding fills the eight view fields; the Unbinder is kept so onDestroyView can release
        // them.
        mUnbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override public void onProfileReceive(DriverProfile driverProfile)
    {
        mDriverProfile = driverProfile;
        updateView();
    }

    @Override public void onDestroyView()
    {
        // Unbinding nulls every bound view field, so nothing that touches the views may run after
        // this until onCreateView binds again.
        mUnbinder.unbind();
        super.onDestroyView();
    }

    private void updateView()
    {
        // Only the taxi-licence URLs take the car id; the driver-licence ones pass -1 in its
        // place.
        int carId = Driver.me().getCarInfo().realmGet$CarID();
        RequestManager rm = Glide.with(this);

        rm.load(HttpServerManager.GetInstance()
                                 .getProfileImageUrl(ProfilePhotoType.DriverLicence, true,
                                                     -1)).into(ivDriverLicence);

        rm.load(HttpServerManager.GetInstance()
                                 .getProfileImageUrl(ProfilePhotoType.DriverLicenceBack, true, -1))
                .into(ivDriverLicenceBack);

        rm.load(HttpServerManager.GetInstance()
                                 .getProfileImageUrl(ProfilePhotoType.DriverTaxiLicence, true,
                                                     carId)).into(ivTaxiLicence);

        rm.load(HttpServerManager.GetInstance()
                                 .getProfileImageUrl(ProfilePhotoType.DriverTaxiLicenceBack,
                                                     true, carId))
          .into(ivTaxiLicenceBack);

        // Listeners are set again on every profile delivery; each new one replaces the old, so
        // repeated deliveries do not stack handlers.
        tvDriverLicence.setOnClickListener(view -> showPopupMenu(view, ivDriverLicence, ProfilePhotoType.DriverLicence));
        tvDriverLicenceBack.setOnClickListener(view -> showPopupMenu(view, ivDriverLicenceBack, ProfilePhotoType.DriverLicenceBack));
        tvTaxiLicence.setOnClickListener(view -> showPopupMenu(view, ivTaxiLicence, ProfilePhotoType.DriverTaxiLicence));
        tvTaxiLicenceBack.setOnClickListener(view -> showPopupMenu(view, ivTaxiLicenceBack, ProfilePhotoType.DriverTaxiLicenceBack));
    }

    private void showPopupMenu(View view, ImageView targetImageView, ProfilePhotoType photoType)
    {
        // Remembered here because the menu choice and the later activity result arrive in separate
        // callbacks that carry no reference to the tapped picture.
        mTargerImageView = targetImageView;
        mPhotoType = photoType;

        PopupMenu popup = new PopupMenu(getActivity(), view);
        new MenuInflater(getActivity()).inflate(R.menu.menu_profile_popup, popup.getMenu());
        // Clicks come back to onMenuItemClick on this fragment.
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    private void pickImage()
    {
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/jpg");
        startActivityForResult(pickIntent, PICK_IMAGE);
    }

    private void takePhoto()
    {
        // The camera writes straight into the per-type file, so onActivityResult only has to
        // process it; e.g. for DriverTaxiLicence the target is drivertaxilicence.jpg.
        File f = getFileByType(mPhotoType);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android 7, another app gets the file through the FileProvider.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(
                getActivity(), getActivity().getPackageName() + ".provider", f) : Uri.fromFile(f));
        startActivityForResult(takePhotoIntent, TAKE_PHOTO);
    }

    @Override public void onActivityResult(int requestCode, int resultCode,
                                           Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the remembered target and type in place until the next
        // popup overwrites them.
        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == TAKE_PHOTO)
            {
                updateImageInView();
            }

            if(requestCode == PICK_IMAGE)
            {
                // The picked content Uri is not used directly; it is resolved to a path and
                // copied, so later steps work on the same per-type file as the camera path.
                Uri selectedFilePath = data.getData();
                copyToAppFolder(selectedFilePath);
            }
        }
    }

    private void copyToAppFolder(Uri recourceUri)
    {
        // The copy runs off the UI thread behind a progress dialog; on success the view update
        // runs, and on failure the exception message is shown to the user.
        new AsyncJob.Builder<File>()
                .withProgress(getActivity(), R.string.move_file)
                .doWork(() -> {
                    File souceFile = getFileFromGallery(recourceUri);
                    // Uses the type remembered from the popup, so the copy overwrites that type's
                    // local JPEG.
                    File destinationFile = getFileByType(mPhotoType);
                    Utils.copyFile(souceFile, destinationFile);
                    return destinationFile;
                })
                .onSuccess(file -> updateImageInView())
                .onFailure(e -> AlertMessage.show(getActivity(), e.getMessage()))
                .buildAndExecute();
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row; when the resolver returns no cursor, the Uri's own path is used.
     */
    public File getFileFromGallery(Uri contentUri) throws IOException
    {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null,
                                                                 null);
        if (cursor != null)
        {
            try
            {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(proj[0]);
                res = cursor.getString(column_index);
            }
            finally
            {
                // Closed in finally so the cursor is released even when reading the column throws.
                cursor.close();
            }
        }
        else
        {
            res = contentUri.getPath();
        }

        return new File(res);
    }

    private void updateImageInView()
    {
        // Returns early when no popup choice is pending.
        if(mTargerImageView == null)
        {
            return;
        }

        File destFile = getFileByType(mPhotoType);
        // Skipped when the file is missing, but the pending state is still cleared below.
        if(destFile != null && destFile.exists())
        {
            // Rotation comes first, as compression drops the EXIF it reads.
            try
            {
                Utils.rotatePhotoByExif(destFile);
            }
            catch(IOException e)
            {
                LogUtil.log(e);
            }

            try
            {
                // compressing original photo file for reduce a size
                Utils.compressImageFile(destFile, 800, 80);
            }
            catch(IOException e)
            {
                LogUtil.log(e);
            }

            // Decodes the processed local file, so the view shows the same bytes that are sent
            // rather than the server copy.
            Bitmap myBitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath());
            mTargerImageView.setImageBitmap(myBitmap);
            ((DriverProfileActivity) getActivity()).sendToServer(mPhotoType, destFile);
        }

        // Cleared after each attempt, so the next result must follow a new popup.
        mTargerImageView = null;
        mPhotoType = null;
    }

    private File getFileByType(ProfilePhotoType photoType)
    {
        // Files live in the app's own external DCIM folder under a fixed name per type, so each
        // new picture of a type overwrites the last.
        File path = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // The enum constant name is lowercased and given a .jpg suffix; e.g. DriverLicenceBack
        // gives driverlicenceback.jpg.
        return new File(path, photoType.name().toLowerCase()+".jpg");
    }

    @Override public boolean onMenuItemClick(MenuItem item)
    {
        // Returns true only for the two known items, so any other item is reported as unhandled.
        switch(item.getItemId())
        {
            case R.id.menu_select_photo:
                pickImage();
                return true;
            case R.id.menu_take_photo:
                takePhoto();
                return true;
            default:
                return false;
        }
    }
}
