// Stand-in for the web API (POST /webapi of NewApiConnector/HttpServerManager, GET /webapi of Geocoder and the app menu, /webserver/* of WebServerConnector and FileUploadService, the loyalty service), answered from StandInData.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.joda.time.DateTime;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static standin.StandInData.flag;
import static standin.StandInData.integer;
import static standin.StandInData.num;
import static standin.StandInData.str;

/**
 * Replies are JSON {"Success":..,"Message":..} plus the data field each HttpServerManager call
 * reads. The driver is the one whose licence key comes as userkey (or in the Authorization
 * header); an unknown key is refused.
 */
public class WebApiServer {

    private final StandInData mData;
    private final HttpServer mServer;
    private final String mUrl;
    /** Pending phone confirmations: driver licence key to {phone, key}. */
    private final Map<String, String[]> mPhoneChecks = new ConcurrentHashMap<>();
    private final Map<String, String> mPartnerQueries = new ConcurrentHashMap<>();
    /** Where a paid top-up's new balance is pushed to the signed-in driver; null without one. */
    public volatile DispatchServer dispatch;
    /** The same paths over TLS on 127.0.0.1:443; null when that port can't be bound. */
    private final HttpsServer mTlsServer;

    /** The stand-in's key and self-signed certificate for 127.0.0.1 and the fixed hosts the app names (made with keytool). */
    public static final String KEYSTORE = "stubs/standin/standin.p12";
    public static final String KEYSTORE_PASSWORD = "standin";
    public static final int TLS_PORT = 443;

    public WebApiServer(StandInData data, int port) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/webapi", e -> serve(e, this::webApi));
        mServer.createContext("/webserver/", e -> serve(e, this::webServer));
        mServer.createContext("/loyalty", e -> serve(e, this::loyalty));
        new WebPages(data, this).register(mServer);
        mServer.start();
        mTlsServer = listenWithTls(data);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Base URL of the web API and the pages, e.g. for Initialize's SeDiApiUrl. */
    public String getUrl() {
        return mUrl;
    }

    public void stop() {
        mServer.stop(0);
        if (mTlsServer != null)
            mTlsServer.stop(0);
    }

