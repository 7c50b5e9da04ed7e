/*
 * Shows and edits the server address and the auto-authorization flag, both kept in Prefs.
 * onCreateView binds the views through ButterKnife, and onResume fills them and arms a watcher
 * that notes any edit of the address. The save button writes both values and reconnects the socket
 * when the address was edited and the client is not fully authorized. It then pops this screen off
 * the back stack, and onDestroy releases the bindings.
 */
package sedi.driverclient.activities.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import sedi.android.net.socket_helper.SocketManager;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class FragmentSettingConnection extends Fragment {

    //Views
    @BindView(R.id.tvServer)
    EditText etServer;
    @BindView(R.id.AutoAuthCheck)
    CheckBox cbAutoAuth;

    //Var
    private Unbinder mUnbinder;
    /**
     * Becomes true on the first edit of the address and is never reset for this instance, so an
     * earlier edit still counts after leaving and resuming.
     */
    private boolean serverIsChanged = false;
    private TextWatcher mServerWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_setting_connection, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ConnectionAndNetwork);
            actionBar.setIcon(R.drawable.ic_white_network_cable);
        }
        initDataForUiElements();
    }

    private void initDataForUiElements() {
        // onResume runs on every return to the screen, so the old watcher is removed first;
        // otherwise setText below would flip serverIsChanged and watchers would pile up.
        if (mServerWatcher != null) {
            etServer.removeTextChangedListener(mServerWatcher);
        }
        etServer.setText(Prefs.getString("SERVER_ADDRESS"));
        // The watcher is attached only after setText, so loading the stored address is not taken
        // for a user edit.
        etServer.addTextChangedListener(mServerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                serverIsChanged = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // parseBoolean gives true only for "true" in any letter case, so a missing or other value
        // leaves the box unchecked.
        cbAutoAuth.setChecked(Boolean.parseBoolean(Prefs.getString("AUTO_AUTHORIZATION")));
    }

    @OnClick(R.id.SaveSettingsButton)
    public void saveSettings() {
        try {
            // Spaces are stripped anywhere in the text, e.g. "a b:80 " is saved as "ab:80".
            Prefs.setValue("SERVER_ADDRESS", etServer.getText().toString().replace(" ", ""));
            Prefs.setValue("AUTO_AUTHORIZATION", cbAutoAuth.isChecked());
            // The address is read back from Prefs, so the socket gets the stripped value.
            if (serverIsChanged && !SeDiDriverClient.IsFullAuthorized) {
                SocketManager.GetInstance().Initialize(Prefs.getString("SERVER_ADDRESS"));
                SocketManager.GetInstance().Connect();
            }

            ToastHelper.showShort(getString(R.string.SettingSaveSuccess));
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            ToastHelper.showError(336, e);
        }
    }

    @Override
    public void onDestroy() {
        mUnbinder.unbind();
        super.onDestroy();
    }
}
