/*
 * Shows a list of extra menu items that the server supplies for the driver. onCreate sets up the
 * screen's own title row and starts one HTTPS request, whose address getUrlWithParams and
 * getDataFromServer build together. Each item in the reply is split across three parallel lists of
 * icon URLs, link strings and names, where index i in each list describes the same item. Only
 * after the whole reply is parsed does init create the adapter and attach it to the RecyclerView.
 * While loading, or if the request or parsing fails, the list stays empty and an error message is
 * shown instead.
 */
package sedi.driverclient.activities.additionality;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class AdditionalActivity extends BaseActivity {

    private AdditionalRecyclerAdapter mAdapter;
    private TextView mTextViewTittle;
    private ImageView mImageView;
    private ActionBar supportActionBar;
    /**
     * These three lists are filled in the same loop iteration, and the adapter reads position i
     * from each, so they must keep the same length and order.
     */
    private ArrayList<String> mIconsList = new ArrayList<>();
    private ArrayList<String> mLinksList = new ArrayList<>();
    private ArrayList<String> mStringList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_layout);
        supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The layout carries its own title text and back icon, so the standard action bar is
            // hidden to avoid showing a second title.
            supportActionBar.hide();
        }
        mTextViewTittle = findViewById(R.id.tv_tittle);
        mImageView = findViewById(R.id.iv_tittle);
        mTextViewTittle.setText(R.string.Additionally);
        mImageView.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow in the custom title row behaves like the system back button.
        mImageView.setOnClickListener((v) -> onBackPressed());
        // The request starts on every onCreate; each new instance starts with empty lists, so
        // nothing from an earlier instance is shown.
        getDataFromServer(getUrlWithParams());
    }

    /**
     * Called only from the success callback on the UI thread, so the RecyclerView has no adapter
     * until data has arrived.
     */
    private void init() {
        mAdapter = new AdditionalRecyclerAdapter();
        final RecyclerView recycler = findViewById(R.id.my_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mAdapter);
    }

    // Builds the menu items request (without scheme) for the configured server
    private String getUrlWithParams() {
        String server_address = Prefs.getString("SERVER_ADDRESS");
        String urlParams;
        if (server_address.equalsIgnoreCase("server.vendor-two.example"))
            urlParams = "api.vendor-two.example/webapi?q=get_driver_app_menu_items" + "&lang=" + Prefs.getString("LANGUAGE");
        else {
            if (server_address.equalsIgnoreCase("server.vendor-one.example") || server_address.equalsIgnoreCase("spb1.vendor-one.example"))
                urlParams = "vendor-one.example/webapi?q=get_driver_app_menu_items" + "&lang=" + Prefs.getString("LANGUAGE");
            else
                urlParams = server_address + "/webapi?q=get_driver_app_menu_items" + "&lang=" + Prefs.getString("LANGUAGE");
        }
        return urlParams;
    }

    public void getDataFromServer(final String urlParams) {
        // The query already contains "?", so the extra parameters are joined with "&"; userKey is
        // the current driver's license value.
        String allUrl = urlParams + "&apikey=" + Prefs.getString("API_KEY") + "&userKey=" + Driver.me().getLicense();
        final Request request = new Request.Builder()
                .url("https://" + allUrl)
                .build();
        // A new client is created for each call.
        final OkHttpClient mOkHttpClient = new OkHttpClient();
        final AsyncJob.Builder<Response> job;
        job = new AsyncJob.Builder<>();
        job
                .withProgress(this, null)
                .doWork(() -> mOkHttpClient.newCall(request).execute())
                .onSuccess(response -> {
                    try {
                        // Reads the entire body into memory; a read error lands in the IOException
                        // branch below.
                        String stringBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(stringBody);
                        // Expects {"DriverAppMenuItems":[{"Url","Name","Icon"}, ...]}. A missing
                        // key throws JSONException, which is shown as an error message. The list
                        // is then never shown.
                        JSONArray jsonArray = jsonObject.getJSONArray("DriverAppMenuItems");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Urls without a trailing "?" need one before the query parameters
                            if ((!jsonArray.getJSONObject(i).getString("Url").endsWith("?"))) {
                                // Picks the link's host the same way for each item: the one exact
                                // address is replaced by its fixed host, and any other stored
                                // address is used as it is.
                                if (Prefs.getString("SERVER_ADDRESS").equalsIgnoreCase("server.vendor-one.example")) {
                                    // Example: Url "/page" gives SERVER_ADDRESS +
                                    // "/page?&lang=L&apikey=K&userKey=U".
                                    mLinksList.add("vendor-one.example" + jsonArray.getJSONObject(i).getString("Url") + "?&lang=" + Prefs.getString("LANGUAGE") + "&apikey=" + Prefs.getString("API_KEY") + "&userKey=" + Driver.me().getLicense());
                                } else {
                                    mLinksList.add(Prefs.getString("SERVER_ADDRESS") + jsonArray.getJSONObject(i).getString("Url") + "?&lang=" + Prefs.getString("LANGUAGE") + "&apikey=" + Prefs.getString("API_KEY") + "&userKey=" + Driver.me().getLicense());
                                }
                            } else {
                                if (Prefs.getString("SERVER_ADDRESS").equalsIgnoreCase("server.vendor-one.example")) {
                                    // Example: Url "/page?" gives SERVER_ADDRESS +
                                    // "/page?&lang=L&apikey=K&userKey=U", which has the same shape
                                    // as the other branch.
                                    mLinksList.add("vendor-one.example" + jsonArray.getJSONObject(i).getString("Url") + "&lang=" + Prefs.getString("LANGUAGE") + "&apikey=" + Prefs.getString("API_KEY") + "&userKey=" + Driver.me().getLicense());
                                } else
                                    mLinksList.add(Prefs.getString("SERVER_ADDRESS") + jsonArray.getJSONObject(i).getString("Url") + "&lang=" + Prefs.getString("LANGUAGE") + "&apikey=" + Prefs.getString("API_KEY") + "&userKey=" + Driver.me().getLicense());

                            }
                            // Name and Icon are read after the link was stored, so a missing key
                            // here throws while mLinksList is already one entry longer than the
                            // other two lists.
                            mStringList.add(jsonArray.getJSONObject(i).getString("Name"));
                            mIconsList.add(jsonArray.getJSONObject(i).getString("Icon"));
                        }
                        // Adapter creation and notification must run on the UI thread because they
                        // touch views.
                        runOnUiThread(() -> {
                            init();
                            mAdapter.setItems(mIconsList, mLinksList, mStringList);
                            mAdapter.notifyDataSetChanged();
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The exception's message is shown to the user. Lists filled before the
                        // failure stay in memory but are never displayed.
                        AlertMessage.show(this, e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        AlertMessage.show(this, e.getMessage());
                    }
                })
                .onFailure(e -> AlertMessage.show(this, e.getMessage()))
                .buildAndExecute();
    }
}
