/*
 * Collects named parameters in insertion order through chainable add calls; WebServerConnector
 * reads them back through getParameters to build query parameters.
 */
package sedi.android.http_server_client.new_api_connector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered request parameters. Values are sent as their String.valueOf text; null is sent as "".
 */
public class RequestParams {

    private final List<Params> mParameters = new ArrayList<>();

    public RequestParams add(String name, Object value) {
        mParameters.add(new Params(name, value == null ? "" : String.valueOf(value)));
        return this;
    }

    public RequestParams add(String name, File file) {
        mParameters.add(new Params(name, file));
        return this;
    }

    public List<Params> getParameters() {
        // Returns the backing list itself, not a copy, so changes by the caller change these
        // parameters.
        return mParameters;
    }

    public boolean isEmpty() {
        return mParameters.isEmpty();
    }
}
