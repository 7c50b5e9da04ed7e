package sedi.android.net;

/**
 * An old-format command: its name, its string arguments and optional binary data.
 */
public class ServerCommandData {
    private final String mCommandName;
    private final String[] mParams;
    private final byte[] mBinaryData;

    public ServerCommandData(String commandName, String[] params, byte[] binaryData) {
        mCommandName = commandName;
        mParams = params;
        mBinaryData = binaryData;
    }

    public String getCommandName() {
        return mCommandName;
    }

    public String[] getParams() {
        return mParams;
    }

    public byte[] getBinaryData() {
        return mBinaryData;
    }
}
