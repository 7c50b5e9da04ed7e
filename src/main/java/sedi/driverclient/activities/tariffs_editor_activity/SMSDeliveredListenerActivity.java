/*
 * Passes a pending SMS request to the device's messaging app and reports the result for it.
 * onCreate reads the text and the recipient from the intent; if either is blank it reports failure
 * for the static SeDiDriverClient.sSendSMSEvent and leaves. Otherwise onResume reports success and
 * opens a compose screen pre-filled with the text, and it leaves once no event is pending.
 */
package sedi.driverclient.activities.tariffs_editor_activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

public class SMSDeliveredListenerActivity extends AppCompatActivity
{
	public static final String KEY_MESSAGE = SMSDeliveredListenerActivity.class.getCanonicalName() + "KEY_MESSAGE";
	public static final String KEY_PHONE_TO = SMSDeliveredListenerActivity.class.getCanonicalName() + "KEY_PHONE_TO";

	private ContentResolver contentResolver;
	private ContentObserver mContentObserver;
	private SMSStatusStore mSMSStatusStore;
	private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 1;
	private String message = "";
	private String phoneTo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_view);

		if (getIntent() != null)
		{
			// A missing extra becomes an empty string, so the check below catches both absent and
			// blank values.
			message = getIntent().getStringExtra(KEY_MESSAGE) == null ? "" : getIntent().getStringExtra(KEY_MESSAGE);
			phoneTo = getIntent().getStringExtra(KEY_PHONE_TO) == null ? "" : getIntent().getStringExtra(KEY_PHONE_TO);
		}

		if (message.equals("") || phoneTo.equals(""))
		{
			if (SeDiDriverClient.sSendSMSEvent != null)
				SeDiDriverClient.Instance.SendDeliveryReport(SeDiDriverClient.sSendSMSEvent.getMessageID(), false);

			onBackPressed();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// This runs on every resume. While the event stays set, returning to this screen reports
		// success again and reopens the compose screen.
		if (SeDiDriverClient.sSendSMSEvent != null)
			sendSMS();

		if (SeDiDriverClient.sSendSMSEvent == null)
			onBackPressed();
	}

	private void sendSMS()
	{
		// The success report goes out before the compose screen opens, so it records the hand-off
		// and not what the user then does in the messaging app.
		SeDiDriverClient.Instance.SendDeliveryReport(SeDiDriverClient.sSendSMSEvent.getMessageID(), true);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneTo));
		sendIntent.putExtra("sms_body", message);
		startActivity(sendIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is returned as unhandled without reaching the superclass. Every other key
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// The locale wrapper is built on the application context instead of newBase, with the
		// language stored under LANGUAGE in Prefs.
		super.attachBaseContext(MyContextWrapper.wrap(Application.getContext(), Prefs.getString("LANGUAGE")));
	}

	public interface OutgoungSMSReceiverListener
	{
		void unbindReceiver();
	}
}
