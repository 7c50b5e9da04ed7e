/*
 * Tests WebServerConnector against an in-process JDK HttpServer on a loopback port. The server's
 * handler records the method, URI and Authorization header of each request, then answers with the
 * JSON string "Ok" and whatever status mStatus holds. Each test therefore sets mStatus before
 * calling request and reads the recorded fields afterwards. A new server and connector are built
 * before each test, and the server is stopped after it.
 */
package sedi.android.http_server_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import sedi.android.http_server_client.new_api_connector.RequestParams;

@RunWith(RobolectricTestRunner.class)
public class WebServerConnectorTest {

    private HttpServer mServer;
    /**
     * These fields are volatile because the handler writes them on the server's thread and the
     * test thread reads them.
     */
    private volatile int mStatus = 200;
    private volatile String mMethod, mUri, mAuthorization;
    private WebServerConnector mConnector;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS choose a free port, which is read back when the base URL is built. A
        // backlog of 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mMethod = exchange.getRequestMethod();
            mUri = exchange.getRequestURI().toString();
            mAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            // The body is a JSON string literal, so the String result of request comes back as Ok
            // without the quotes.
            byte[] reply = "\"Ok\"".getBytes(StandardCharsets.UTF_8);
            // The headers, with the body's byte count as content length, must be sent before the
            // body is written.
            exchange.sendResponseHeaders(mStatus, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        mServer.start();
        // The base URL ends in /web, and the command name is added as the next path segment,
        // giving /web/UpdateGpsData.
        mConnector = new WebServerConnector("http://127.0.0.1:" + mServer.getAddress().getPort() + "/web", "KEY-7");
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void gpsUpdateCarriesTheBackgroundWorkersParametersAndTheKey() throws Exception {
        // The parameters as BackgroundGPSDriverWorker.sendGpsData builds them.
        RequestParams params = new RequestParams();
        // Locale.ENGLISH forces a dot as the decimal separator, and %f prints six decimals, so the
        // position reads 55.751244_37.618423.
        params.add("position", String.format(Locale.ENGLISH, "%f_%f", 55.751244, 37.618423));
        params.add("gpsDateMsUrc", String.valueOf(1700000000000L));
        params.add("gpsStatus", "OK");
        params.add("activeSatellites", 7);
        params.add("accuracy", 12);
        params.add("speed", 8.5);

        // The reply is decoded into the requested String class.
        assertEquals("Ok", mConnector.request(String.class, WebServerCommand.UpdateGpsData, params));

        Uri uri = Uri.parse(mUri);
        // The command is sent as a POST, yet its parameters travel in the query string, as the
        // asserts below read them from the URI.
        assertEquals("POST", mMethod);
        assertEquals("/web/UpdateGpsData", uri.getPath());
        assertEquals("55.751244_37.618423", uri.getQueryParameter("position"));
        assertEquals("1700000000000", uri.getQueryParameter("gpsDateMsUrc"));
        assertEquals("OK", uri.getQueryParameter("gpsStatus"));
        assertEquals("7", uri.getQueryParameter("activeSatellites"));
        assertEquals("12", uri.getQueryParameter("accuracy"));
        assertEquals("8.5", uri.getQueryParameter("speed"));
        // The expected header has two spaces between the word key and the key passed to the
        // constructor.
        assertEquals("key  KEY-7", mAuthorization);
    }

    @Test
    public void rejectedKeyIsReportedAsAuthError() throws Exception {
        // A 401 status must surface as an IOException with a fixed message.
        mStatus = 401;
        try {
            mConnector.request(String.class, WebServerCommand.UpdateGpsData, new RequestParams());
            // Reached only if request returns normally instead of throwing.
            fail();
        } catch (IOException e) {
            assertEquals("User auth error", e.getMessage());
        }
    }
}
