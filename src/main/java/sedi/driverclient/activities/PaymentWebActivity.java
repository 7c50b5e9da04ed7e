/*
 * Shows a billing web page for the current driver in a portrait-only WebView. onCreate builds the
 * page address from the stored server address, or a fixed host for one build type, and adds the
 * driver's license as user key and the stored language before loading it. The client keeps every
 * link inside the view. It leaves the screen once a page whose URL contains finish.html starts
 * loading.
 */
package sedi.driverclient.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.objects.Driver;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.realm_db.data.DeviceUserAccount;

public class PaymentWebActivity extends BaseActivity
{
    public final static int LAYOUT_RES_ID = R.layout.browser_activity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(LAYOUT_RES_ID);

        String serverAddress = fixUrl(Prefs.getString("SERVER_ADDRESS"));

        serverAddress =
                "https://"
                        + (Application.isBuildType(BuildTypes.DobriMir) ? "api.partner-taxi.example" : serverAddress)
                        + "/m/apps/bill/index.html?userkey=";

        webView = (WebView) findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // The query ends with userkey set to the license, then allowredirect=1, then lang from the
        // LANGUAGE preference, in that order.
        serverAddress = serverAddress
                + Driver.me().getLicense()
                + "&allowredirect=1&lang=" + Prefs.getString("LANGUAGE");

        webView.loadUrl(serverAddress);

        // Remote debugging of the page is turned on only on API 19 or later and only when the
        // installed app is debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private class MyWebViewClient extends WebViewClient
    {
        /**
         * Loading the URL in the same view and returning true keeps navigation inside this WebView
         * instead of handing links to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Any page URL containing finish.html calls onBackPressed, as if the user had pressed
            // back.
            if (url.contains("finish.html"))
            {
                onBackPressed();
            }
        }
    }

    /**
     * If the address contains one of three known server hosts, the first match in the order
     * checked is replaced with its alternate host name.
     */
    private String fixUrl(String address)
    {
        String fixedUrl = address;

        if (!address.startsWith("https"))
        {
            fixedUrl = address.replaceFirst("https", "http");
        }

        if (address.contains("server.demo-host.example"))
        {
            // Demo server: use the api subdomain instead of server
            fixedUrl = address.replaceFirst("server.demo-host.example", "api.demo-host.example");
        }
        else if (address.contains("server.dispatch-main.example"))
        {
            // Use the main domain instead of the server subdomain
            fixedUrl = address.replaceFirst("server.dispatch-main.example", "dispatch-main.example");
        }
        else if (address.contains("node1.dispatch-main.example"))
        {
            // Use the main domain instead of the node1 subdomain
            fixedUrl = address.replaceFirst("node1.dispatch-main.example", "dispatch-main.example");
        }

        return fixedUrl;
    }

    private void setupClearCache(WebView webView)
    {
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        deleteDatabase("webviewCache.db");
    }

    @Override
    protected void onDestroy()
    {
        // The null check covers the case where onCreate did not get far enough to assign the
        // WebView.
        super.onDestroy();
        if (webView != null)
        {
            webView.destroy();
        }
    }

    public static Intent getIntent(Context context)
    {
        return new Intent(context, PaymentWebActivity.class);
    }

    private WebView webView;
    private DeviceUserAccount[] mDeviceUserAccounts;
}
