/*
 * In-app web browser that loads a URL passed in its intent and closes itself when a page signals
 * the end of a sign-up flow. getIntent stores the URL as an extra. onCreate binds the views, and
 * init then picks the URL, rewrites known hosts, sets up caching and loads the page.
 * BrowserActivityWebViewClient checks every loaded resource; on a finish.html page, trySaveAuth
 * reads the auth cookie, registers a new user account, requests driver info and broadcasts
 * REFRESH_LOGIN_DIALOG. BrowserActivityChromeClient handles file inputs on the page by starting an
 * image picker, and onActivityResult passes the result back through the stored callback.
 */
package sedi.driverclient.activities.browser_activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.objects.Driver;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.IntentHandler;
import sedi.driverclient.realm_db.data.DeviceUserAccount;
import sedi.driverclient.services.UserAuthManager;

public class BrowserActivity extends AppCompatActivity {
    /**
     * Pending callback for the older openFileChooser path, request code 1. It is answered and
     * cleared in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser, request code 2. Only one is kept; a new request
     * first answers the old one with null.
     */
    private ValueCallback<Uri[]> mUploadMessages;

    /**
     * Key of the intent extra that carries the page address.
     */
    private static final String URL = "URL";
    public static final String URL_HELP_MAINPAGE = "https://help.vendor.example/mobile/";
    public static final String URL_HELP_SUBSCRIPTION = "https://help.vendor.example/mobile/working/robot/";
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private Unbinder mUnbinder;

