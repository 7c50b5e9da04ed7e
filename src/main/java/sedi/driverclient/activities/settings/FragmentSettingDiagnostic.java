/*
 * Offers three external diagnostic apps, for GPS, network speed and phone information, and
 * launches the chosen one. onViewCreated caches the PackageManager and attaches this fragment as
 * the click listener of the three rows. onClick maps a row id to a package name, and
 * runDiagnosticApp then starts that app or, if it cannot be launched, asks whether to open its
 * store page.
 */
package sedi.driverclient.activities.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.dobrimir.driver.R;

import sedi.android.ui.MessageBox;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;

public class FragmentSettingDiagnostic extends Fragment implements View.OnClickListener {
    //Var
    private PackageManager pm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setting_diagnostic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pm must be set before the rows get listeners, because each click goes through
        // runDiagnosticApp, which uses it.
        pm = getActivity().getPackageManager();
        initUiElements();
    }


    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.AppForTest);
            actionBar.setIcon(R.drawable.ic_white_stethoscope);
        }
    }

    private void initUiElements() {
        getActivity().findViewById(R.id.dl_rlGpsTest).setOnClickListener(this);
        getActivity().findViewById(R.id.dl_rlNetSpeedTest).setOnClickListener(this);
        getActivity().findViewById(R.id.dl_rlPhoneInfo).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three rows fall through and do nothing.
        switch (view.getId()) {
            case R.id.dl_rlGpsTest:
                runDiagnosticApp("com.chartcross.gpstest");
                break;
            case R.id.dl_rlNetSpeedTest:
                runDiagnosticApp("eu.vspeed.android");
                break;
            case R.id.dl_rlPhoneInfo:
                runDiagnosticApp("com.mobitrendz.phoneinfo");
                break;
        }
    }

    private void runDiagnosticApp(final String pack) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and that leads to the store prompt.
        Intent intent = pm.getLaunchIntentForPackage(pack);
        if (intent != null) startActivity(intent);
        else
            MessageBox.show(getActivity().getString(R.string.missing_download_app_message), null, new UserChoiseListener() {
                @Override
                public void OnOkClick() {
                    super.OnOkClick();
                    try {
                        // The market URI opens the store page for the same package name; if
                        // startActivity throws, for example when no app handles the URI, the error
                        // is only logged.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));
                        // NO_HISTORY keeps the store screen out of the history once the user
                        // leaves it.
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        FragmentSettingDiagnostic.this.startActivity(i);
                    } catch (Exception e) {
                        LogUtil.log(e);
                    }
                }

                @Override
                public void onCancelClick() {
                    super.onCancelClick();
                }
            }, true, new int[]{R.string.Yes, R.string.No});
    }
}
