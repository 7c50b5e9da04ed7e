/*
 * Connects the socket layer to a UI Handler: connect and disconnect events and incoming server
 * commands become MessageObject messages such as "OD", "ISDA" or "NAT". The handler is supplied
 * through reset. On connect it also runs the login flow (restore a cached session, finish a
 * pending driver lookup, or let the user pick a device account), or just reconnects after the
 * first authorization. Outgoing sends go through ServerProxy under the shared Utils.SENDING_SYNC
 * lock, which also keeps the single ServerCommandBuilder from being cleared and filled by two
 * threads at once.
 */
package sedi.android.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.nio.ByteBuffer;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.messaging.MessageStatus;
import sedi.android.net.remote_command.MobileDriverInfo;
import sedi.android.net.remote_command.RemoteCommandSynchronizerCollection;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.socket_helper.SocketWrapperEvents;
import sedi.android.objects.SessionCacheData;
import sedi.android.timer_tasks.NetworkStateObserver;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.SelectDriverForm;
import sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog;
import sedi.driverclient.realm_db.data.DeviceUserAccount;
import sedi.driverclient.services.UserAuthManager;

public final class ServerConnection implements ICommandReceiver {

	/**
	 * Null until reset is called; until then SendMsg drops every message.
	 */
	private Handler messageHandler;
	private ServerCommandBuilder commandBuilder = new ServerCommandBuilder();
	private SelectDriverForm mDriverForm;

	public void reset(Handler handler) {
		this.messageHandler = handler;
	}

	public ServerConnection() {
		SocketManager.GetInstance().SetSocketEventHandler(new SocketWrapperEvents() {
			@Override
			public void Connected() {
				ServerConnection.this.onServerConnect();
				// Timeouts are reset after the login handling in onServerConnect returns.
				NetworkStateObserver.ResetTimeouts();
			}

			@Override
			public void Disconnected() {
				ServerConnection.this.onServerDisconnect();
			}
		});
	}

	@Override
	public void onServerConnect() {
		// Notifies the remote-command synchronizers before any of the login steps below.
		RemoteCommandSynchronizerCollection.GetInstance().ServerConnected();

		// On first authorization the login source is chosen in this order: cached session JSON,
		// then pending temporary driver data, then the device account list; after that a reconnect
		// is enough.
		if (SeDiDriverClient.IsFirstAuthorization){
			String strSessionCacheData = Prefs.getString("SESSION_DATA");
			if (! TextUtils.isEmpty(strSessionCacheData)){
				SessionCacheData sessionCache = new Gson().fromJson(strSessionCacheData, SessionCacheData.class);
				UserAuthManager.me().restoreSession(SeDiDriverClient.Instance, sessionCache);
			}
			else {
				// Skips the account flow while the driver picker or the SMS authorization dialog
				// is already showing, so repeated connects do not stack dialogs.
				if (mDriverForm != null && mDriverForm.isShowing() || SmsAuthorizationDialog.isShowing)
					return;

				MobileDriverInfo mobileDriverInfo = UserAuthManager.me().getTempDriverData();
				if (mobileDriverInfo != null){
					UserAuthManager.me().processedDriverInfoResult(SeDiDriverClient.Instance, mobileDriverInfo.getLicenceKey(), mobileDriverInfo);
					return;
				}

				DeviceUserAccount[] deviceUsers = UserAuthManager.me().getDeviceUsers();
				// Null accounts stop here. An empty list posts "NAT". A single account equal to
				// the newly registered user is fetched directly, and any other case shows the
				// picker on the main thread.
				if (deviceUsers == null)
					return;
				if (deviceUsers.length <= 0) {
					SendMsg("NAT");
				} else if (deviceUsers.length == 1 && Application.getNewRegisterUser() != null && Application.getNewRegisterUser().equals(deviceUsers[0])) {
					UserAuthManager.me().getDriverInfo(SeDiDriverClient.Instance, deviceUsers[0].getDriverKey());
				} else
					AsyncAction.runInMainThread(() -> {
						mDriverForm = new SelectDriverForm();
						mDriverForm.setDrivers(deviceUsers).Show();
					});
			}
		}
		else
			UserAuthManager.me().reconnect();
	}

