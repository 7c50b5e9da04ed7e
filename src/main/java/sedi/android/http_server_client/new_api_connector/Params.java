/*
 * Holds one named request parameter that carries either a text value or a file, never both; isFile
 * tells which, and the other getter returns null.
 */
package sedi.android.http_server_client.new_api_connector;

import java.io.File;

/**
 * One request parameter: a text value or a file.
 */
public class Params {

    private final String mName;
    private final String mValue;
    private final File mFile;

    public Params(String name, String value) {
        mName = name;
        mValue = value;
        mFile = null;
    }

    public Params(String name, File file) {
        mName = name;
        mValue = null;
        mFile = file;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * This only checks the file for null, so a Params built with a null file counts as a text
     * parameter.
     */
    public boolean isFile() {
        return mFile != null;
    }
}
