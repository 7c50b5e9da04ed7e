/*
 * Shows the driver's account menu: car list, photo control, driver profile, balance and removing
 * the driver from the device. ButterKnife binds the buttons and click handlers in onCreateView and
 * releases them in onDestroyView through the stored Unbinder, so those two calls must stay paired.
 * Most handlers start another activity and then finish the host. Photo control first needs storage
 * permission and does not finish the host. One build type hides photo control and forces the
 * profile and car-list buttons to be visible.
 */
package sedi.driverclient.activities.GroupingActivity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.ImageInfo;
import sedi.android.objects.Driver;
import sedi.android.utils.AppPermissionHelper;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.balance_activity.BalanceMainActivity;
import sedi.driverclient.activities.car_editor.CarEditorListActivity;
import sedi.driverclient.activities.driver_profile_activity.DriverProfileActivity;
import sedi.driverclient.activities.photo_control_activity.PhotoControlActivity;

public class UserCenterFragment extends Fragment {

    public static final int LAYOUT = R.layout.fragment_user_center;

    /**
     * Returned by ButterKnife.bind; unbinding it nulls the button fields and removes the click
     * listeners.
     */
    private Unbinder mUnbinder;

    /**
     * Assigned during bind and set back to null by unbind.
     */
    @BindView(R.id.btnCarList) Button btnCarList;
    @BindView(R.id.btnPhotocontrol) Button btnPhotocontrol;
    @BindView(R.id.btnDriverProfile) Button btnDriverProfile;

    public UserCenterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        View view = inflater.inflate(LAYOUT, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // Other build types keep whatever visibility the layout defines.
        if (Application.isBuildType(BuildTypes.LiveTaxi)){
            btnPhotocontrol.setVisibility(View.GONE);
            btnDriverProfile.setVisibility(View.VISIBLE);
            btnCarList.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws IllegalStateException when the bindings were already cleared; any such
        // exception is printed rather than thrown out of view teardown.
        try{
            mUnbinder.unbind();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnPhotocontrol)
    public void requestPhotocontrol() {
        // Without storage permission this tap only requests the permission, and the user must tap
        // again once it is granted.
        if (!AppPermissionHelper.checkExternalStoragePermissions()) {
            AppPermissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        } else
            startPhotocontrolActivity(null);
    }

    private void startPhotocontrolActivity(ImageInfo[] images) {
        // Opens photo control for the current driver's id, passing -1 as the last argument.
        startActivity(PhotoControlActivity.getIntent(getContext(), Driver.me().getDriverId(), -1));
    }

    @OnClick(R.id.btnDriverProfile)
    public void showDriverProfileActivity(){
        startActivity(DriverProfileActivity.getIntent(getActivity()));
        getActivity().finish();
    }

    @OnClick(R.id.btnCarList)
    public void showCarListActivity(){
        startActivity(CarEditorListActivity.getIntent(getActivity()));
        getActivity().finish();
    }

    @OnClick(R.id.btnBalance)
    public void showPartnerActivity(){
        startActivity(new Intent(getActivity(), BalanceMainActivity.class));
        getActivity().finish();
    }

    @OnClick(R.id.btnRemoveUser)
    public void removeDriverFromDevice(){
        // The application instance is both the receiver and the argument; the host activity is
        // closed afterwards.
        SeDiDriverClient.Instance.removeDriverFromDevice(SeDiDriverClient.Instance);
        getActivity().finish();
    }
}
