/*
 * Sends commands to a server's web API as multipart POST forms and parses the JSON replies with
 * Gson, either blocking the caller or through a callback. setConnectionInfo must be called first,
 * since baseRequest refuses to run until both the base URL and the user key are set. Each call
 * builds a new OkHttp client, but all of them share one cookie list, so cookies from the latest
 * reply go out with the next request.
 */
package sedi.android.http_server_client.new_api_connector;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import sedi.android.utils.linq.QueryList;

public class NewApiConnector {

    private final String[] HTTP_DOMAINS = new String[] {"test2.api.example",
            "gateway.example:8080"};

    private final QueryList<Cookie> mCookies = new QueryList<>();

    private String mUrl, mUserKey;

    /**
     * mUrl is the base address that "/webapi" is appended to, and mUserKey is sent in every form
     * as the userkey field.
     */
    public void setConnectionInfo(String url, String userKey){
        mUrl = url;
        mUserKey = userKey;
    }

    public boolean isReady(){
        return !TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mUserKey);
    }

    /**
     * Returns at once, and the callback runs on OkHttp's worker thread. A null callback makes
     * baseRequest run synchronously, and the parsed result is dropped.
     */
    public <T extends BaseResponse> void asyncRequest(ApiCommand apiCommand, Class<T> responseType,
                                                      ApiConnectorCallback<T> callback, RequestParams params)
            throws Exception{
        baseRequest(apiCommand, responseType, callback, params);
    }

    /**
     * With no response type the reply is only checked for status 200, and its body is never read.
     */
    public void request(ApiCommand apiCommand, RequestParams params) throws Exception{
        baseRequest(apiCommand, null, null, params);
    }

    public <T extends BaseResponse> T request(ApiCommand apiCommand, Class<T> responseType,
                                              RequestParams params) throws Exception{
        return baseRequest(apiCommand, responseType,null, params);
    }

    private <T extends BaseResponse> T baseRequest(ApiCommand apiCommand, Class<T> responseType,
                                                   ApiConnectorCallback callback, RequestParams params)
            throws Exception{
        if (!isReady()){
            throw new IllegalAccessException("Connection is not ready. Use setConnectionInfo() " +
                    "method before request()");
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Timeouts start at 30 seconds. The cookie jar ignores the URL, so each reply overwrites
        // the stored cookies and each request, to any host, gets the whole list.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        setCookies(cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return getCookies();
                    }
                });
        // On API 19 and below, the client gets a socket factory built from the platform default
        // trust manager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getUnsafeOkHttpClient(clientBuilder);
        }

        // Later builder calls replace earlier values, so get_orders gets 60-second timeouts
        // instead of 30.
        if (apiCommand == ApiCommand.get_orders){
            clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        }
        OkHttpClient client = clientBuilder.build();

        // Every form starts with q set to the command's enum name, then userkey and dateformat
        // "iso". Params are appended after these in their list order, and null or empty params add
        // nothing.
        okhttp3.MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("q", apiCommand.name())
                .addFormDataPart("userkey", mUserKey)
                .addFormDataPart("dateformat", "iso");

        if (params != null && !params.isEmpty()){
            for (Params param : params.getParameters()) {
                // File parameters become file parts named after the file on disk and typed
                // multipart/form-data. All other parameters are plain text fields.
                if (param.isFile()){
                    builder.addFormDataPart(param.getName(), param.getFile().getName(),
                            RequestBody.create(MediaType.parse("multipart/form-data"),
                            param.getFile()));
                } else {
                    builder.addFormDataPart(param.getName(), param.getValue());
                }
            }
        }

        // The base URL is joined to "/webapi" as plain text, so a base ending in a slash gives a
        // double slash.
        Request request = new Request.Builder()
                .url(mUrl + "/webapi")
                .post(builder.build())
                .build();

        // With a callback the call is queued and the method returns null. Network errors go to
        // onFailure, and HTTP replies go to processesAsyncResponse.
        if (callback != null){
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    processesAsyncResponse(response, responseType, callback);
                }
            });
        } else {
            return processesResponse(responseType, client.newCall(request).execute());
        }
        return null;
    }

    /**
     * Loads the platform default trust store (a null KeyStore selects it) and takes the first
     * X509TrustManager. It installs that manager through a new SSLContext as the builder's socket
     * factory. Any failure, including the lack of an X509 manager, is rethrown wrapped in
     * RuntimeException.
     */
    public void getUnsafeOkHttpClient(OkHttpClient.Builder builder) {
        try {
            // Use the platform's default trust manager to validate certificate chains
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (defaultTrustManager == null) {
                throw new IllegalStateException("No default X509TrustManager available");
            }

            // Install the default trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[] {defaultTrustManager}, new SecureRandom());
            // Create an ssl socket factory with the default trust manager
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, defaultTrustManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void checkResponse(Response response) throws IOException{
        // A null response maps to code 0 and a generic connection error. Any status other than
        // exactly 200, even 204, throws with the reason phrase, e.g. "Not Found. Code: 404".
        int statusCode = response != null ? response.code() : 0;
        if (statusCode != 200){
            if (statusCode > 0)
                throw new IOException(response.message() + ". Code: " + statusCode);
            throw new IOException("Server connection error");
        }
    }

    /**
     * The synchronous counterpart of processesAsyncResponse: it throws instead of calling back. A
     * null responseType returns null before the body is read, and malformed JSON makes Gson throw
     * JsonSyntaxException to the caller.
     */
    private <T extends BaseResponse> T processesResponse(Class<T> responseType, Response response)
            throws IOException{
        checkResponse(response);
        if (responseType == null)
            return null;

        String stringResponse = response.body().string();
        if (stringResponse == null || stringResponse.isEmpty())
            throw new IllegalArgumentException("Empty server response");
        T data = new Gson().fromJson(stringResponse, responseType);
        // A parsed reply whose isSuccess is false becomes a JsonSyntaxException carrying the
        // server's message, or a fixed fallback when that message is null or empty.
        if (!data.isSuccess()) {
            String messageText = !TextUtils.isEmpty(data.getMessage()) ?
                    data.getMessage() : "Server response not success. Try again later.";
            throw new JsonSyntaxException(messageText);
        }

        return data;
    }

    /**
     * A non-200 status goes to callback.onFailure; every other outcome also goes to the callback.
     */
    private <T extends BaseResponse> void processesAsyncResponse(Response response,
                                                            Class<T> responseType, ApiConnectorCallback<T> callback)
            throws IOException{
        try {
            checkResponse(response);
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        // A 200 reply with no response type counts as success, and onSuccess gets null without the
        // body being read.
        if (responseType == null) {
            callback.onSuccess(null);
            return;
        }

        // An IOException while reading the body is not caught here and leaves through onResponse.
        String stringResponse = response.body().string();
        if (stringResponse == null || stringResponse.isEmpty()) {
            callback.onFailure(new IllegalArgumentException("Empty server response"));
            return;
        }
        // Only malformed JSON is caught, and it is reported with the raw body, e.g. a plain-text
        // body "Bad gateway" becomes "Server return: Bad gateway". An unsuccessful reply is passed
        // to onFailure directly, not thrown, so it keeps its own message.
        try {
            T data = new Gson().fromJson(stringResponse, responseType);
            if (!data.isSuccess()){
                String messageText = !TextUtils.isEmpty(data.getMessage()) ?
                        data.getMessage() : "Server response not success. Try again later.";
                callback.onFailure(new JsonSyntaxException(messageText));
                return;
            }
            callback.onSuccess(data);
        } catch (JsonSyntaxException ignored){
            callback.onFailure(new Exception("Server return: " + stringResponse));
        }
    }

    private QueryList<Cookie> getCookies(){
        synchronized (mCookies){
            return mCookies;
        }
    }

    /**
     * Replaces rather than merges: the stored set becomes exactly the given cookies, with both
     * steps done under one lock.
     */
    private void setCookies(List<Cookie> cookies){
        synchronized (mCookies){
            mCookies.clear();
            mCookies.addAll(cookies);
        }
    }

    /**
     * Builds a cookie named auth with the given value for domainName and path "/"; it is not added
     * to the shared list.
     */
    public Cookie getCookie(String domainName, String value){
        Cookie.Builder builder = new Cookie.Builder();
        return builder.domain(domainName)
                .path("/")
                .name("auth").value(value).build();
    }
}