	@Override
	public void onServerDisconnect() {
		RemoteCommandSynchronizerCollection.GetInstance().ServerDisconnected();
		SendMsg("OD");
	}

	public void receiveCommand(ServerCommandData commandData) {
		// Nameless commands are dropped; others reach the UI as "ISDA" with name, params and
		// binary data as the message arguments.
		if (commandData == null || commandData.getCommandName().length() == 0) {
			return;
		}

		SendMsg("ISDA",
				commandData.getCommandName(),
				commandData.getParams(),
				commandData.getBinaryData());
	}

	private void SendMsg(String cmd, Object... arg) {
		// The field is read once into a local, so a concurrent reset cannot make this call pass
		// the null check and then use null.
		Handler handler = this.messageHandler;
		if (handler == null)
			return;

		Message msg = handler.obtainMessage();
		msg.obj = new MessageObject(cmd, arg);
		handler.sendMessage(msg);
	}

	public void Disconnect() {
		// Tells the UI about the disconnect before the socket is closed.
		SendMsg("OD");
		SocketManager.GetInstance().Disconnect();
	}

	public void sendMessage(int messageId, String message) throws Exception {
		synchronized (Utils.SENDING_SYNC)	{
			ServerProxy.GetInstance().SendMessage(messageId, message);
		}
	}

	public void sendDataMessageStatus(String tagData, String status) throws Exception {
		synchronized (Utils.SENDING_SYNC)	{
			// Any status text other than the three listed ones stays Unknown; tagData must be a
			// decimal integer or parseInt throws NumberFormatException to the caller.
			MessageStatus messageStatus = MessageStatus.Unknown;
			switch (status) {
				case "Read":
					messageStatus = MessageStatus.Read;
					break;

				case "Received":
					messageStatus = MessageStatus.Received;
					break;

				case "Unknown":
					messageStatus = MessageStatus.Unknown;
					break;
			}
			ServerProxy.GetInstance().SendMessageStatus(Integer.parseInt(tagData), messageStatus);
		}
	}

	public void sendGetBalanceInfo() throws Exception {
		synchronized (Utils.SENDING_SYNC)	{
			// clean() runs first because the one builder is reused for every legacy command.
			commandBuilder.clean();
			commandBuilder.setCommandName("getbalanceinfo");
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	/**
	 * Parses a legacy frame: a count byte, then for each field a 4-byte big-endian length and that
	 * many UTF-8 bytes. The first field is the command name and the rest are the arguments.
	 */
	public void HandleOldCommand(byte[] data) {
		try {
			String command_name = "";

			ByteBuffer buf = ByteBuffer.wrap(data);

			// field count: a zero first byte means the count follows in the next byte
			int num = buf.get();
			if (num == 0) {
				num = buf.get();
			}
			// buf.get() is signed, so counts 128 to 255 arrive negative and adding 256 restores
			// them (byte -2 gives 254); a count still zero after both bytes becomes 256.
			if (num <= 0) {
				num += 256;
			}
			String[] arguments = new String[num - 1];

			int is_command_name = 1;
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					int len = buf.getInt();
					// A negative length or one over 1 MiB abandons the whole frame without
					// dispatching it.
					if (len < 0 || len > 1024 * 1024)
						return;
					byte[] bArray = new byte[len];
					buf.get(bArray);
					String str;
					if (bArray.length == 0) {
						str = new String("");
					} else {
						str = new String(bArray, "UTF-8");
					}

					if (is_command_name == 1) {
						command_name = str;
						is_command_name = 0;
					} else
						arguments[i - 1] = str;
				}
			}

			ServerCommandData commandData = new ServerCommandData(command_name, arguments, null);

			if (commandData.getCommandName().length() > 0) {
				Log.i("HandleOldCommand", command_name);
				receiveCommand(commandData);
			}
		} catch (Exception ex) {
			// Any parse failure, such as the buffer ending early, is reported through ToastHelper
			// instead of being thrown.
			ToastHelper.showError(42, ex);
		}
	}

	public void sendDataCancel(int bid) throws Exception {
		synchronized (Utils.SENDING_SYNC){
			commandBuilder.clean();
			commandBuilder.setCommandName("cancel");
			// The order id goes in as the "order" argument in decimal form.
			commandBuilder.addArgument("order", Integer.toString(bid));

			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}
}
