/*
 * Builds a geocode request on the driver's API channel, with the license as userkey and the saved
 * language. It fetches the request through HttpRetriever and parses the JSON into a response that
 * holds an address array. A transport error, an empty body or an unsuccessful response each
 * surface as IOException.
 */
package sedi.geocoderplus;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.apache.http.HttpException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import sedi.android.http_server_client.new_api_connector.ApiCommand;
import sedi.android.http_server_client.new_api_connector.BaseResponse;
import sedi.android.objects.Driver;
import sedi.configuration.Prefs;
import sedi.geocoderplus.http.HttpRetriever;

/**
 * Looks addresses up by name through the web API's geocode command, in the app's language.
 */
public class Geocoder {

    private final HttpRetriever mRetriever = new HttpRetriever();

    public List<Address> getFromLocationName(String locationName) throws IOException {
        // Uri.Builder percent-encodes each query value, so an address with spaces or commas is
        // sent intact.
        String url = Uri.parse(Driver.me().getApiChanel() + "/webapi").buildUpon()
                .appendQueryParameter("q", ApiCommand.geocode.name())
                .appendQueryParameter("userkey", Driver.me().getLicense())
                .appendQueryParameter("dateformat", "iso")
                .appendQueryParameter("address", locationName)
                .appendQueryParameter("lang", Prefs.getString("LANGUAGE"))
                .build().toString();
        String body;
        try {
            body = mRetriever.retrieve(url);
        } catch (HttpException e) {
            // HttpException is wrapped, so callers handle a single checked exception type.
            throw new IOException(e);
        }
        if (TextUtils.isEmpty(body))
            throw new IOException("Empty server response");
        GeocodeResponse response = new Gson().fromJson(body, GeocodeResponse.class);
        if (!response.isSuccess())
            throw new IOException(!TextUtils.isEmpty(response.getMessage()) ? response.getMessage()
                    : "Server response not success. Try again later.");
        // A successful response with no Addresses gives null rather than an empty list, so callers
        // must check for null.
        return response.Addresses == null ? null : Arrays.asList(response.Addresses);
    }

    private static class GeocodeResponse extends BaseResponse {
        private Address[] Addresses;
    }
}
