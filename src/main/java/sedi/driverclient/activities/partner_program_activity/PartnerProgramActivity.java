/*
 * Collects a name, a phone number and an app type for a partner referral and passes them to
 * PartnerProgramHelper. onCreate sets the title, binds the views, asks the helper to update its
 * group API key, and clears the phone error whenever the phone text changes. On Send, the number
 * has its spaces removed and is checked against a pattern; if it matches, the name, the phone and
 * the chosen type are forwarded. The contact button either requests the phone and contacts
 * permissions or opens the system contact picker, and onActivityResult fills the form with the
 * picked contact's name and first mobile number.
 */
package sedi.driverclient.activities.partner_program_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import ru.dobrimir.driver.R;

import sedi.android.ui.AlertMessage;
import sedi.android.ui.adapters.PartnerProgramHelper;
import sedi.android.utils.AppPermissionHelper;
import sedi.android.utils.MyContextWrapper;
import sedi.android.utils.Utils;
import sedi.android.utils.Validator;
import sedi.configuration.Prefs;

public class PartnerProgramActivity extends AppCompatActivity {

  private static final int LAYOUT = R.layout.activity_partner_program;

  /**
   * onActivityResult compares against this request code to tell the contact picker's result apart
   * from any other result.
   */
  private static final int REQUEST_CODE_CONTACT_PICK = 0;

  @BindView(R.id.til_phone) TextInputLayout til_phone;
  @BindView(R.id.etPhone) EditText etPhone;
  @BindView(R.id.etName) EditText etName;
  @BindView(R.id.rgAppType) RadioGroup rgAppType;

  /**
   * These are the only two client types sent; getSelectedAppType returns one of them.
   */
  private final String CUSTOMER = "customer";
  private final String EMPLOYEE = "employee";

  private Unbinder mUnbinder;
  private String mApiKey;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LAYOUT);
    // updateTitle touches only the action bar, not any bound view, so it can run before
    // ButterKnife.bind.
    updateTitle();
    mUnbinder = ButterKnife.bind(this);

    PartnerProgramHelper.Companion
        .getInstance()
        .updateGroupApiKey(this);

    etPhone.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit removes the error left on the phone field by a failed check in onSendClick.
        til_phone.setError(null);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  private void updateTitle() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.PartnerProgram);
    }
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.btnSend)
  public void onSendClick() {
    Utils.hideKeyboard(this, etPhone.getWindowToken());

    // Only spaces are removed. For example, "+7 912 345 67 89" becomes "+79123456789", a plus
    // followed by 11 digits, which matches the pattern of a plus and 9 to 15 digits. A number with
    // dashes or brackets fails and shows the error.
    final String correctPhone = etPhone.getText().toString().replace(" ", "");
    if (!Validator.valid("^[+][0-9]{9,15}$", correctPhone)) {
      til_phone.setError(getString(R.string.IncorrerctPhoneNumber));
      return;
    }

    final String clientType = getSelectedAppType();
    final String name = etName.getText().toString();
    final String phone = correctPhone;

    PartnerProgramHelper.Companion
        .getInstance()
        .onSendButtonClick(this, clientType, name, phone);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_CONTACT_PICK) {
      // A cancelled pick, or any result other than RESULT_OK, leaves the form unchanged.
      if (resultCode == RESULT_OK) {
        updateContactData(data);
      }
    }
  }

  private void updateContactData(Intent data) {
    // If the picker returned no data URI, an alert reports that the contact info could not be
    // read.
    if (data != null && data.getData() != null) {

      String[] PROJECTION = new String[]{
          ContactsContract.Contacts._ID,
          ContactsContract.Contacts.DISPLAY_NAME};

      Cursor cursor = getContentResolver().query(data.getData(), PROJECTION, null, null, null);
      // Only the first row is used. Columns 0 and 1 follow PROJECTION's order: the _ID column,
      // then DISPLAY_NAME.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        int contactId = cursor.getInt(0);
        String contactName = cursor.getString(1);

        etName.setText(contactName);
        // The contact cursor has given up its id and name, so it is closed before the phone query
        // opens a second cursor.
        cursor.close();

        // For contact id 42, the clause reads "<CONTACT_ID column> = 42 AND <TYPE column> =
        // <TYPE_MOBILE>", which selects only that contact's mobile-type numbers.
        String where = String.format(Locale.getDefault(), "%1$s = %2$d AND %3$s = %4$d",
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            contactId,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        Cursor phoneCursor =
            getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                where,
                null,
                null);

        // Only the first mobile number is used; if the contact has none, the phone field keeps its
        // old text.
        if (phoneCursor != null && phoneCursor.getCount() > 0) {
          phoneCursor.moveToFirst();
          String number = phoneCursor.getString(0);

          // An empty number skips correctPhoneNumber and is set as it is.
          if (!TextUtils.isEmpty(number)) {
            number = PartnerProgramHelper.Companion.correctPhoneNumber(number, this);
          }

          etPhone.setText(number);

        }
        if (phoneCursor != null) {
          phoneCursor.close();
        }
      } else if (cursor != null) {
        cursor.close();
      }

    } else {
      AlertMessage.show(this, getString(R.string.contact_info_not_retrieved_message));
    }

  }

  @SuppressWarnings("unused")
  @OnClick(R.id.ibtnContactList)
  public void onContactListClick() {
    // When checkPhonePermission returns true, the three permissions are requested and the picker
    // is not opened on this tap; otherwise the contact picker opens at once.
    if (AppPermissionHelper.checkPhonePermission()) {
      AppPermissionHelper.requestPermissions(new String[]{Manifest.permission.CALL_PHONE,
          Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS});
    } else {
      readContacts();
    }
  }

  private void readContacts() {
    Intent intent =
        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    startActivityForResult(intent, REQUEST_CODE_CONTACT_PICK);
  }


  @Override
  protected void onDestroy() {
    mUnbinder.unbind();
    super.onDestroy();
  }

  /**
   * If no radio button is checked, or the checked id is unknown, the type falls back to customer.
   */
  private String getSelectedAppType() {
    String appType;
    switch (rgAppType.getCheckedRadioButtonId()) {
      case R.id.rbCustomerApp:
        appType = CUSTOMER;
        break;
      case R.id.rbDriverApp:
        appType = EMPLOYEE;
        break;
      default:
        appType = CUSTOMER;
    }
    return appType;
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context through MyContextWrapper.wrap with the language saved under LANGUAGE,
    // before any resources are loaded.
    String language = Prefs.getString("LANGUAGE");
    super.attachBaseContext(MyContextWrapper.wrap(newBase, language));
  }
}