    static final public int LAYOUT = R.layout.activity_browser;

    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        if (!TextUtils.isEmpty(url) && !url.substring(0, Math.min(6, url.length())).contains("http")) {
            url = "http://" + url;
        }
        intent.putExtra(BrowserActivity.URL, url);
        return intent;
    }

    /**
     * Returns null for a null driver. The host part comes from the given driver's api channel, but
     * the userkey comes from Driver.me(). The apikey parameter is appended only when it is
     * non-empty.
     */
    public static String getOrderRegisterUrl(String apiKey, Driver driver) {
        if (driver == null) {
            return null;
        }
        String registerOrderUrl = driver.getApiChanel() + "//m/apps/order/index.html?userkey=" + Driver.me().getLicense();
        if (!TextUtils.isEmpty(apiKey)) {
            registerOrderUrl += ("&apikey=" + apiKey);
        }
        return registerOrderUrl;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws because content
        // has already been added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LAYOUT);
        // Binding must happen before init, which uses webView and toolbar.
        mUnbinder = ButterKnife.bind(this);
        init();
    }

    private void init() {
        String url = getIntent().getStringExtra(BrowserActivity.URL);
        // Without the extra, the string form of the intent's data Uri is used. A blank extra falls
        // back to the default home page.
        if (url == null) {
            Uri intentUri = getIntent().getData();
            url = String.valueOf(intentUri);
        } else if (TextUtils.isEmpty(url.trim())) {
            url = "https://www.vendor.example/";
        }
        url = fixUrl(url);

        IntentHandler.getInstance().setIntent(getIntent());

        // A registration page whose userkey is non-empty ("userkey=&" would mean empty) is loaded
        // with all caching cleared and disabled. Any other page uses the app cache in the
        // activity's cache directory.
        if (url.contains("registration.htm") && !url.contains("userkey=&")) {
            clearAppCache();
        } else {
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCachePath(getCacheDir().getPath());
        }
        setSupportActionBar(toolbar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BrowserActivityWebViewClient());
        webView.setWebChromeClient(new BrowserActivityChromeClient());
        webView.getSettings().setSupportZoom(true);
        webView.loadUrl(url);
        // Remote debugging of web contents is turned on only for debuggable builds on KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private String fixUrl(String url) {
        // A url that does not start with "https" has its first "https" substring, wherever it
        // occurs, changed to "http".
        String fixedUrl = url.startsWith("https") ? url : url.replaceFirst("https", "http");
        // Only the first matching branch applies, and it replaces the host in the original url, so
        // the result of the line above is replaced too.
        if (url.contains("server.partner.example")) {
            fixedUrl = url.replaceFirst("server.partner.example", "api.partner.example");
        } else if (url.contains("server.vendor.example")) {
            fixedUrl = url.replaceFirst("server.vendor.example", "vendor.example");
        } else if (url.contains("node1.vendor.example")) {
            fixedUrl = url.replaceFirst("node1.vendor.example", "vendor.example");
        }
        return fixedUrl;
    }


    /**
     * Called from onProgressChanged once a page finishes loading.
     */
    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        mUnbinder.unbind();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web history. At the first page it asks for confirmation
        // instead of closing. Returning true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showDismissActivityDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void trySaveAuth(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        // With no cookies for the page, only the refresh broadcast goes out. It is sent through
        // sendBroadcast, while the normal path below uses LocalBroadcastManager, so receivers see
        // only the path whose channel they listen on.
        if (TextUtils.isEmpty(cookies)) {
            sendBroadcast(new Intent("REFRESH_LOGIN_DIALOG"));
            return;
        }
        String[] cookiesArray = cookies.split(";");
        String userKey = "";
        // Takes the value of the last cookie containing "auth=". For example, "a=1; auth=XYZ"
        // gives "XYZ".
        for (String cookie : cookiesArray) {
            if (cookie.contains("auth=")) {
                userKey = cookie.replace("auth=", "").trim();
            }
        }
        String operatorId = Prefs.getString("SERVER_ADDRESS");
        // The new account is registered with id -1 and the SERVER_ADDRESS preference as operator,
        // even when no auth cookie was found and userKey is empty.
        Application.setNewRegisterUser(new DeviceUserAccount(-1, userKey, "", "", operatorId, null));

        // Driver info is requested only when an auth key was found.
        if (!userKey.isEmpty()) {
            UserAuthManager.me().getDriverInfo(this, userKey);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REFRESH_LOGIN_DIALOG"));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            showDismissActivityDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirmation dialog. OK calls onBackPressed, which bypasses the onKeyDown interception and
     * closes the activity; Cancel only dismisses the dialog.
     */
    private void showDismissActivityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder
                .setCancelable(true)
                .setMessage(R.string.close_query_message)
                .setTitle(R.string.Exit)
                .setPositiveButton(R.string.Ok, (dialog1, which) -> onBackPressed())
                .setNegativeButton(R.string.Cancel, null)
                .create();
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            // Delivers null when the picker was cancelled or returned no intent, so the page still
            // gets an answer.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
        if (requestCode == 2) {
            Uri result = (intent != null && resultCode == RESULT_OK) ? intent.getData() : null;
            // Wraps the single picked Uri in an array, or passes null if nothing was picked.
            mUploadMessages.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadMessages = null;
        }
    }


    private class BrowserActivityChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Answers any earlier pending request with null before the new callback is stored.
            if (mUploadMessages != null) {
                mUploadMessages.onReceiveValue(null);
                mUploadMessages = null;
            }
            try {
                mUploadMessages = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                mUploadMessages = null;
                return false;
            }
            return true;
        }

        /**
         * These overloads are not overrides of public WebChromeClient methods. They match the
         * signatures that older WebView versions call, and each one funnels into this method with
         * request code 1.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (progressBar != null) {
                if (100 > progress) {
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    updateTitle();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Turns off the app cache, clears the WebView cache including disk files, stops using cached
     * responses, and deletes the webviewCache.db database.
     */
    private void clearAppCache() {
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        deleteDatabase("webviewCache.db");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }

    private class BrowserActivityWebViewClient extends WebViewClient {
        BrowserActivityWebViewClient() {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            handleUri(url, view);
        }

        private void handleUri(String url, WebView view) {
            // A finish.html address under /m/apps/ or /mobile/ ends the flow: the auth cookie is
            // saved, loading stops and the activity finishes.
            if ((url.contains("/m/apps/") || url.contains("/mobile/")) && url.contains("finish.html")) {
                BrowserActivity.this.trySaveAuth(url);
                view.stopLoading();
                BrowserActivity.this.finish();
            }
        }
    }
}
