/*
 * A local server, started fresh for each test, records the raw request body and replies with the
 * JSON stored in mReplies under the request's q value. Tests call HttpServerManager, then check
 * the parsed result and read the sent form fields back with part. startServer also sets the API
 * URL and user key on Driver, and this must happen before any request.
 */
package sedi.android.http_server_client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sedi.android.http_server_client.new_api_connector.ApiCommand;
import sedi.android.http_server_client.new_api_connector.ApiConnectorCallback;
import sedi.android.http_server_client.new_api_connector.BaseResponse;
import sedi.android.http_server_client.new_api_connector.NewApiConnector;
import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.http_server_client.tansfer_objects.ContactForSearch;
import sedi.android.http_server_client.tansfer_objects.DriverProfile;
import sedi.android.http_server_client.tansfer_objects.ErrorResult;
import sedi.android.http_server_client.tansfer_objects.OrderHistory;
import sedi.android.messaging.MobileMessage;
import sedi.android.net.DataStorage;
import sedi.android.net.GeoCoderType;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;

/**
 * Each web API area through HttpServerManager against a local server that answers POST /webapi
 * by the q part of the multipart form.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerManagerTest {

    /**
     * Reply JSON keyed by the q form value; a q with no entry gets an empty body.
     */
    private final Map<String, String> mReplies = new HashMap<>();
    /**
     * Written on the server thread and read by the test thread after the call returns, hence
     * volatile.
     */
    private volatile String mBody;
    private HttpServer mServer;
    private final HttpServerManager mManager = HttpServerManager.GetInstance();

    @Before
    public void startServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/webapi", exchange -> {
            // ISO-8859-1 maps each byte to one char, so binary file parts cannot break decoding
            // and the regex in part can still match the text around them.
            mBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            byte[] reply = mReplies.getOrDefault(part("q"), "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows; it is used when no reply is
            // stored.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        mServer.start();
        Prefs.init(RuntimeEnvironment.getApplication());
        // The API URL points the manager at this server, and the name info supplies the key sent
        // as userkey.
        DriverClientInitializationData data = new DriverClientInitializationData();
        data.SeDiApiUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        Driver.me().setInitializationData(data);
        Driver.me().setNameInfo(new ShortNameInfo(7, "Driver", "KEY-7"));
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void phoneCheckSendsThePhoneWithTheDriversKeyAndReturnsTheServersCode() throws Exception {
        mReplies.put("check_phone_number", "{\"Success\":true,\"ErrorCode\":\"IncorrectPhoneNumber\"}");

        // The server's ErrorCode is returned as the enum even though Success is true.
        assertEquals(ErrorResult.ErrorCodes.IncorrectPhoneNumber, mManager.checkPhoneNumber("+491234567890"));
        assertEquals("KEY-7", part("userkey"));
        // The request carries the user key from startServer and dateformat iso.
        assertEquals("iso", part("dateformat"));
        assertEquals("+491234567890", part("phone"));
    }

    @Test
    public void geoDataKeepsTheKeysOfTheGeocodersTheAppKnows() throws Exception {
        mReplies.put("get_geo_data", "{\"Success\":true,\"Geocoders\":[{\"Type\":\"Google\",\"Key\":\"g-key\"},"
                + "{\"Type\":\"Nominatim\",\"Key\":\"n-key\"}]}");

        mManager.getGeoData();

        DataStorage.GeoInformation geo = DataStorage.getInstance().getGeoInformation();
        assertEquals("g-key", geo.getKey(GeoCoderType.Google));
        // Only geocoder types present in the reply are stored, and the reply names no Yandex
        // geocoder.
        assertFalse(geo.contains(GeoCoderType.Yandex));
    }

    @Test
    public void orderHistoryIsAskedForThePeriodAndStatuses() throws Exception {
        mReplies.put("get_orders", "{\"Success\":true,\"Orders\":[{\"OrderId\":5,\"Date\":\"2026-03-01T10:15:00\","
                + "\"Status\":\"DoneOk\",\"Route\":[\"Main St 1\",\"Station\"],\"Cost\":12.5,\"Owner\":{\"Phones\":[]}}]}");
        DateTime from = new DateTime(2026, 3, 1, 0, 0);

        QueryList<OrderHistory> history = mManager.getOrdersHistory(from, from.plusDays(1), "DoneOk,Cancelled");

        // toString shows the id, the date as day.month.year hour:minute, the status, the route
        // joined by arrows and the cost.
        assertEquals("#5 01.03.2026 10:15 DoneOk\nMain St 1 -> Station\n12.5", history.get(0).toString());
        assertEquals("DoneOk,Cancelled", part("statuses"));
        // Period bounds are sent as DateTime.toString, the ISO form with offset.
        assertEquals(from.toString(), part("datefrom"));
    }

    @Test
    public void billIsIssuedForTheSystemPhoneAndSum() throws Exception {
        mReplies.put("bill", "{\"Success\":true,\"Bills\":[{\"Id\":\"B-1\",\"Sum\":300,\"Currency\":\"EUR\","
                + "\"DateLife\":\"2030-01-31T12:00:00\",\"PayUrl\":\"http://127.0.0.1/pay\"}]}");

        Bills bill = mManager.bill("qiwi", "+491234567890", "300").FirstOrDefault();

        assertEquals(300, bill.getSum());
        // DateLife comes back formatted as day.month.year hour:minute.
        assertEquals("31.01.2030 12:00", bill.getDateLife());
        assertEquals("qiwi", part("paymentsystem"));
        assertEquals("300", part("sum"));
    }

    @Test
    public void profileIsReadAndItsAddressShownInTheLanguagesOrder() throws Exception {
        mReplies.put("get_driver_profile", "{\"Success\":true,\"Profile\":{\"Name\":\"Anna\",\"AllLanguages\":[\"English\",\"German\"],"
                + "\"Address\":{\"City\":\"Berlin\",\"Street\":\"Main St\",\"House\":\"5\"}}}");

        DriverProfile profile = mManager.getDriverProfile();

        assertEquals("Anna", profile.getName());
        assertArrayEquals(new String[] {"English", "German"}, profile.getAllLanguages());
        // Address order depends on the language code: street first for de, city first for ru.
        assertEquals("Main St 5, Berlin", profile.getAddress().toString("de"));
        assertEquals("Berlin, Main St, 5", profile.getAddress().toString("ru"));
    }

    @Test
    public void photoForControlAndGpsTrackAreSentAsFileParts() throws Exception {
        mReplies.put("add_photo_on_control", "{\"Success\":true}");
        mReplies.put("send_gps_track", "{\"Success\":true}");
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});

        assertTrue(mManager.addPhotoOnControl("AB123", photo, "Front").isSuccess());
        assertEquals("AB123", part("carnumber"));
        // The photo travels as a file part with its own file name as filename.
        assertTrue(mBody.contains("name=\"photo\"; filename=\"" + photo.getName() + "\""));

        File track = File.createTempFile("track", ".txt");
        Files.write(track.toPath(), "55.75;37.61;OK".getBytes(StandardCharsets.UTF_8));
        mManager.sendGpsTrack(track);
        // The track file's text appears in the raw body, so its bytes are sent unchanged.
        assertTrue(mBody.contains("55.75;37.61;OK"));
    }

    @Test
    public void messageHistoryIsReadBeforeTheGivenTimeAndContactsFoundByName() throws Exception {
        mReplies.put("get_message_history", "{\"Success\":true,\"Messages\":[{\"MessageId\":3,\"Message\":\"Hello\","
                + "\"ServerTime\":\"2026-03-01T10:15:00Z\",\"IsIncoming\":true}]}");
        mReplies.put("search_contacts", "{\"Success\":true,\"Contacts\":[{\"Id\":12,\"Name\":\"Dispatcher Anna\"}]}");
        DateTime before = new DateTime(2026, 3, 2, 0, 0);

        MobileMessage message = mManager.getMessageHistory(12, 20, before)[0];
        assertEquals("Hello", message.getMessage());
        // The trailing Z is read as UTC, and the instant is compared in millis, so the default
        // zone does not matter.
        assertEquals(new DateTime(2026, 3, 1, 10, 15, DateTimeZone.UTC).getMillis(), message.getServerTime().getMillis());
        assertEquals(before.toString(), part("before"));

        ContactForSearch[] contacts = mManager.searchContacts("Ann");
        assertEquals(12, contacts[0].getContact().GetId());
        assertEquals("Dispatcher Anna", contacts[0].toString());
    }

    @Test
    public void partnerInvitationHashIsAskedForTheQuery() throws Exception {
        mReplies.put("get_partner_hash", "{\"Success\":true,\"Hash\":\"h42\"}");

        // The query string is sent unchanged as the query field, and the reply's Hash field is
        // returned.
        assertEquals("h42", mManager.getHash("cmd=invite&userphone=+491234567890"));
        assertEquals("cmd=invite&userphone=+491234567890", part("query"));
    }

    @Test
    public void notSuccessfulReplyThrowsWithTheServersMessage() throws Exception {
        mReplies.put("delete_car", "{\"Success\":false,\"Message\":\"Car not found\"}");
        try {
            mManager.deleteCar(3);
            // fail throws AssertionError, which the catch for Exception below does not swallow, so
            // a call that returns normally fails the test.
            fail();
        } catch (Exception e) {
            assertEquals("Car not found", e.getMessage());
        }
        // The request still carries the car id as text even though the server answers with an
        // error.
        assertEquals("3", part("carid"));
    }

    /** An error status reaches an asynchronous request's callback as a failure. */
    @Test
    public void errorStatusReachesTheAsyncCallbackAsAFailure() throws Exception {
        // Replaces the handler for this test only; startServer builds a new server before the next
        // one.
        mServer.removeContext("/webapi");
        mServer.createContext("/webapi", exchange -> {
            // Status 500 with length -1, so no body at all.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        NewApiConnector connector = new NewApiConnector();
        connector.setConnectionInfo(Driver.me().getApiChanel(), "KEY-7");
        CompletableFuture<Exception> failure = new CompletableFuture<>();
        connector.asyncRequest(ApiCommand.get_geo_data, BaseResponse.class, new ApiConnectorCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                // A success completes the future with null, so getMessage below throws and the
                // test fails.
                failure.complete(null);
            }

            @Override
            public void onFailure(Exception e) {
                failure.complete(e);
            }
        }, null);
        // Waits at most 10 seconds; a timeout throws TimeoutException and fails the test.
        assertTrue(failure.get(10, TimeUnit.SECONDS).getMessage().endsWith("Code: 500"));
    }

    private String part(String name) {
        // Finds the part whose header carries this name, skips its remaining header lines up to
        // the blank line and captures the first value line. It returns null if the part is absent,
        // and a multi-line value gives only its first line.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r]+\r\n)*\r\n([^\r]*)\r\n").matcher(mBody);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 at end of stream; the buffer is never empty, so a 0 return
        // cannot occur.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
