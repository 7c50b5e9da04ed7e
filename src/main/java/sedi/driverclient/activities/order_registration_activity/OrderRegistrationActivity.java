/*
 * Lets a driver register a new order at the driver's current position. onCreate binds the views,
 * widens the window, sets up LocationService and reads the location into mLatLong; if that
 * location is invalid, a dialog offers to retry or to close. Pressing the registration button
 * builds a DriverOrderRegistration from the name, phone, mLatLong and the chosen status. It sends
 * this through ServerProxy on an AsyncJob that shows a progress dialog, and the activity finishes
 * only when the server returns true.
 */
package sedi.driverclient.activities.order_registration_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.geo_location.LocationService;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.objects.DriverOrderRegistration;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;

public class OrderRegistrationActivity extends AppCompatActivity {

  private static final int LAYOUT_RES = R.layout.activity_order_registration;

  @BindView(R.id.etCustomerName) EditText etCustomerName;
  @BindView(R.id.etCustomerPhone) EditText etCustomerPhone;
  @BindView(R.id.etStartAddress) EditText etStartAddress;
  @BindView(R.id.rgStatus) RadioGroup rgStatus;
  @BindView(R.id.btnRegistration) Button btnRegistration;

  private LatLong mLatLong;

  public static Intent getIntent(Context context){
    return new Intent(context, OrderRegistrationActivity.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LAYOUT_RES);
    ButterKnife.bind(this);

    updateActivityLayoutParams();

    // LocationService.with(this) runs before updateCurrentPlace, which reads the location through
    // LocationService.me().
    LocationService.with(this);

    updateCurrentPlace();
  }

  /**
   * Full width with content height, so the window spans the screen horizontally but is only as
   * tall as the form.
   */
  private void updateActivityLayoutParams() {
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    getWindow().setAttributes(params);
  }

  @OnClick(R.id.btnClose)
  public void onButtonCloseClick(){
    finish();
  }

  @OnClick(R.id.btnRegistration)
  public void onRegistrationClick(){
    // The button stays disabled while the job runs, so repeated taps cannot send the same order
    // twice; both onSuccess and onFailure enable it again.
    setRegistrationButtonEnabled(false);

    // The default status is InWay; the status is Execute only when the rbWorkExecuting radio
    // button is checked.
    OrderStatus orderStatus = OrderStatus.InWay;
    if(isWorkStatusChecked()){
      orderStatus = OrderStatus.Execute;
    }
    final String customerName = etCustomerName.getText().toString();
    final String customerPhone = etCustomerPhone.getText().toString();
    final DriverOrderRegistration driverOrderRegistration = new DriverOrderRegistration(customerName, customerPhone, mLatLong, orderStatus);
    registerNewOrder(driverOrderRegistration);
  }

  private void setRegistrationButtonEnabled(boolean value) {
    btnRegistration.setEnabled(value);
  }

  private void registerNewOrder(DriverOrderRegistration driverOrderRegistration){
    new AsyncJob.Builder<Boolean>()
        .withProgress(OrderRegistrationActivity.this, R.string.registration_order)
        .doWork(() -> ServerProxy.GetInstance()
            .RegisterNewOrder(driverOrderRegistration))
        .onSuccess(registered -> {
          setRegistrationButtonEnabled(true);
          // A false result keeps the activity open with a bad-request alert, so the driver can
          // press the button again.
          if(!registered){
            AlertMessage.show(OrderRegistrationActivity.this, R.string.bad_request);
          } else {
            finish();
          }
        })
        .onFailure(exception -> {
          setRegistrationButtonEnabled(true);
          // The exception's message is shown to the user unchanged.
          AlertMessage.show(OrderRegistrationActivity.this, exception.getMessage());
        })
        .buildAndExecute();
  }

  public void updateCurrentPlace(){
    mLatLong = LocationService.me().getLocation().getLatLong();
    // On an invalid location the address field is left unchanged. Repeat calls this method again
    // to read a fresh location, and Close finishes the activity.
    if (!mLatLong.isValid()) {
      AlertMessage.show(this, "Incorrect location error", null,
          true,
          new UserChoiseListener() {
            @Override
            public void OnOkClick() {
              updateCurrentPlace();
            }

            @Override
            public void onCancelClick() {
              finish();
            }
          },
          new int[]{R.string.Repeat, R.string.Close});
      return;
    }
    // The start field receives the text form of the coordinates, not a street address.
    etStartAddress.setText(mLatLong.toString());
  }

  public boolean isWorkStatusChecked(){
    return (rgStatus.getCheckedRadioButtonId() == R.id.rbWorkExecuting);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Passes the base context through MyContextWrapper.wrap with the language saved under
    // LANGUAGE, before any of the activity's resources are loaded.
    String language = Prefs.getString("LANGUAGE");
    super.attachBaseContext(MyContextWrapper.wrap(newBase, language));
  }
}