    /**
     * Pages the app asks for as https:// + SERVER_ADDRESS (port 443) or at a fixed host: the same
     * contexts on 127.0.0.1:443 with the certificate in {@link #KEYSTORE}. Binding port 443 needs
     * root (or CAP_NET_BIND_SERVICE); without it the stand-in says so and goes on over plain HTTP.
     */
    private HttpsServer listenWithTls(StandInData data) {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TLS_PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/webapi", e -> serve(e, this::webApi));
            server.createContext("/webserver/", e -> serve(e, this::webServer));
            server.createContext("/loyalty", e -> serve(e, this::loyalty));
            new WebPages(data, this).register(server);
            server.start();
            return server;
        } catch (IOException | GeneralSecurityException e) {
            StandIns.log("web: can't listen with TLS on 127.0.0.1:" + TLS_PORT + " (" + e + "); https:// pages and the fixed hosts won't reach the stand-in");
            return null;
        }
    }

    /** Whether the pages are also served over TLS on 127.0.0.1:443. */
    public boolean hasTls() {
        return mTlsServer != null;
    }

    /** A request: query and form fields, uploaded files, the raw body. */
    static class Request {
        final HttpExchange exchange;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parseQuery(exchange.getRequestURI().getRawQuery(), fields);
            body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("boundary="))
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseQuery(new String(body, StandardCharsets.UTF_8), fields);
        }

        String get(String name) {
            return fields.get(name);
        }

        DateTime time(String name) {
            String value = fields.get(name);
            return value == null || value.isEmpty() ? null : DateTime.parse(value);
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0)
                    continue;
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n"))
                    content = content.substring(0, content.length() - 2);
                String name = attribute(headers, "name");
                if (name == null)
                    continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (attribute(headers, "filename") != null)
                    files.put(name, bytes);
                else
                    fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }

        private static String attribute(String headers, String name) {
            int at = headers.indexOf(" " + name + "=\"");
            if (at < 0)
                at = headers.indexOf(";" + name + "=\"");
            if (at < 0)
                return null;
            int start = at + name.length() + 3;
            return headers.substring(start, headers.indexOf('"', start));
        }

        static void parseQuery(String query, Map<String, String> into) {
            if (query == null || query.isEmpty())
                return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    interface Handler {
        void handle(Request request) throws Exception;
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        try {
            Request request = new Request(exchange);
            synchronized (mData) {
                handler.handle(request);
            }
        } catch (Exception e) {
            StandIns.log("web: " + exchange.getRequestURI() + " failed: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
    }

    static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", true);
        return reply;
    }

    private static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", false);
        reply.addProperty("Message", message);
        return reply;
    }

    private JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static boolean inPeriod(DateTime time, DateTime from, DateTime to) {
        return (from == null || !time.isBefore(from)) && (to == null || !time.isAfter(to));
    }

    // ----- /webapi

    private void webApi(Request r) throws Exception {
        String command = r.get("q");
        StandIns.log("web: " + command);
        if ("get_groups_by_location".equals(command)) {
            JsonObject reply = ok();
            JsonArray groups = new JsonArray();
            String apiKey = r.get("apikey");
            List<JsonObject> all = mData.find("otherGroups", g -> true);
            all.add(0, mData.group());
            for (JsonObject group : all)
                if (flag(group, "DirectRegistration") && (apiKey == null || apiKey.isEmpty() || apiKey.equals(str(group, "ApiKey")) || apiKey.equals(str(group, "Key"))))
                    groups.add(integer(group, "Id"));
            reply.add("Groups", groups);
            sendJson(r.exchange, reply);
            return;
        }
        String key = r.get("userkey") != null ? r.get("userkey") : r.get("userKey");
        JsonObject driver = mData.driverByKey(key);
        if (driver == null) {
            sendJson(r.exchange, failure("Licence not found by key " + key));
            return;
        }
        int driverId = integer(driver, "DriverId");
        JsonObject reply = ok();
        switch (command == null ? "" : command) {
            case "get_driver_app_menu_items": {
                // the app puts each Url straight after SERVER_ADDRESS: the port makes it reach these pages
                JsonArray items = mData.list("menu").deepCopy();
                for (JsonElement item : items)
                    item.getAsJsonObject().addProperty("Url", ":" + getPort() + str(item.getAsJsonObject(), "Url"));
                reply.add("DriverAppMenuItems", items);
                break;
            }
            case "geocode": {
                String address = r.get("address") == null ? "" : r.get("address").toLowerCase(Locale.ROOT);
                reply.add("Addresses", array(mData.find("addresses", a -> str(a, "FormattedAddress").toLowerCase(Locale.ROOT).contains(address))));
                break;
            }
            case "get_orders": {
                DateTime from = r.time("datefrom"), to = r.time("dateto");
                String statuses = r.get("statuses");
                reply.add("Orders", array(mData.find("history", h -> integer(h, "DriverId") == driverId
                        && inPeriod(mData.time(h, "Date"), from, to)
                        && (statuses == null || statuses.isEmpty() || List.of(statuses.split(",")).contains(str(h, "Status"))))));
                break;
            }
            case "check_phone_number": {
                String phone = r.get("phone");
                JsonObject owner = mData.driverByPhone(phone);
                if (phone == null || !phone.matches("^[+][0-9]{9,15}$") || owner != null && owner != driver) {
                    reply.addProperty("ErrorCode", "IncorrectPhoneNumber");
                    break;
                }
                String smsKey = String.format("%04d", new java.security.SecureRandom().nextInt(10000));
                mPhoneChecks.put(key, new String[] { phone, smsKey });
                StandIns.log("SMS to " + phone + ": your confirmation key is " + smsKey);
                reply.addProperty("ErrorCode", "Ok");
                break;
            }
            case "confirm_phone_number": {
                String[] check = mPhoneChecks.get(key);
                if (check == null || !check[1].equals(r.get("key"))) {
                    reply.addProperty("ErrorCode", "InvalidActivationKey");
                    break;
                }
                mPhoneChecks.remove(key);
                driver.addProperty("ConfirmedPhone", check[0]);
                reply.addProperty("ErrorCode", "Ok");
                break;
            }
            case "set_firebase_token":
                driver.addProperty("FirebaseToken", r.get("token"));
                break;
            case "get_geo_data":
                reply.add("Geocoders", mData.list("geocoders"));
                break;
            case "get_bills": {
                DateTime from = r.time("datefrom"), to = r.time("dateto");
                reply.add("Bills", array(mData.find("bills", b -> integer(b, "DriverId") == driverId && inPeriod(mData.time(b, "Date"), from, to))));
                break;
            }
            case "bill": {
                String systemId = r.get("paymentsystem");
                JsonObject system = mData.first("paymentSystems", s -> systemId != null && systemId.equals(str(s.getAsJsonObject("PaymentSystem"), "ID")));
                if (system == null || !flag(system, "Enabled")) {
                    reply = failure("Unknown payment system " + systemId);
                    break;
                }
                JsonArray bills = new JsonArray();
                bills.add(mData.newBill(driver, systemId, str(system.getAsJsonObject("PaymentSystem"), "Name"),
                        Double.parseDouble(r.get("sum")), r.get("phone"), mUrl));
                reply.add("Bills", bills);
                break;
            }
            case "get_payment_history":
                reply.add("Payments", array(payments(driverId, r)));
                break;
            case "get_turnover_data":
                reply.add("Turnover", turnover(driver, payments(driverId, r)));
                break;
            case "get_payment_systems":
                reply.add("PaymentSystems", mData.list("paymentSystems"));
                break;
            case "get_driver_profile":
                reply.add("Profile", driver.has("Profile") ? driver.get("Profile") : new JsonObject());
                break;
            case "set_driver_profile": {
                JsonObject profile = JsonParser.parseString(r.get("profile")).getAsJsonObject();
                String phone = str(profile, "Phone");
                if (phone != null && !phone.equals(str(driver, "PhoneNumber")) && !phone.equals(str(driver, "ConfirmedPhone"))) {
                    reply = failure("The new phone number must be confirmed first");
                    reply.addProperty("ErrorCode", "CheckPhone");
                    break;
                }
                if (phone != null)
                    driver.addProperty("PhoneNumber", phone);
                // the language lists are the server's choices, not part of what the app saves
                for (String list : new String[] { "AllLanguages", "AllNativeLanguages" })
                    if (driver.has("Profile") && driver.getAsJsonObject("Profile").has(list))
                        profile.add(list, driver.getAsJsonObject("Profile").get(list));
                driver.add("Profile", profile);
                break;
            }
            case "get_cars": {
                JsonArray cars = new JsonArray();
                for (JsonElement car : driver.getAsJsonArray("Cars"))
                    cars.add(carProfile(car.getAsJsonObject()));
                reply.add("Cars", cars);
                break;
            }
            case "add_car": {
                String number = r.get("carnumber");
                if (number == null || number.trim().isEmpty()) {
                    reply = failure("The car number is empty");
                    break;
                }
                JsonObject car = new JsonObject();
                car.addProperty("CarID", mData.newId());
                car.addProperty("CarNumber", number.trim());
                driver.getAsJsonArray("Cars").add(car);
                reply.add("Car", carProfile(car));
                break;
            }
            case "delete_car": {
                JsonElement car = car(driver, Integer.parseInt(r.get("carid")));
                if (car == null) {
                    reply = failure("Car not found");
                    break;
                }
                driver.getAsJsonArray("Cars").remove(car);
                break;
            }
            case "get_car_properties": {
                int carId = Integer.parseInt(r.get("carid"));
                if (car(driver, carId) == null) {
                    reply = failure("Car not found");
                    break;
                }
                reply.add("Properties", carProperties(carId));
                break;
            }
            case "save_car_profile": {
                int carId = Integer.parseInt(r.get("carid"));
                if (car(driver, carId) == null) {
                    reply = failure("Car not found");
                    break;
                }
                JsonObject selected = JsonParser.parseString(r.get("properties")).getAsJsonObject();
                for (JsonElement property : carProperties(carId).getAsJsonArray("Properties")) {
                    String id = String.valueOf(integer(property.getAsJsonObject(), "PropertyId"));
                    if (selected.has(id))
                        property.getAsJsonObject().add("SelectedValueId", selected.get(id));
                }
                break;
            }
            case "add_photo_on_control": {
                byte[] photo = r.files.get("photo");
                if (photo == null || photo.length == 0) {
                    reply = failure("No photo received");
                    break;
                }
                mData.images.put(key + "/PhotoControl_" + r.get("type") + "/" + r.get("carnumber"), photo);
                reply.addProperty("Message", "Photo " + r.get("type") + " received");
                break;
            }
            case "get_message_history": {
                int contactId = Integer.parseInt(r.get("contactid"));
                int count = Integer.parseInt(r.get("count"));
                DateTime before = r.time("before");
                List<JsonObject> found = mData.find("messages", m -> integer(m, "DriverId") == driverId && integer(m, "ContactId") == contactId
                        && (before == null || mData.time(m, "ServerTime").isBefore(before)));
                found.sort((a, b) -> mData.time(a, "ServerTime").compareTo(mData.time(b, "ServerTime")));
                reply.add("Messages", array(found.subList(Math.max(0, found.size() - count), found.size())));
                break;
            }
            case "search_contacts": {
                String name = r.get("name") == null ? "" : r.get("name").toLowerCase(Locale.ROOT);
                reply.add("Contacts", array(mData.find("contacts", c -> str(c, "Name").toLowerCase(Locale.ROOT).contains(name))));
                break;
            }
            case "get_partner_hash": {
                String query = r.get("query");
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(query.getBytes(StandardCharsets.UTF_8));
                StringBuilder hash = new StringBuilder();
                for (int i = 0; i < 8; i++)
                    hash.append(String.format("%02x", digest[i]));
                mPartnerQueries.put(hash.toString(), query);
                reply.addProperty("Hash", hash.toString());
                break;
            }
            case "get_invitation_text": {
                String query = mPartnerQueries.get(r.get("hash"));
                if (query == null) {
                    reply = failure("Unknown invitation");
                    break;
                }
                Map<String, String> fields = new HashMap<>();
                Request.parseQuery(query, fields);
                reply.addProperty("Text", "Ride with " + str(mData.group(integer(driver, "GroupId")), "Name") + ": use the promo code "
                        + fields.get("promocode") + " for your first order.");
                break;
            }
            case "send_gps_track": {
                byte[] track = r.files.get("track");
                if (track == null) {
                    reply = failure("No track received");
                    break;
                }
                driver.addProperty("GpsTrackBytes", track.length);
                break;
            }
            default:
                reply = failure("Unknown command " + command);
        }
        sendJson(r.exchange, reply);
    }

    private List<JsonObject> payments(int driverId, Request r) {
        DateTime from = r.time("datefrom"), to = r.time("dateto");
        String operation = r.get("operation");
        return mData.find("payments", p -> integer(p, "DriverId") == driverId && inPeriod(mData.time(p, "Date"), from, to)
                && (operation == null || operation.isEmpty() || operation.equals(str(p, "Type"))));
    }

    /** Turnover for the period: each payment with the balance after it, and the totals. */
    private JsonObject turnover(JsonObject driver, List<JsonObject> payments) {
        payments.sort((a, b) -> mData.time(a, "Date").compareTo(mData.time(b, "Date")));
        JsonObject turnover = new JsonObject();
        JsonArray items = new JsonArray();
        double plus = 0, minus = 0;
        double before = payments.isEmpty() ? num(driver, "Balance") : num(payments.get(0), "BalanceBefore");
        double saldo = before;
        for (JsonObject payment : payments) {
            double sum = num(payment, "Sum");
            saldo = num(payment, "BalanceBefore") + sum;
            if (sum >= 0)
                plus += sum;
            else
                minus += sum;
            JsonObject item = new JsonObject();
            item.addProperty("IsPositive", sum >= 0);
            item.addProperty("PaymentSum", money(sum));
            item.addProperty("PaymentSumSaldo", money(sum));
            item.addProperty("Saldo", money(saldo));
            item.addProperty("Date", str(payment, "Date"));
            item.addProperty("Comment", str(payment, "Comment"));
            items.add(item);
        }
        turnover.add("Payments", items);
        turnover.addProperty("BalanceBefore", money(before));
        turnover.addProperty("Saldo", money(saldo));
        turnover.addProperty("TotalPaymentSumPositive", money(plus));
        turnover.addProperty("TotalPaymentSumNegative", money(minus));
        turnover.addProperty("TotalPaymentSumSaldoPositive", money(plus));
        turnover.addProperty("TotalPaymentSumSaldoNegative", money(minus));
        return turnover;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static JsonObject carProfile(JsonObject car) {
        JsonObject profile = new JsonObject();
        profile.addProperty("Id", integer(car, "CarID"));
        profile.addProperty("CarNumber", str(car, "CarNumber"));
        return profile;
    }

    private static JsonElement car(JsonObject driver, int carId) {
        for (JsonElement car : driver.getAsJsonArray("Cars"))
            if (integer(car.getAsJsonObject(), "CarID") == carId)
                return car;
        return null;
    }

    /** The car's properties; a car without a record gets the first record's properties, none selected. */
    private JsonObject carProperties(int carId) {
        JsonObject found = mData.byId("carProperties", "CarId", carId);
        if (found != null)
            return found;
        JsonObject template = mData.list("carProperties").size() > 0 ? mData.list("carProperties").get(0).getAsJsonObject() : null;
        JsonObject created = new JsonObject();
        created.addProperty("CarId", carId);
        JsonArray properties = template == null ? new JsonArray() : template.getAsJsonArray("Properties").deepCopy();
        for (JsonElement property : properties)
            property.getAsJsonObject().addProperty("SelectedValueId", -1);
        created.add("Properties", properties);
        mData.list("carProperties").add(created);
        return created;
    }

    // ----- /webserver/{SetImage, GetImage, UpdateGpsData}

    private void webServer(Request r) throws Exception {
        String command = r.exchange.getRequestURI().getPath().substring("/webserver/".length());
        String authorization = r.exchange.getRequestHeaders().getFirst("Authorization");
        String key = authorization != null && authorization.startsWith("key ") ? authorization.substring(4).trim() : r.get("userkey");
        JsonObject driver = mData.driverByKey(key);
        if (driver == null) {
            send(r.exchange, 401, "text/plain", new byte[0]);
            return;
        }
        String carId = r.get("carId") != null ? r.get("carId") : "-1";
        switch (command) {
            case "SetImage":
                if (r.body.length == 0 || r.get("imageType") == null) {
                    sendJson(r.exchange, new com.google.gson.JsonPrimitive("BadRequest"));
                    return;
                }
                if (!"-1".equals(carId) && car(driver, Integer.parseInt(carId)) == null) {
                    sendJson(r.exchange, new com.google.gson.JsonPrimitive("CarNotFound"));
                    return;
                }
                mData.images.put(key + "/" + r.get("imageType") + "/" + carId, r.body);
                sendJson(r.exchange, new com.google.gson.JsonPrimitive("Ok"));
                return;
            case "GetImage": {
                byte[] image = mData.images.get(key + "/" + r.get("imageType") + "/" + carId);
                if (image == null)
                    send(r.exchange, 404, "text/plain", new byte[0]);
                else
                    send(r.exchange, 200, "image/jpeg", image);
                return;
            }
            case "UpdateGpsData": {
                String[] position = r.get("position").split("_");
                JsonObject latLong = new JsonObject();
                latLong.addProperty("Latitude", Double.parseDouble(position[0]));
                latLong.addProperty("Longitude", Double.parseDouble(position[1]));
                driver.add("Position", latLong);
                driver.addProperty("Speed", r.get("speed"));
                sendJson(r.exchange, new com.google.gson.JsonPrimitive("Ok"));
                return;
            }
            default:
                send(r.exchange, 400, "text/plain", new byte[0]);
        }
    }

    // ----- loyalty service: /?win=<device key>&com=api.loyalty.get.data&mob=&lat=&lon= (also under /loyalty), and its code images

    void loyalty(Request r) throws Exception {
        JsonObject loyalty = mData.object("loyalty");
        if (r.exchange.getRequestURI().getPath().endsWith(".png")) {
            send(r.exchange, 200, "image/png", codeImage(r.get("code")));
            return;
        }
        String device = r.get("win");
        if (!"api.loyalty.get.data".equals(r.get("com")) || device == null || device.isEmpty()) {
            send(r.exchange, 404, "text/plain", new byte[0]);
            return;
        }
        // the member code is the device's: the same device always gets the same code
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8));
        String code = str(loyalty, "code") + String.format("%02X%02X%02X", digest[0], digest[1], digest[2]);
        JsonObject reply = new JsonObject();
        reply.addProperty("head", str(loyalty, "head"));
        reply.addProperty("urlq", mUrl + "/loyalty/q.png?code=" + code);
        reply.addProperty("urlb", mUrl + "/loyalty/b.png?code=" + code);
        reply.addProperty("code", code);
        reply.addProperty("body", str(loyalty, "body"));
        sendJson(r.exchange, reply);
    }

    /** The code drawn as bars: each character's bits, black for 1. */
    private static byte[] codeImage(String code) throws IOException {
        byte[] bytes = (code == null ? "" : code).getBytes(StandardCharsets.UTF_8);
        BufferedImage image = new BufferedImage(Math.max(1, bytes.length * 8 * 2), 40, BufferedImage.TYPE_BYTE_BINARY);
        for (int i = 0; i < bytes.length * 8; i++) {
            boolean bar = (bytes[i / 8] >> (7 - i % 8) & 1) == 1;
            for (int x = 2 * i; x < 2 * i + 2; x++)
                for (int y = 0; y < 40; y++)
                    image.setRGB(x, y, bar ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
