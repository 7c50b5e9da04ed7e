/*
 * Serializes request and reply frames through TinyFormatter and reads frames back; a request and
 * its reply share the commandId that the caller supplies.
 */
package sedi.android.net.remote_command;

import sedi.tinytinarytormatter.TinyFormatter;

public class RemoteCommandHelper {

    public static byte[] GetRemoteCommand(RemoteCommands command, String commandId, RemoteParameter... parameters) {
        RemoteCommand remoteCommand = new RemoteCommand();
        remoteCommand.CommandId = commandId;
        remoteCommand.Command = command.name();
        // Keeps the varargs array as given; a call with no parameters stores an empty array, not
        // null.
        remoteCommand.Parameters = parameters;
        return TinyFormatter.Serialize(remoteCommand);
    }

    public static RemoteCommand GetCommand(byte[] data) throws Exception {
        // The cast assumes that Deserialize returns a RemoteCommand when it is asked for that
        // class.
        return (RemoteCommand) TinyFormatter.Deserialize(data, RemoteCommand.class);
    }

    public static byte[] GetRemoteCommandResult(String commandId, Object result, String exception) {
        RemoteCommand remoteCommand = new RemoteCommand();
        remoteCommand.IsResult = true;
        // IsResult marks this frame as a reply rather than a request; Command stays null.
        remoteCommand.CommandId = commandId;
        remoteCommand.Result = result;
        remoteCommand.Exception = exception;
        return TinyFormatter.Serialize(remoteCommand);
    }

    /**
     * result is a reply's Result as read; type may be a primitive or an array class.
     */
    public static Object DeserializeResult(Object result, Class<?> type) throws Exception {
        return TinyFormatter.ConvertValue(result, type);
    }
}
