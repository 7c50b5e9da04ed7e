/*
 * Lets the user search server contacts by name and open a message page for the one they choose. A
 * search click checks the trimmed text, then runs the request as an AsyncJob with a progress
 * indicator. It then either reports that nothing was found or opens a separate list dialog.
 * Choosing a row adds the contact through ContactManager and shows its message page. The search
 * dialog closes as soon as the list appears, and dismiss releases its view bindings.
 */
package sedi.driverclient.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.ContactForSearch;
import sedi.android.messaging.Contact;
import sedi.android.messaging.ContactManager;
import sedi.android.ui.MainViewManager;

public class ContactSearchDialog extends AppCompatDialog {

    private final Unbinder mUnbinder;

    Context mContext;

    @BindView(R.id.etName)
    EditText etName;

    public ContactSearchDialog(Context context) {
        super(context, R.style.MyAlertDialog);
        mContext = context;
        setTitle(R.string.SearchContacts);
        setContentView(R.layout.dialog_contact_search);
        mUnbinder = ButterKnife.bind(this);

        // Requests the soft keyboard so typing can start at once in the name field.
        showKeyboard();
    }

    private void showKeyboard() {
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @OnClick(R.id.btnSearch)
    public void onSearchButtonClick() {
        String name = etName.getText().toString();
        name = name.trim();
        // Names shorter than three characters after trimming are rejected before any request is
        // made. For example, " ab " becomes "ab" of length 2 and shows the short-name message.
        if (TextUtils.isEmpty(name) || name.length() < 3) {
            String msg = mContext.getString(R.string.msg_ShortContactName);
            showMessage(msg);
            etName.requestFocus();
            return;
        }
        requestContacts(name);
    }

    private void requestContacts(String name) {
        ContactSearchDialog self = this;
        // A failed request shows the exception message. Results, which may be null, go to
        // showContacts.
        new AsyncJob.Builder<ContactForSearch[]>()
                .withProgress(mContext, null)
                .doWork(() -> HttpServerManager.GetInstance().searchContacts(name))
                .onSuccess(contacts -> self.showContacts(contacts))
                .onFailure(ex -> showMessage(ex.getMessage()))
                .buildAndExecute();
    }

    private void showContacts(ContactForSearch[] contacts) {
        // Null and empty results are handled the same way. The entered text is selected so the
        // user can type over it and search again.
        if (contacts == null || contacts.length <= 0) {
            showMessage(mContext.getString(R.string.msg_ContactNotFinded));
            etName.selectAll();
            return;
        }
        // ArrayAdapter shows each result as its toString() in a single-line row.
        ArrayAdapter<ContactForSearch> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, contacts);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.select_needed_contact)
                .setPositiveButton(R.string.Close, null)
                .setAdapter(adapter, (dialogInterface, i) -> {
                    // The adapter wraps this same array, so index i points straight at the clicked
                    // contact.
                    Contact contact = contacts[i].getContact();
                    ContactManager.GetInstance().AddContact(contact);
                    MainViewManager.GetInstance().ShowMessagePage(contact);
                })
                .create().show();
        // Only this search dialog closes. The result list is a separate dialog and stays open.
        dismiss();
    }

    private void showMessage(String msg) {
        new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(R.string.Ok, null).create().show();
    }

    @Override
    public void dismiss() {
        // Bindings are released before the window closes, which sets etName to null.
        mUnbinder.unbind();
        super.dismiss();
    }
}
