/*
 * Lazily created singleton that turns each driver API command into a typed call. Most methods go
 * through request, which sets the driver's API channel and licence on the one shared connector
 * just before each call. Each reply is parsed into a small private response class, and the method
 * returns its data field. getGroupsByLocation instead sends its own GET with a new OkHttp client.
 * getProfileImageUrl only builds a URL and sends nothing.
 */
package sedi.android.http_server_client;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.joda.time.DateTime;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sedi.android.consts.DriverMessageType;
import sedi.android.gps.MobileLocation;
import sedi.android.http_server_client.new_api_connector.ApiCommand;
import sedi.android.http_server_client.new_api_connector.BaseResponse;
import sedi.android.http_server_client.new_api_connector.NewApiConnector;
import sedi.android.http_server_client.new_api_connector.RequestParams;
import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.http_server_client.tansfer_objects.ContactForSearch;
import sedi.android.http_server_client.tansfer_objects.DriverProfile;
import sedi.android.http_server_client.tansfer_objects.ErrorResult;
import sedi.android.http_server_client.tansfer_objects.OrderHistory;
import sedi.android.http_server_client.tansfer_objects.Payment;
import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.http_server_client.tansfer_objects.PaymentSystemResponse;
import sedi.android.http_server_client.tansfer_objects.ProfilePhotoType;
import sedi.android.messaging.MobileMessage;
import sedi.android.net.DataStorage;
import sedi.android.net.GeoCoderType;
import sedi.android.net.transfer_object.CarProperties;
import sedi.android.net.transfer_object.PaymentsTaxiLive;
import sedi.android.net.transfer_object.ShortCarProfileInfo;
import sedi.android.objects.Driver;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;

/**
 * The driver's web API calls. Each goes through NewApiConnector to the driver's API channel with
 * the driver's licence key; dates are sent in ISO format. A reply with Success=false throws with
 * its Message.
 */
public class HttpServerManager {

    private static HttpServerManager mInstance;

    // One connector, so its cookie jar lasts for the session.
    private final NewApiConnector mConnector = new NewApiConnector();

    /**
     * Synchronized so that two threads calling it first at the same moment cannot create two
     * instances, each with its own connector and cookies.
     */
    public static synchronized HttpServerManager GetInstance() {
        if (mInstance == null) {
            mInstance = new HttpServerManager();
        }
        return mInstance;
    }

    private <T extends BaseResponse> T request(ApiCommand command, Class<T> responseType,
                                               RequestParams params) throws Exception {
        // Channel and licence are read from Driver.me() on every call, so a change of driver
        // account or channel applies to the next request.
        mConnector.setConnectionInfo(Driver.me().getApiChanel(), Driver.me().getLicense());
        return mConnector.request(command, responseType, params);
    }

    public WebServerConnector getWebConnector() {
        return new WebServerConnector(Driver.me().getWebChanel(), Driver.me().getLicense());
    }

    // ----- registration

