/*
 * Shows and edits the driver's profile across two tabbed fragment pages, a driver data page and a
 * documents page. onCreate builds the pager and then loads the profile from the server in the
 * background, handing the result to every page. Saving asks each page that implements
 * ProfileChangeListener to copy its fields into a fresh DriverProfile. It stops at the first
 * validation error, and otherwise sends the object to the server. Errors from loading and from
 * validation go through one dialog that can retry the load, confirm the phone or close the screen.
 * Photo uploads are handed to FileUploadService with a URL built for the image type.
 */
package sedi.driverclient.activities.driver_profile_activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.WebServerCommand;
import sedi.android.http_server_client.new_api_connector.RequestParams;
import sedi.android.http_server_client.tansfer_objects.DriverProfile;
import sedi.android.http_server_client.tansfer_objects.ErrorResult;
import sedi.android.http_server_client.tansfer_objects.ProfilePhotoType;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.LogUtil;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.dialogs.PhoneConfirmationDialog;
import sedi.driverclient.services.FileUploadService;

public class DriverProfileActivity extends AppCompatActivity {
    public static final int LAYOUT = R.layout.activity_driver_profile;

    @BindView(R.id.tlTabs)
    TabLayout mTabLayout;
    @BindView(R.id.vpView)
    ViewPager vpView;
    private DriverProfilePageAdapter mProfilePageAdapter;
    /**
     * This is the last profile loaded or saved with a true result, and it stays null until the
     * first load succeeds.
     */
    private DriverProfile mDriverProfile;
    private Unbinder mUnbinder;

