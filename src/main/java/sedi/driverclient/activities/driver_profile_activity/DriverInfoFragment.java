/*
 * Shows and edits the driver's personal data: name, surname, address, phone, email, native
 * language, other languages, an MWST value and a profile photo. The activity pushes a profile
 * through onProfileReceive, which fills the fields. Later it calls onProfileSave, which validates
 * the fields in a fixed order, copies them into the profile it is given, and returns an
 * ErrorResult to stop the save or null to allow it. Address edits are resolved through the
 * geocoder off the UI thread; during a save this returns Hide and, once a single address is
 * settled, calls the activity's saveProfile again. A camera photo is rotated, shown and handed to
 * the activity for upload.
 */
package sedi.driverclient.activities.driver_profile_activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.geo_location.LocationService;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.DriverProfile;
import sedi.android.http_server_client.tansfer_objects.ErrorResult;
import sedi.android.http_server_client.tansfer_objects.ProfilePhotoType;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.geocoderplus.Address;

public class DriverInfoFragment extends Fragment implements DriverProfileActivity.DriveProfileListener,
        DriverProfileActivity.ProfileChangeListener
{
    public static final int LAYOUT = R.layout.fragment_driver_info;

    @BindView(R.id.civPhoto)      CircleImageView civPhoto;
    @BindView(R.id.etName)        EditText        etName;
    @BindView(R.id.etSecondName)  EditText        etSecondName;
    @BindView(R.id.etPhoneNumber) EditText        etPhoneNumber;
    @BindView(R.id.etEmail)       EditText        etEmail;
    @BindView(R.id.etAddress)     EditText        etAddress;
    @BindView(R.id.spnrFirstLang) Spinner         spnrFirstLang;
    @BindView(R.id.etOtherLang)   EditText        etOtherLang;
    @BindView(R.id.etMwst)        EditText        etMwst;

    /**
     * Request code for the camera intent; only this code is handled in onActivityResult.
     */
    public static final int REQUEST_PHOTO = 0;
    /**
     * Created lazily by getDriverPhotoFile and then reused.
     */
    private File mDriverPhoto;

    private Unbinder        mUnbinder;
    /**
     * The last profile pushed by the activity; it holds the reference address and phone that edits
     * are compared with, and the address chosen through the geocoder is written into it.
     */
    private DriverProfile mDriverProfile;

    public static DriverInfoFragment getInstance()
    {
        return new DriverInfoFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState)
    {
        View v = inflater.inflate(LAYOUT, container, false);
        mUnbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override public void onDestroyView()
    {
        // Nulls the bound views; the listeners and checks below touch them, so they need a bound
        // view.
        mUnbinder.unbind();
        super.onDestroyView();
    }

    private void updateViews()
    {
        etName.setText(mDriverProfile.getName());

        etSecondName.setText(mDriverProfile.getSurname());

        // Address text is rendered in the language stored in preferences under LANGUAGE, the same
        // key addressCheck compares with.
        etAddress.setText(mDriverProfile.getAddress().toString(Prefs.getString("LANGUAGE")));
        // Focus loss triggers a check with no follow-up action, so a resolved address only updates
        // the field and the profile.
        etAddress.setOnFocusChangeListener(
               (v, hasFocus) -> addressCheck((EditText)v, hasFocus, null));

        etPhoneNumber.setText(mDriverProfile.getPhone());
        etEmail.setText(mDriverProfile.getEmail());

        // initializing first languages spiner
        ArrayAdapter<String> langSpinnerAdapter = getLangSpinnerAdapter();
        spnrFirstLang.setAdapter(langSpinnerAdapter);
        String firstLang = mDriverProfile.getSelectedNativeLanguage();

        // An empty or missing native language leaves the spinner on its default item.
        if(!TextUtils.isEmpty(firstLang))
        {
            // The adapter holds getAllNativeLanguages, so the saved value is looked up in that
            // list by equality.
            spnrFirstLang.setSelection(langSpinnerAdapter.getPosition(firstLang));
        }

        etOtherLang.setText(mDriverProfile.getSelectedLanguagesString());
        // The field is edited through the multi-choice dialog opened on click.
        etOtherLang.setOnClickListener(view -> showLanguageDialog());

        etMwst.setText(mDriverProfile.getMWST());

        // Starts with the server copy; a new camera photo replaces it in onActivityResult.
        updateDriverPhotoInView(Uri.parse(HttpServerManager.GetInstance()
                                  .getProfileImageUrl(ProfilePhotoType.DriverPhoto, true,-1)));
    }

    /**
     * Returns true when the field still has focus, or when its text equals the stored address in
     * the current language, ignoring case; otherwise it starts an async geocoder lookup and
     * returns false at once. The result lands later: no match shows an error, exactly one is
     * applied and runs action, and several open a chooser. Example during a save: the edited text
     * differs, so false makes onProfileSave return Hide; after the single match is applied, action
     * calls saveProfile, the text now matches, and the check returns true.
     */
    private boolean addressCheck(EditText etAddress, boolean hasFocus, IAction action)
    {
        String destAddress = etAddress.getText().toString();
        String language = Prefs.getString("LANGUAGE");

        // once the field loses focus with a changed address, resolve it via the geocoder
        if(!hasFocus && !destAddress.equalsIgnoreCase(mDriverProfile.getAddress().toString(language)))
        {
            new AsyncJob.Builder<List<Address>>()
                    .withProgress(getActivity(), getString(R.string.CheckAddress))
                    .doWork(() -> LocationService.me().getAddressListByLocationName(destAddress))
                    .onFailure(e -> AlertMessage.show(getActivity(), e.getMessage()))
                    .onSuccess(addressList -> {

                        if(addressList == null || addressList.size() < 1)
                        {
                            AlertMessage.show(getActivity(), R.string.msg_EmptyServerRespnce);
                            return;
                        }

                        // A single match is taken without asking; its rendered text replaces what
                        // the user typed, which is why the next check sees equal strings.
                        if(addressList.size() == 1)
                        {
                            // setting new address
                            mDriverProfile.setAddress(addressList.get(0));
                            etAddress.setText(mDriverProfile.getAddress().toString(language));

                            // The follow-up, such as the repeated save from onProfileSave, runs
                            // only after the address is settled.
                            if(action != null) action.action(null);
                        }
                        else
                        {
                            // show chooser dialog to user
                            showAddressChooserDialog(addressList, language, action);
                        }
                    })
                    .buildAndExecute();

            return false;// check is async, so return false for stopping action
        }

        return true;
    }

    private void showAddressChooserDialog(List<Address> addressList, String language,
                                          IAction action)
    {
        // Labels are the formatted addresses in the same order as addressList, so the tapped index
        // i selects the matching Address.
        List<String> nameList = new ArrayList<>();
        for(Address a: addressList)
            nameList.add(a.getFormattedAddress());

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, nameList);

        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(arrayAdapter, -1, (dialogInf, i) -> {
                    // setting new address
                    mDriverProfile.setAddress(addressList.get(i));
                    etAddress.setText(mDriverProfile.getAddress().toString(language));

                    // The dialog is dismissed only after the choice is applied and the follow-up
                    // has run.
                    if(action != null) action.action(null);
                    dialogInf.dismiss();
                })
                .setPositiveButton(R.string.Cancel, null)
                .create().show();
    }

    private void showLanguageDialog()
    {
        // The map is insertion-ordered over getAllLanguages, so its boolean array lines up index
        // for index with the dialog items.
        final Map<String, Boolean> langsMap = getLangsMap();
        final boolean[] stChecked = ArrayUtils.toPrimitive(
                langsMap.values().toArray(new Boolean[langsMap.size()]));

        new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(mDriverProfile.getAllLanguages(), stChecked,
                                (dialogInf, id, isChecked) ->
                                    langsMap.put(mDriverProfile.getAllLanguages()[id], isChecked))
                .setPositiveButton(R.string.Ok, (dialogInf, id) -> {
                    // Joins the checked languages in list order; e.g. with English and German
                    // checked this builds "English, German, ", and the trailing two characters are
                    // cut to give "English, German".
                    String newLangStr = "";

                    for(String lng: langsMap.keySet())
                        if(langsMap.get(lng))
                            newLangStr += lng + ", ";

                    // trimming end comma char and white space
                    if(newLangStr.length() > 2)
                        newLangStr = newLangStr.substring(0, newLangStr.length()-2);

                    // The field is written only on OK; toggles made before a dismiss change
                    // nothing shown.
                    etOtherLang.setText(newLangStr);
                })
                .create().show();
    }

    /**
     * A language counts as selected when its name occurs anywhere in the field text; e.g. a field
     * holding "English, German" marks both English and German true.
     */
    private Map<String, Boolean> getLangsMap()
    {
        // All languages, each marked whether it is already in the other languages field.
        final String[] langs = mDriverProfile.getAllLanguages();
        String selectedLangString = etOtherLang.getText().toString();

        Map<String, Boolean> langsMap = new LinkedHashMap<>();
        for(String l: langs) langsMap.put(l, selectedLangString.contains(l));
        return langsMap;
    }

    private ArrayAdapter<String> getLangSpinnerAdapter()
    {
        // Items come from getAllNativeLanguages, the same list the saved native language is looked
        // up in.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_spinner_item, mDriverProfile.getAllNativeLanguages());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return dataAdapter;
    }

    @OnClick(R.id.fabTakePhoto) // Photo from camera
    public void fabTakePhotoOnClick()
    {
        // Always the same file, so each new photo overwrites profile_driver.jpg.
        takeDriverPhoto(getDriverPhotoFile());
    }

    // This is photo file of driver
    private File getDriverPhotoFile()
    {
        // Built on first use, while attached, because getActivity supplies the external DCIM
        // folder.
        if(mDriverPhoto == null)
        {
            File path = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM);
            mDriverPhoto = new File(path, "profile_driver.jpg");
        }

        return mDriverPhoto;
    }

    private void takeDriverPhoto(File photo)
    {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android 7, another app gets the file through the FileProvider.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(
                getActivity(), getActivity().getPackageName() + ".provider", photo) : Uri.fromFile(photo));
        startActivityForResult(takePhotoIntent, REQUEST_PHOTO);
    }

    @SuppressWarnings("ConstantConditions")
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_PHOTO)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // The camera wrote to this file through EXTRA_OUTPUT, so the intent data is not
                // read.
                File driverPhoto = getDriverPhotoFile();

                try
                {
                    // A rotation failure is only logged; the photo is still shown and sent as it
                    // is.
                    Utils.rotatePhotoByExif(driverPhoto);
                }
                catch(IOException e)
                {
                    LogUtil.log(e);
                }

                // Shown from the local file straight away, before the upload.
                updateDriverPhotoInView(Uri.fromFile(driverPhoto));
                ((DriverProfileActivity)getActivity()).sendToServer(ProfilePhotoType.DriverPhoto,
                                                                           driverPhoto);
            }
        }
        // super is called for every result, including codes this fragment does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateDriverPhotoInView(Uri imageUri)
    {
        // A null Uri leaves the current picture in place.
        if(imageUri == null)
            return;

        Glide.with(this).load(imageUri).into(civPhoto);
    }

    @Override public void onProfileReceive(DriverProfile driverProfile)
    {
        mDriverProfile = driverProfile;
        updateViews();
    }

    /**
     * Checks run in a fixed order and stop at the first problem, focusing the field at fault;
     * fields before it are already copied into driverProfile and later ones are not. Null means
     * every check passed and every field was copied.
     */
    @Override public ErrorResult onProfileSave(DriverProfile driverProfile)
    {
        // Name
        String name = etName.getText().toString();
        if(name.isEmpty())
        {
            etName.requestFocus();
            return new ErrorResult(ErrorResult.ErrorCodes.Other, getString(R.string.empty_value_message));
        }
        driverProfile.setName(name);

        // Surname
        String surname = etSecondName.getText().toString();
        if(surname.isEmpty())
        {
            etSecondName.requestFocus();
            return new ErrorResult(ErrorResult.ErrorCodes.Other, getString(R.string.empty_value_message));
        }
        driverProfile.setSurname(surname);

        // Address
        String address = etAddress.getText().toString();
        if(address.isEmpty())
        {
            etAddress.requestFocus();
            return new ErrorResult(ErrorResult.ErrorCodes.Other, getString(R.string.empty_value_message));
        }

        // With hasFocus false the check runs unless the text already matches the stored address;
        // when it returns false, Hide stops this save, and the lambda calls saveProfile again once
        // a single address is settled.
        if(!addressCheck(etAddress, false, iAction -> {
            ((DriverProfileActivity) getActivity()).saveProfile();
        }))
        {
            // Drop saving check process for waiting new scenario
            return new ErrorResult(ErrorResult.ErrorCodes.Hide, "");
        }
        // Copies the geocoded Address object from mDriverProfile rather than the raw text, which
        // matches it once the check above has returned true.
        driverProfile.setAddress(mDriverProfile.getAddress()); // This is after check process

        // Phone
        String phone = etPhoneNumber.getText().toString();
        if(phone.isEmpty())
        {
            etPhoneNumber.requestFocus();
            return new ErrorResult(ErrorResult.ErrorCodes.Other, getString(R.string.empty_value_message));
        }
        driverProfile.setPhone(phone);

        // Phone check
        // Note: this check must be last, coz it's has very custom logic with application
        // behavior. Only if all other data is checked and new phone is different - ask any about it
        if(!mDriverProfile.getPhone().equals(phone))
        {
            return new ErrorResult(ErrorResult.ErrorCodes.CheckPhone,
                                   getString(R.string.need_confirm_phone_message));
        }

        // Email
        driverProfile.setEmail(etEmail.getText().toString());

        // First spinner
        driverProfile.setSelectedNativeLanguage((String)spnrFirstLang.getSelectedItem());

        // Other languages
        driverProfile.setSelectedLanguages(etOtherLang.getText().toString());

        // Mwst
        driverProfile.setMWST(etMwst.getText().toString());

        // Null tells the caller the profile is complete and may be saved.
        return null; // all is OK
    }

    @Override
    public void onResetPhone()
    {
        // Restores the received phone, so the next save no longer sees a changed number.
        etPhoneNumber.setText(mDriverProfile.getPhone());
    }
}
