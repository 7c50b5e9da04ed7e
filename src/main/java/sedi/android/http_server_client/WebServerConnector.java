package sedi.android.http_server_client;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sedi.android.http_server_client.new_api_connector.Params;
import sedi.android.http_server_client.new_api_connector.RequestParams;

/**
 * Client of the web server API: {url}/{command}?{params}, authorised by the header
 * "Authorization: key  {userKey}" as FileUploadService sends it. Replies are JSON.
 */
public class WebServerConnector {

    private final String mUrl;
    private final String mUserKey;
    private final OkHttpClient mClient = new OkHttpClient();

    public WebServerConnector(String url, String userKey) {
        mUrl = url;
        mUserKey = userKey;
    }

    public boolean isOk() {
        return !TextUtils.isEmpty(mUserKey) && !TextUtils.isEmpty(mUrl) && HttpUrl.parse(mUrl) != null;
    }

    /**
     * Says which field makes the connector unusable; the key itself is not written out.
     */
    public String getFieldState() {
        return "WebServerConnector: url '" + mUrl + "' is " + (!TextUtils.isEmpty(mUrl) && HttpUrl.parse(mUrl) != null ? "valid" : "invalid")
                + ", user key is " + (TextUtils.isEmpty(mUserKey) ? "empty" : "set");
    }

    public String getUrlAsString(WebServerCommand command, RequestParams params) {
        HttpUrl.Builder builder = HttpUrl.get(mUrl).newBuilder().addPathSegment(command.name());
        if (params != null) {
            for (Params param : params.getParameters()) {
                builder.addQueryParameter(param.getName(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * POSTs the command with its parameters in the URL and parses the JSON reply as responseType.
     * Status codes other than 200 throw, with the same texts as FileUploadService.
     */
    public <T> T request(Class<T> responseType, WebServerCommand command, RequestParams params) throws IOException {
        Request request = new Request.Builder()
                .url(getUrlAsString(command, params))
                .addHeader("Authorization", "key  " + mUserKey)
                .post(RequestBody.create(null, new byte[0]))
                .build();
        try (Response response = mClient.newCall(request).execute()) {
            switch (response.code()) {
                case 200:
                    return new Gson().fromJson(response.body().string(), responseType);
                case 400:
                    throw new IOException(response.message());
                case 401:
                    throw new IOException("User auth error");
                case 500:
                    throw new IOException("Server internal error.");
                default:
                    throw new IOException("Server connection error");
            }
        }
    }
}