    public static Intent getIntent(Context context) {
        return new Intent(context, DriverProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        updateTitleBar();
        // Binding must follow setContentView because the views it looks up only exist once the
        // layout is inflated, and the pager setup below uses them.
        mUnbinder = ButterKnife.bind(this);

        PagerAdapter adapter = getAdapter();
        vpView.setAdapter(adapter);
        // A limit equal to the page count (two here) keeps every page alive while it is
        // off-screen, so neither fragment is torn down when the user switches tabs.
        vpView.setOffscreenPageLimit(adapter.getCount());
        mTabLayout.setupWithViewPager(vpView);

        // Loading starts only after the pages are registered in the adapter, so sendDataToListener
        // has fragments to deliver to.
        getDriverProfile();
    }

    private void updateTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.driver_profile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public PagerAdapter getAdapter() {
        // Page order here is both the tab order and the order in which pages are asked to save.
        mProfilePageAdapter = new DriverProfilePageAdapter(getSupportFragmentManager());
        mProfilePageAdapter.addPage(getString(R.string.driver_data), DriverInfoFragment.getInstance());
        mProfilePageAdapter.addPage(getString(R.string.documents), DriverDocumentFragment.getInstance());
        return mProfilePageAdapter;
    }

    /**
     * The request runs in the background behind a progress dialog. A failure is shown as a
     * ConnectedError, whose dialog offers Repeat, which calls this method again, or Close.
     */
    public void getDriverProfile() {
        new AsyncJob.Builder<DriverProfile>()
                .withProgress(this, R.string.WaitingServerResponce)
                .doWork(() -> HttpServerManager.GetInstance().getDriverProfile())
                .onSuccess(driverProfile -> {
                    mDriverProfile = driverProfile;
                    sendDataToListener();
                })
                .onFailure(e -> showErrorAlertDialog(null,
                        new ErrorResult(ErrorResult.ErrorCodes.ConnectedError, e.getMessage())))
                .buildAndExecute();
    }

    private void sendDataToListener() {
        for (int i = 0; i < mProfilePageAdapter.getCount(); i++) {
            // A page that is not a DriveProfileListener, or that throws, is only logged, so the
            // remaining pages still receive the profile.
            try {
                ((DriveProfileListener) mProfilePageAdapter.getItem(i)).onProfileReceive(mDriverProfile);
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mUnbinder.unbind();
        super.onDestroy();
    }

    public void sendToServer(ProfilePhotoType type, File fileToUpload) {
        final String license = Driver.me().getLicense();
        RequestParams requestParams = new RequestParams();
        requestParams.add("imageType", type.name());
        // Only the taxi licence images, front and back, also carry the car number. Other types
        // send just imageType, which is the enum constant's name.
        if (type.equals(ProfilePhotoType.DriverTaxiLicence) || type.equals(ProfilePhotoType.DriverTaxiLicenceBack)) {
            requestParams.add("carNumber", Driver.me().getCarInfo().realmGet$CarNumber());
        }
        final String uploadServiceURI = HttpServerManager.GetInstance().getWebConnector().getUrlAsString(WebServerCommand.SetImage, requestParams);
        // The upload runs in FileUploadService, and this method does no network work itself.
        FileUploadService.startUploadImage(this, license, uploadServiceURI, Uri.fromFile(fileToUpload));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_driver_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save does not return true, so after saving the event still falls through to super.
            case R.id.menu_item_save:
                saveProfile();
                break;
            case android.R.id.home:
                finish();
                // The home (up) button closes the screen instead of navigating to a parent.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveProfile() {
        // The pages fill this new profile, and any field that no page sets stays as a new
        // DriverProfile leaves it.
        final DriverProfile driver = new DriverProfile();

        ErrorResult errorResult = null;

        for (int i = 0; i < mProfilePageAdapter.getCount(); i++) {
            Fragment item = mProfilePageAdapter.getItem(i);
            if (item instanceof ProfileChangeListener) {
                // A page returns null when its input is valid. The first non-null error ends the
                // loop, so later pages are not asked to save.
                errorResult = ((ProfileChangeListener) item).onProfileSave(driver);
                if (errorResult != null) {
                    break;
                }
            }
        }

        if (errorResult != null) {
            // driver is passed along so that the phone check dialog can read the phone number the
            // pages just entered.
            showErrorAlertDialog(driver, errorResult);
            return;
        }
        new AsyncJob.Builder<Boolean>()
                .withProgress(this, R.string.WaitingServerResponce)
                .doWork(() -> HttpServerManager.GetInstance().setDriverProfile(driver))
                .onSuccess(aBoolean -> {
                    // A false result from the server leaves mDriverProfile unchanged and shows
                    // nothing.
                    if (!aBoolean) return;
                    mDriverProfile = driver;
                    Toast.makeText(this, R.string.success_save, Toast.LENGTH_SHORT).show();
                })
                .onFailure(e -> AlertMessage.show(DriverProfileActivity.this, e.getMessage()))
                .buildAndExecute();
    }

    private void showErrorAlertDialog(DriverProfile driver, ErrorResult error) {
        // Errors coded Hide show no dialog at all.
        if (error.getErrorCode().equals(ErrorResult.ErrorCodes.Hide)) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must pick one of its buttons.
        builder.setCancelable(false);
        builder.setMessage(error.getMessage());
        if (error.getErrorCode().equals(ErrorResult.ErrorCodes.CheckPhone)) {
            builder.setPositiveButton(R.string.Check, (di, i) -> {
                // Once a phone value is confirmed, it is set on mDriverProfile and saving starts
                // over from the pages.
                PhoneConfirmationDialog dialog = new PhoneConfirmationDialog(DriverProfileActivity.this, driver.getPhone(), (String value) -> {
                    mDriverProfile.setPhone(value);
                    saveProfile();
                });
                dialog.show();
            });
            builder.setNegativeButton(R.string.without_check, (di, i) -> {
                // Each page's onResetPhone runs before saving again, so the retry collects
                // whatever phone the pages hold after the reset.
                resetPhone();
                saveProfile();
            });
        } else if (error.getErrorCode().equals(ErrorResult.ErrorCodes.ConnectedError)) {
            builder.setPositiveButton(R.string.Repeat, (di, i) -> getDriverProfile());
            builder.setNegativeButton(R.string.Close, (di, i) -> finish());
        } else {
            builder.setPositiveButton(R.string.Ok, null);
        }
        builder.create().show();
    }

    private void resetPhone() {
        for (int i = 0; i < mProfilePageAdapter.getCount(); i++) {
            try {
                Fragment item = mProfilePageAdapter.getItem(i);
                if (item instanceof ProfileChangeListener) {
                    ((ProfileChangeListener)item).onResetPhone();
                }
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context using the LANGUAGE preference before the activity attaches to it,
        // and the information screen applies the same wrap.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }

    /**
     * Implemented by pages that only display the loaded profile.
     */
    public interface DriveProfileListener {
        void onProfileReceive(DriverProfile driverProfile);
    }

    /**
     * Implemented by pages that also write their edited values into the outgoing profile.
     * onProfileSave returns null when the input is valid, or the ErrorResult to show.
     */
    public interface ProfileChangeListener extends DriveProfileListener {
        ErrorResult onProfileSave(DriverProfile driverProfile);
        void onResetPhone();
    }

}
