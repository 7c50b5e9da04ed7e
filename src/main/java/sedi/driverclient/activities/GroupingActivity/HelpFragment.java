/*
 * Shows a help menu with three buttons. Each button opens another screen and then finishes the
 * hosting activity, so the menu is not left behind on the back stack. initView must look up the
 * buttons before onViewCreated attaches the listeners. The web-help button is hidden for one build
 * type. Contacts shows a dialog instead of starting an activity, and only for a fully authorized
 * driver.
 */
package sedi.driverclient.activities.GroupingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.browser_activity.BrowserActivity;
import sedi.driverclient.activities.informationActivity.InformationActivity;
import sedi.driverclient.dialogs.GroupInfoDialog;

public class HelpFragment extends Fragment {
    public static final int LAYOUT = R.layout.fragment_help;
    /**
     * All three are null until initView runs from onViewCreated.
     */
    private Button mButtonInformation, btnHelp, mButtonContacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {

        return inflater.inflate(LAYOUT, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        mButtonInformation.setOnClickListener(v -> onInformationClick());
        btnHelp.setOnClickListener(v -> onHelpClick());
        mButtonContacts.setOnClickListener(v->onContactsClick());
        // GONE removes the button from the layout entirely, so it takes no space in that build.
        btnHelp.setVisibility(Application.isBuildType(BuildTypes.LiveTaxi) ? View.GONE : View.VISIBLE);
    }

    private void initView(View view) {
        btnHelp = view.findViewById(R.id.btnHelp);
        mButtonInformation = view.findViewById(R.id.btnInformation);
        mButtonContacts = view.findViewById(R.id.btnContacts);

    }

    private void onContactsClick() {
        // Without full authorization the dialog is skipped, but the activity is still closed.
        if (!SeDiDriverClient.IsFullAuthorized){
            if (getActivity()!=null) getActivity().finish();
            return;
        }
        // The dialog gets the application instance as its context instead of this fragment's
        // activity, which is finished right after show().
        GroupInfoDialog dlgUserInfo = new GroupInfoDialog(SeDiDriverClient.Instance);
        dlgUserInfo.setCancelable(true);
        dlgUserInfo.show();
        if (getActivity()!=null) getActivity().finish();
    }

    private void onInformationClick() {
        startActivity(new Intent(getActivity(), InformationActivity.class));
        if (getActivity()!=null) getActivity().finish();
    }

    void onHelpClick() {
       // Opens the help page in the in-app browser activity.
       startActivity(BrowserActivity.getIntent(getActivity(),"https://help.driverapp.example/mobile/"));
       if (getActivity()!=null) getActivity().finish();
    }
}
