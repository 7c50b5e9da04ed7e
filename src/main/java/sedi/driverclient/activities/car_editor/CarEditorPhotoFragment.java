/*
 * Shows and replaces one car's registration licence photo. The current image is loaded from its
 * server URL; tapping the label opens a popup offering a gallery pick or a camera shot, and the
 * chosen target view and photo type are kept in fields until the result arrives. Both paths end in
 * updateImageInView on a fixed file per photo type. When that file exists, the method fixes its
 * rotation, compresses, shows and uploads it, and in every case it then clears those fields.
 */
package sedi.driverclient.activities.car_editor;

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

import java.io.File;
import java.io.IOException;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.WebServerCommand;
import sedi.android.http_server_client.new_api_connector.RequestParams;
import sedi.android.http_server_client.tansfer_objects.ProfilePhotoType;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.driverclient.services.FileUploadService;

public class CarEditorPhotoFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {
  private static final String ID = "ID";
  public static final int LAYOUT = R.layout.fragment_car_editor_photo;
  /**
   * Request codes that tell the two activity results apart in onActivityResult.
   */
  public static final int PICK_IMAGE = 124;
  public static final int TAKE_PHOTO = 123;

  @BindView(R.id.ivCarRegistrationLicence)
  ImageView ivCarRegistrationLicence;
  @BindView(R.id.tvCarRegistrationLicence)
  TextView tvCarRegistrationLicence;

  private int mCarId;
  private Unbinder mUnbinder;
  private ImageView mTargerImageView;
  private ProfilePhotoType mPhotoType;

  public static CarEditorPhotoFragment getInstance(int id) {
    CarEditorPhotoFragment fragment = new CarEditorPhotoFragment();

    Bundle args = new Bundle();
    args.putInt(ID, id);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View root = inflater.inflate(R.layout.fragment_car_editor_photo, container, false);
    mUnbinder = ButterKnife.bind(this, root);

    if (getArguments() != null) {
      // A missing id reads as -1; with no arguments at all, the id keeps its default of 0.
      mCarId = getArguments().getInt(ID, -1);
    }

    init();

    return root;
  }

  @Override
  public void onDestroyView() {
    // Released before the view goes, so the fragment keeps no references to the destroyed views.
    mUnbinder.unbind();
    super.onDestroyView();
  }

  private void init() {
    String imageLicenceUrl = HttpServerManager.GetInstance().getProfileImageUrl(ProfilePhotoType.CarRegistrationLicence, true, mCarId);
    // Glide.with(this) ties the request to this fragment's lifecycle.
    Glide.with(this).load(imageLicenceUrl).into(ivCarRegistrationLicence);

    tvCarRegistrationLicence.setOnClickListener(v -> showPopupMenu(v, ivCarRegistrationLicence, ProfilePhotoType.CarRegistrationLicence));
  }

  private void showPopupMenu(View view, ImageView targetImageView, ProfilePhotoType profilePhotoType) {
    // Remembered for onActivityResult, since the result arrives later through a separate callback.
    mTargerImageView = targetImageView;
    mPhotoType = profilePhotoType;

    PopupMenu popupMenu = new PopupMenu(getActivity(), view);
    MenuInflater inflater = new MenuInflater(getActivity());
    inflater.inflate(R.menu.menu_profile_popup, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(this);
    popupMenu.show();
  }

  private void pickImage() {
    Intent intent = new Intent(Intent.ACTION_PICK,
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    // Narrows the pick to this image type; the chosen item's Uri comes back in the result's data.
    intent.setType("image/jpg");
    startActivityForResult(intent, PICK_IMAGE);
  }

  private void takePhoto() {
    // The camera writes straight into the file for the current photo type, so its result carries
    // nothing that needs reading.
    File file = getFileByType(mPhotoType);
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // From Android 7, another app gets the file through the FileProvider.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(
          getActivity(), getActivity().getPackageName() + ".provider", file) : Uri.fromFile(file));
    startActivityForResult(intent, TAKE_PHOTO);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled or failed results are ignored, and the target and type stay set.
    if (resultCode != Activity.RESULT_OK) return;

    if (requestCode == TAKE_PHOTO) {
      updateImageInView();
    }

    if (requestCode == PICK_IMAGE) {
      // A gallery pick is first copied into the type's file, and updateImageInView runs only after
      // the copy succeeds.
      copyToAppFolder(data.getData());
    }
  }

