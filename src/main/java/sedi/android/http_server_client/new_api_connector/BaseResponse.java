package sedi.android.http_server_client.new_api_connector;

/**
 * Common part of every web API reply: {"Success":true|false,"Message":"..."}. Replies carrying
 * data extend it with their own fields.
 */
public class BaseResponse {

    private boolean Success;
    private String Message;

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
