/*
 * Routes messages posted to an Android Handler to the SeDiDriverClient singleton. Each message's
 * obj must be a MessageObject, whose name selects the client method to call, with arguments read
 * from fixed positions. Only ISDA uses the receiver list: it reaches every registered
 * CommandReceiver that accepts the command string. The constructor registers
 * SeDiDriverClient.Instance as the first receiver, so Instance should be set beforehand. The
 * no-argument Handler binds to the constructing thread's Looper, and messages are handled on that
 * thread.
 */
package sedi.driverclient;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import sedi.android.net.MessageObject;
import sedi.android.ui.CommandReceiver;
import sedi.android.ui.ToastHelper;

public class SeDiMessageHandler
{
	private Handler messageHandler;
	/**
	 * Walked in insertion order for ISDA; the same receiver added twice gets the command twice.
	 */
	private List<CommandReceiver> receivers = new ArrayList<>();

	public Handler getHandler()
	{
		return messageHandler;
	}

	public SeDiMessageHandler()
	{
		addReceiver(SeDiDriverClient.Instance);
		messageHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Anything other than a MessageObject, null included, is dropped silently.
				if (msg.obj == null || !(msg.obj instanceof MessageObject))
					return;
				try
				{
					MessageObject message = (MessageObject) msg.obj;
					if(message.isMessage("NAT"))
					{
						SeDiDriverClient.Instance.showSmsAuthDialog();
					}
					else
					if (message.isMessage("IC"))
					{
						SeDiDriverClient.Instance.informClear((Integer)message.getArguments()[0]);
					} else if (message.isMessage("OC"))
					{
						SeDiDriverClient.Instance.onServerConnected();
					} else if (message.isMessage("OD"))
					{
						SeDiDriverClient.Instance.onServerDisconnected();
					} else if (message.isMessage("IM"))
					{
						SeDiDriverClient.Instance.informMessage((String)message.getArguments()[0]);
					} else if (message.isMessage("ISD"))
					{
						// A first argument that is not a Vector is ignored rather than cast.
						if (message.getArguments()[0] instanceof Vector)
							SeDiDriverClient.Instance.onDriversReceived((Vector) message.getArguments()[0], true);
					} else if (message.isMessage("ISC"))
					{
						if (message.getArguments()[0] instanceof Vector)
							SeDiDriverClient.Instance.onCarsReceived((Vector) message.getArguments()[0], true);
					} else if (message.isMessage("ISDA"))
					{
						for (CommandReceiver r : receivers)
						{
							if (r == null)
								continue;
							// ISDA arguments are the command name at [0], a String array at [1]
							// and bytes at [2]; a wrong type throws inside the loop, so the
							// remaining receivers are skipped.
							if (r.canHandleCommand((String) message.getArguments()[0]))
								r.onCommandReceived((String) message.getArguments()[0], (String[]) message.getArguments()[1], (byte[]) message.getArguments()[2]);
						}
					} else if (message.isMessage("IANIM"))
					{
						SeDiDriverClient.Instance.updateGpsConnImages();
					} else if (message.isMessage("ICERR"))
					{
						SeDiDriverClient.Instance.onConnectionError();
					}
				} catch (Exception e)
				{
					// Any failure, such as a bad cast or a missing argument, is shown through
					// ToastHelper instead of leaving handleMessage.
					ToastHelper.showError(268, e);
				}
			}
		};
	}

	public void addReceiver(CommandReceiver receiver)
	{
		if (receiver != null)
			receivers.add(receiver);
	}

	public void removeReceiver(CommandReceiver receiver)
	{
		if (receiver != null)
			receivers.remove(receiver);
	}
}