  private void copyToAppFolder(Uri uri) {
    new AsyncJob.Builder<File>()
          .withProgress(getActivity(), R.string.move_file)
          .doWork(() -> {
            File fromPath = getFileFromGallery(uri);
            // Copying into the same per-type file the camera uses lets updateImageInView treat
            // both sources alike.
            File toPath = getFileByType(mPhotoType);
            Utils.copyFile(fromPath, toPath);
            return toPath;
          })
          .onSuccess(result -> updateImageInView())
          .onFailure(e -> AlertMessage.show(getActivity(), e.getMessage()))
          .buildAndExecute();
  }

  public File getFileFromGallery(Uri uri) throws IOException {
    String[] pathColumn = {MediaStore.Images.Media.DATA};
    String filePath;

    // Resolves the content Uri to a file path through the DATA column; when the resolver returns
    // no cursor, the Uri's own path is used instead.
    Cursor cursor = getActivity().getContentResolver().query(uri, pathColumn, null, null, null);

    if (cursor != null) {
      try {
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(pathColumn[0]);
        filePath = cursor.getString(columnIndex);
      } finally {
        // Closed in finally, so the cursor is released even if reading the column throws.
        cursor.close();
      }
    } else {
      filePath = uri.getPath();
    }

    return new File(filePath);
  }

  private void updateImageInView() {
    // With no target chosen through the popup, there is nothing to update.
    if (mTargerImageView == null) return;

    File file = getFileByType(mPhotoType);

    if (file != null && file.exists()) {

      try {
        // EXIF rotation and compression each only log their failures, so display and upload still
        // go ahead with the file as it is. Rotation comes first, as compression drops the EXIF.
        Utils.rotatePhotoByExif(file);
      }catch (IOException e){
        LogUtil.log(e);
      }

      try {
        Utils.compressImageFile(file, 800, 80);
      }catch (IOException e){
        LogUtil.log(e);
      }

      // Decoded after compression, so the view shows the same file that gets uploaded.
      Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
      mTargerImageView.setImageBitmap(bitmap);

      sendToServer(mPhotoType, file);
    }

    // Cleared in every case, so a later result without a new popup choice is ignored.
    mTargerImageView = null;
    mPhotoType = null;
  }

  public void sendToServer(ProfilePhotoType imageType, File path) {
    // The upload gets the driver's licence and a SetImage URL whose parameters carry the image
    // type's enum name and this car's id.
    String licence = Driver.me().getLicense();

    RequestParams requestParams = new RequestParams();
    requestParams.add("imageType", imageType.name());
    requestParams.add("carId", mCarId);

    String params = HttpServerManager.GetInstance().getWebConnector().getUrlAsString(WebServerCommand.SetImage, requestParams);

    // Uri.fromFile suffices here because the file goes to this app's own upload service rather
    // than to another app.
    FileUploadService.startUploadImage(getActivity(), licence, params, Uri.fromFile(path));
  }

  private File getFileByType(ProfilePhotoType photoType) {
    File path = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
    // There is one file per type in the app's external DCIM folder, named after the lowercased
    // type: CarRegistrationLicence gives carregistrationlicence.jpg, and each new photo overwrites
    // it.
    return new File(path, photoType.name().toLowerCase() + ".jpg");
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    int itemId = item.getItemId();

    if (itemId == R.id.menu_select_photo) {
      pickImage();
      return true;
    } else if (itemId == R.id.menu_take_photo) {
      takePhoto();
      return true;
    }

    // Items other than the two photo actions are left unhandled.
    return false;
  }
}
