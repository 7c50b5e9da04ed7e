/*
 * Edits order-related flags in Prefs plus a countdown in seconds. onCreateView inflates and binds
 * the views and hides the overlay checkbox on devices that AppPermissionHelper excludes. onResume
 * loads every control from Prefs and wires the call and SMS checkboxes to exclude each other.
 * Saving writes the values one by one and closes the screen, but stops early and leaves it open
 * when the overlay permission is missing or the countdown is out of range.
 */
package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.AppPermissionHelper;
import sedi.configuration.Prefs;

public class FragmentSettingOrders extends Fragment {

    @BindView(R.id.autoAddOrderOnList) CheckBox cbAutoaddOnList;
    @BindView(R.id.moveOnBoursePage) CheckBox cbMoveOnBoursePage;
    @BindView(R.id.cbRoadDistance) CheckBox cbRoadDistance;
    @BindView(R.id.showOfferWindow) CheckBox cbShowOfferWindow;
    @BindView(R.id.etCountdownTime) EditText etCountdownTime;
    @BindView(R.id.cbShowOrderAboveOtherWindows) CheckBox cbShowOrderAboveOtherWindows;
    @BindView(R.id.cbShowTaximeterOnStart) CheckBox cbShowTaximeterOnStart;
    @BindView(R.id.cbIgnoreAuction) CheckBox cbIgnoreAuction;
    @BindView(R.id.cbCalcDistanceByActiveOrder) CheckBox cbCalcDistanceByActiveOrder;
    @BindView(R.id.cbUseNaviOnTakeOrder) CheckBox cbUseNaviOnTakeOrder;
    @BindView(R.id.cbCallToUser) CheckBox cbCallToUser;
    @BindView(R.id.cbSendSMSToUser) CheckBox cbSendSMStoUser;

    private Unbinder mUnbinder;

    @OnClick(R.id.SaveSettingsButton)
    public void save(){
        saveSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_orders, container, false);
        this.mUnbinder = ButterKnife.bind(this, view);
        // The checkbox is only hidden, so its stored value is still loaded into it and saved from
        // it.
        if(AppPermissionHelper.isExcludeAlertWindowDevice())
            cbShowOrderAboveOtherWindows.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.OrderAndBourser);
            actionBar.setIcon(R.drawable.ic_white_purchase_order);
        }
        // This runs on every resume, including the return from the overlay permission screen, so
        // the controls are reloaded from Prefs each time.
        initDataForUiElements();
    }

    private void initDataForUiElements(){
        cbCalcDistanceByActiveOrder.setChecked(Prefs.getBool("DISTANCE_FROM_ORDER_LAST_POINT"));
        cbAutoaddOnList.setChecked(Prefs.getBool("AUTOADD_ON_LIST"));
        cbRoadDistance.setChecked(Prefs.getBool("DISTANCE_ON_ROADS"));
        cbMoveOnBoursePage.setChecked(Prefs.getBool("AUTO_MOVE_BOURSE_PAGE"));
        cbShowOfferWindow.setChecked(Prefs.getBool("SHOW_OFFER_WINDOW"));
        etCountdownTime.setText(Prefs.getString("COUNTDOWN_TIME_IN_SEC"));
        cbCallToUser.setChecked(Prefs.getBool("KEY_CALL_DEFAULT"));
        cbSendSMStoUser.setChecked(Prefs.getBool("KEY_SMS_DEFAULT"));
        cbShowOrderAboveOtherWindows.setChecked(Prefs.getBool("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS"));

        // Calling and sending SMS by default exclude each other
        cbCallToUser.setOnClickListener(v->{
            // The click listener runs after the box has toggled, so ticking call while SMS is
            // ticked immediately unticks call again, and the user must clear SMS first. Unticking
            // is never blocked.
            if (cbSendSMStoUser.isChecked())
                cbCallToUser.setChecked(false);
        });

        cbSendSMStoUser.setOnClickListener(v->{
            if (cbCallToUser.isChecked())
                cbSendSMStoUser.setChecked(false);
        });

        cbShowTaximeterOnStart.setChecked(Prefs.getBool("SHOW_TAXIMETER_ON_START"));
        cbIgnoreAuction.setChecked(Prefs.getBool("IGNORE_AUCTION"));
        cbUseNaviOnTakeOrder.setChecked(Prefs.getBool("USE_NAVI_ON_TAKE_ORDER"));
    }

    private void saveSettings(){
        try{
            Prefs.setValue("AUTOADD_ON_LIST", cbAutoaddOnList.isChecked());
            Prefs.setValue("DISTANCE_ON_ROADS", cbRoadDistance.isChecked());
            Prefs.setValue("AUTO_MOVE_BOURSE_PAGE", cbMoveOnBoursePage.isChecked());

            Prefs.setValue("SHOW_OFFER_WINDOW", cbShowOfferWindow.isChecked());
            Prefs.setValue("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS", cbShowOrderAboveOtherWindows.isChecked());

            // The overlay flag is already stored at this point. Without the permission, the method
            // asks for it and returns, so the call, SMS, taximeter, auction, distance, countdown
            // and navigation values keep their old stored values and the screen stays open for
            // another save.
            if(cbShowOrderAboveOtherWindows.isChecked() && !AppPermissionHelper.systemAlertPermissionIsEnabled(getActivity())) {
                AppPermissionHelper.requestSystemAlertPermission(getActivity());
                return;
            }
            Prefs.setValue("KEY_CALL_DEFAULT", cbCallToUser.isChecked());
            Prefs.setValue("KEY_SMS_DEFAULT", cbSendSMStoUser.isChecked());

            Prefs.setValue("SHOW_TAXIMETER_ON_START", cbShowTaximeterOnStart.isChecked());
            Prefs.setValue("IGNORE_AUCTION", cbIgnoreAuction.isChecked());
            Prefs.setValue("DISTANCE_FROM_ORDER_LAST_POINT", cbCalcDistanceByActiveOrder.isChecked());

            // Empty or non-numeric text makes valueOf throw NumberFormatException, which the catch
            // below reports. Only 3 to 60 pass: 2 and 61 are rejected, while 3 and 60 are
            // accepted.
            Integer countdown = Integer.valueOf(etCountdownTime.getText().toString());
            if(countdown >= 61 || countdown <= 2){
                MessageBox.show(getString(R.string.msg_CountdownValueNotValid), null);
                etCountdownTime.requestFocus();
                // On rejection, the values written above stay stored, the countdown keeps its old
                // value and focus moves to the field.
                return;
            }
             // The text is stored as entered rather than as the parsed number, so "05" is saved as
             // "05".
             Prefs.setValue("COUNTDOWN_TIME_IN_SEC", etCountdownTime.getText().toString());

             Prefs.setValue("USE_NAVI_ON_TAKE_ORDER", cbUseNaviOnTakeOrder.isChecked());

            getActivity().getSupportFragmentManager().popBackStack();
        }
        catch(Exception ex){
            ToastHelper.showError(339, ex);
        }
    }

    @Override
    public void onDestroy(){
        this.mUnbinder.unbind();
        super.onDestroy();
    }
}