    /**
     * Asked before sign-in, so there is no user key yet: a GET to the configured server, like the
     * other pre-sign-in pages. The API key is left out when null.
     */
    public int[] getGroupsByLocation(MobileLocation location, String apiKey) throws Exception {
        HttpUrl.Builder url = HttpUrl.get("https://" + Prefs.getString("SERVER_ADDRESS") + "/webapi").newBuilder()
                .addQueryParameter("q", ApiCommand.get_groups_by_location.name())
                .addQueryParameter("lat", String.valueOf(location.getLatitude()))
                .addQueryParameter("lon", String.valueOf(location.getLongitude()));
        if (apiKey != null) {
            url.addQueryParameter("apikey", apiKey);
        }
        // try-with-resources closes the response even when a check below throws. Any status other
        // than 200 becomes an IOException carrying the HTTP message and code.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute()) {
            if (response.code() != 200)
                throw new IOException(response.message() + ". Code: " + response.code());
            GroupsResponse groups = new Gson().fromJson(response.body().string(), GroupsResponse.class);
            // An empty or null server message is replaced by a generic text.
            if (!groups.isSuccess())
                throw new IOException(!TextUtils.isEmpty(groups.getMessage()) ? groups.getMessage()
                        : "Server response not success. Try again later.");
            // The field starts as an empty array, so a reply with no Groups key gives zero groups,
            // not null.
            return groups.Groups;
        }
    }

    public ErrorResult.ErrorCodes checkPhoneNumber(String phone) throws Exception {
        return ErrorResult.ErrorCodes.tryParseOrDefault(request(ApiCommand.check_phone_number,
                ErrorCodeResponse.class, new RequestParams().add("phone", phone)).ErrorCode);
    }

    public ErrorResult.ErrorCodes confirmPhoneNumber(String smsKey) throws Exception {
        return ErrorResult.ErrorCodes.tryParseOrDefault(request(ApiCommand.confirm_phone_number,
                ErrorCodeResponse.class, new RequestParams().add("key", smsKey)).ErrorCode);
    }

    public Boolean sendFirebaseToken(String token) throws Exception {
        return request(ApiCommand.set_firebase_token, BaseResponse.class,
                new RequestParams().add("token", token)).isSuccess();
    }

    // ----- geo

    /**
     * Keeps the key of each geocoder the app knows (GeoCoderType) in DataStorage.
     */
    public void getGeoData() throws IOException {
        GeoDataResponse response;
        try {
            // IOExceptions pass through unchanged. Any other exception is wrapped in an
            // IOException, so this method only declares IOException.
            response = request(ApiCommand.get_geo_data, GeoDataResponse.class, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        DataStorage.GeoInformation information = new DataStorage.GeoInformation();
        // Each geocoder's Type text is compared, case-sensitively, with every GeoCoderType name.
        // Types with no matching constant are skipped, and if a type appears twice the later key
        // wins.
        for (GeoDataResponse.Geocoder geocoder : response.Geocoders) {
            for (GeoCoderType type : GeoCoderType.values()) {
                if (type.name().equals(geocoder.Type)) {
                    information.setKey(type, geocoder.Key);
                }
            }
        }
        // The information is built only from this reply; keys from earlier calls are not merged
        // into it here.
        DataStorage.getInstance().setGeoInformation(information);
    }

    // ----- orders

    public QueryList<OrderHistory> getOrdersHistory(DateTime from, DateTime to, String statuses) throws Exception {
        // statuses is sent as one text parameter together with the datefrom and dateto period.
        return new QueryList<>(request(ApiCommand.get_orders, OrdersResponse.class,
                period(from, to).add("statuses", statuses)).Orders);
    }

    // ----- balance and payments

    public Bills[] getBills(DateTime from, DateTime to) throws Exception {
        return request(ApiCommand.get_bills, BillsResponse.class, period(from, to)).Bills;
    }

    public QueryList<Bills> bill(String paymentSystemId, String phone, String sum) throws Exception {
        // Payment system id, phone and sum are sent exactly as given; nothing is checked here.
        return new QueryList<>(request(ApiCommand.bill, BillsResponse.class, new RequestParams()
                .add("paymentsystem", paymentSystemId).add("phone", phone).add("sum", sum)).Bills);
    }

    public Payment[] getPaymentHistory(DateTime from, DateTime to, String operation) throws Exception {
        return request(ApiCommand.get_payment_history, PaymentsResponse.class,
                period(from, to).add("operation", operation)).Payments;
    }

    public PaymentsTaxiLive getTurnoverData(DateTime from, DateTime to, String operation) throws Exception {
        return request(ApiCommand.get_turnover_data, TurnoverResponse.class,
                period(from, to).add("operation", operation)).Turnover;
    }

    /**
     * Null when the reply has no PaymentSystems list.
     */
    public PaymentSystem[] getPaymentSystems() throws Exception {
        List<PaymentSystem> systems = request(ApiCommand.get_payment_systems,
                PaymentSystemResponse.class, null).getPaymentSystems();
        // An empty list gives a zero-length array.
        return systems == null ? null : systems.toArray(new PaymentSystem[0]);
    }

    // ----- profile and cars

    public DriverProfile getDriverProfile() throws Exception {
        return request(ApiCommand.get_driver_profile, ProfileResponse.class, null).Profile;
    }

    public Boolean setDriverProfile(DriverProfile profile) throws Exception {
        // The whole profile is serialised with Gson and sent as one "profile" parameter.
        return request(ApiCommand.set_driver_profile, BaseResponse.class,
                new RequestParams().add("profile", new Gson().toJson(profile))).isSuccess();
    }

    /**
     * A plain GET URL (the key is in it) so that image loaders can fetch it. carId -1 means the
     * driver's own document; noCache adds the current time so a newly uploaded image is fetched.
     */
    public String getProfileImageUrl(ProfilePhotoType type, boolean noCache, int carId) {
        RequestParams params = new RequestParams()
                .add("imageType", type.name())
                .add("userkey", Driver.me().getLicense());
        // -1 leaves carId out of the URL.
        if (carId != -1) {
            params.add("carId", carId);
        }
        if (noCache) {
            params.add("t", System.currentTimeMillis());
        }
        // Only builds the URL text; it uses the web channel, not the API channel, and makes no
        // request.
        return getWebConnector().getUrlAsString(WebServerCommand.GetImage, params);
    }

    public ShortCarProfileInfo[] getCars() throws Exception {
        return request(ApiCommand.get_cars, CarsResponse.class, null).Cars;
    }

    public ShortCarProfileInfo addCar(String carNumber) throws Exception {
        return request(ApiCommand.add_car, CarResponse.class,
                new RequestParams().add("carnumber", carNumber)).Car;
    }

    public Boolean deleteCar(int carId) throws Exception {
        return request(ApiCommand.delete_car, BaseResponse.class,
                new RequestParams().add("carid", carId)).isSuccess();
    }

    public CarProperties getCarProperties(int carId) throws Exception {
        return request(ApiCommand.get_car_properties, CarPropertiesResponse.class,
                new RequestParams().add("carid", carId)).Properties;
    }

    public Boolean saveCarProfile(int carId, Map<Integer, Integer> properties) throws Exception {
        // Gson writes the map as a JSON object with its integer keys as strings; for example,
        // {3→5} becomes {"3":5}.
        return request(ApiCommand.save_car_profile, BaseResponse.class, new RequestParams()
                .add("carid", carId).add("properties", new Gson().toJson(properties))).isSuccess();
    }

    // ----- photo control

    public BaseResponse addPhotoOnControl(String carNumber, File photo, String type) throws Exception {
        // Returns the whole BaseResponse rather than a success flag. The photo is passed to
        // RequestParams as a File value.
        return request(ApiCommand.add_photo_on_control, BaseResponse.class, new RequestParams()
                .add("carnumber", carNumber).add("type", type).add("photo", photo));
    }

    // ----- messages and contacts

    /**
     * Up to count messages of the contact sent before the given time.
     */
    public MobileMessage[] getMessageHistory(int contactId, int count, DateTime before) throws Exception {
        MessagesResponse.Message[] messages = request(ApiCommand.get_message_history, MessagesResponse.class,
                new RequestParams().add("contactid", contactId).add("count", count).add("before", before)).Messages;
        // The result has the same length and order as the server's list; an absent Messages key
        // gives an empty array.
        MobileMessage[] result = new MobileMessage[messages.length];
        for (int i = 0; i < messages.length; i++) {
            result[i] = new MobileMessage();
            result[i].mMessageId = messages[i].MessageId;
            result[i].mMessage = messages[i].Message;
            // DateTime.parse reads ISO 8601 text and throws on text it cannot parse, which fails
            // the whole call.
            result[i].mServerTime = DateTime.parse(messages[i].ServerTime);
            result[i].mIsIncoming = messages[i].IsIncoming;
            result[i].mDriverMessageType = messages[i].DriverMessageType;
        }
        return result;
    }

    public ContactForSearch[] searchContacts(String name) throws Exception {
        return request(ApiCommand.search_contacts, ContactsResponse.class,
                new RequestParams().add("name", name)).Contacts;
    }

    // ----- partner program

    public String getHash(String query) throws Exception {
        return request(ApiCommand.get_partner_hash, HashResponse.class,
                new RequestParams().add("query", query)).Hash;
    }

    public String getInvitationText(String hash) throws Exception {
        return request(ApiCommand.get_invitation_text, InvitationResponse.class,
                new RequestParams().add("hash", hash)).Text;
    }

    // ----- gps

    public void sendGpsTrack(File track) throws Exception {
        // The reply is ignored; a failure shows only as the thrown exception.
        request(ApiCommand.send_gps_track, BaseResponse.class, new RequestParams().add("track", track));
    }

    private static RequestParams period(DateTime from, DateTime to) {
        return new RequestParams().add("datefrom", from).add("dateto", to);
    }

    // Replies: BaseResponse plus the data field of each command.
    private static class GroupsResponse extends BaseResponse { int[] Groups = new int[0]; }
    /**
     * Field names must match the JSON keys, because Gson maps them by name. Array fields start
     * empty, so an absent key gives an empty array rather than null.
     */
    private static class ErrorCodeResponse extends BaseResponse { String ErrorCode; }
    private static class OrdersResponse extends BaseResponse { OrderHistory[] Orders = new OrderHistory[0]; }
    private static class BillsResponse extends BaseResponse { Bills[] Bills = new Bills[0]; }
    private static class PaymentsResponse extends BaseResponse { Payment[] Payments = new Payment[0]; }
    private static class TurnoverResponse extends BaseResponse { PaymentsTaxiLive Turnover; }
    private static class ProfileResponse extends BaseResponse { DriverProfile Profile; }
    private static class CarsResponse extends BaseResponse { ShortCarProfileInfo[] Cars = new ShortCarProfileInfo[0]; }
    private static class CarResponse extends BaseResponse { ShortCarProfileInfo Car; }
    private static class CarPropertiesResponse extends BaseResponse { CarProperties Properties; }
    private static class ContactsResponse extends BaseResponse { ContactForSearch[] Contacts = new ContactForSearch[0]; }
    private static class HashResponse extends BaseResponse { String Hash; }
    private static class InvitationResponse extends BaseResponse { String Text; }

    private static class MessagesResponse extends BaseResponse {
        Message[] Messages = new Message[0];

        // The time comes as ISO text, which Gson cannot put into a DateTime.
        static class Message { int MessageId; String Message; String ServerTime; boolean IsIncoming; DriverMessageType DriverMessageType; }
    }

    private static class GeoDataResponse extends BaseResponse {
        Geocoder[] Geocoders = new Geocoder[0];

        /**
         * Type stays plain text; getGeoData compares it with GeoCoderType names, so unknown
         * geocoders are ignored rather than breaking parsing.
         */
        static class Geocoder { String Type; String Key; }
    }
}
