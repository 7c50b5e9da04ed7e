package sedi.android.net;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an old-format command in the layout ServerConnection.HandleOldCommand reads: the field
 * count as a big-endian short, then each field as a big-endian int length and UTF-8 bytes. Field
 * 0 is the command name; each argument is one field "name=value".
 */
public class ServerCommandBuilder {
    private String mCommandName = "";
    private final List<String> mArguments = new ArrayList<>();

    public void clean() {
        mCommandName = "";
        mArguments.clear();
    }

    public void setCommandName(String commandName) {
        mCommandName = commandName;
    }

    public void addArgument(String name, String value) {
        mArguments.add(name + "=" + value);
    }

    public byte[] buildCommand() {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write(ByteBuffer.allocate(2).putShort((short) (mArguments.size() + 1)).array(), 0, 2);
        writeField(result, mCommandName);
        for (String argument : mArguments)
            writeField(result, argument);
        return result.toByteArray();
    }

    private static void writeField(ByteArrayOutputStream out, String field) {
        byte[] bytes = field.getBytes(StandardCharsets.UTF_8);
        out.write(ByteBuffer.allocate(4).putInt(bytes.length).array(), 0, 4);
        out.write(bytes, 0, bytes.length);
    }
}
