// Stand-in for the dispatch service's database: the data file (drivers, cars, group, tariff, orders, messages...) kept in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Records are JSON objects whose keys are the wire field names of the app's classes, so a record
 * converts to the app's class with {@link #to}. A DateTime value is ISO text or a number of
 * minutes from the start of the stand-ins. Changes stay in memory.
 */
public class StandInData {

    public static final String DEFAULT_PATH = "stubs/standin/data.json";

    public final Gson gson;
    private final JsonObject mRoot;
    private final DateTime mStart = DateTime.now();
    private int mNextId = 100000;
    /** Uploaded images by "licence/imageType/carId". */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public StandInData(String path) throws IOException {
        gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
        mRoot = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement order : list("orders"))
            mNextId = Math.max(mNextId, order.getAsJsonObject().get("OrderId").getAsInt() + 1);
    }

    public synchronized int newId() {
        return mNextId++;
    }

    public JsonObject group() {
        return mRoot.getAsJsonObject("group");
    }

    public JsonObject object(String name) {
        return mRoot.has(name) ? mRoot.getAsJsonObject(name) : new JsonObject();
    }

    public JsonArray list(String name) {
        if (!mRoot.has(name))
            mRoot.add(name, new JsonArray());
        return mRoot.getAsJsonArray(name);
    }

    public synchronized List<JsonObject> find(String listName, Predicate<JsonObject> condition) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : list(listName))
            if (condition.test(item.getAsJsonObject()))
                result.add(item.getAsJsonObject());
        return result;
    }

    public JsonObject first(String listName, Predicate<JsonObject> condition) {
        List<JsonObject> found = find(listName, condition);
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject byId(String listName, String idField, int id) {
        return first(listName, o -> o.has(idField) && o.get(idField).getAsInt() == id);
    }

    public JsonObject driverByPhone(String phone) {
        return phone == null ? null : first("drivers", d -> phone.equals(str(d, "PhoneNumber")));
    }

    public JsonObject driverByKey(String licenceKey) {
        return licenceKey == null ? null : first("drivers", d -> licenceKey.equals(str(d, "LicenceKey")));
    }

    public JsonObject order(int orderId) {
        return byId("orders", "OrderId", orderId);
    }

    /** Orders on the exchange: not assigned to anyone and still searching. */
    public List<JsonObject> exchangeOrders() {
        return find("orders", o -> num(o, "DriverId") == 0 && isOpen(o));
    }

    public List<JsonObject> driverOrders(int driverId) {
        return find("orders", o -> num(o, "DriverId") == driverId && isOpen(o));
    }

    public static boolean isOpen(JsonObject order) {
        String status = str(order, "Status");
        return status == null || !(status.startsWith("Done") || status.equals("Cancelled"));
    }

    /** A new unpaid bill of the driver; it is paid on the bill page under webUrl. */
    public synchronized JsonObject newBill(JsonObject driver, String systemId, String systemName, double sum, String phone, String webUrl) {
        JsonObject bill = new JsonObject();
        bill.addProperty("Id", String.valueOf(newId()));
        bill.addProperty("DriverId", integer(driver, "DriverId"));
        bill.add("Date", iso(DateTime.now()));
        bill.add("DateLife", iso(DateTime.now().plusDays(1)));
        bill.addProperty("Sum", (int) Math.round(sum));
        bill.addProperty("Currency", str(group(), "Currency"));
        JsonObject system = new JsonObject();
        system.addProperty("ID", systemId);
        system.addProperty("Name", systemName);
        bill.add("PaymentSystem", system);
        bill.add("Status", DispatchServer.status("New"));
        JsonObject payer = new JsonObject();
        payer.addProperty("Phone", phone);
        bill.add("Payer", payer);
        bill.addProperty("PayeePurse", str(group(), "QiwiPhone"));
        bill.addProperty("PayUrl", webUrl + "/m/apps/bill/index.html?bill=" + str(bill, "Id") + "&userkey=" + str(driver, "LicenceKey"));
        list("bills").add(bill);
        return bill;
    }

    public <T> T to(JsonElement record, Class<T> type) {
        return gson.fromJson(record, type);
    }

    public <T> T[] toArray(List<JsonObject> records, Class<T[]> type) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return gson.fromJson(array, type);
    }

    public static String str(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    public static double num(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsDouble() : 0;
    }

    public static int integer(JsonObject o, String name) {
        return (int) num(o, name);
    }

    public static boolean flag(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).getAsBoolean();
    }

    public DateTime time(JsonObject o, String name) {
        return o != null && o.has(name) ? gson.fromJson(o.get(name), DateTime.class) : null;
    }

    public static JsonPrimitive iso(DateTime time) {
        return new JsonPrimitive(time.toString());
    }

    private class DateTimeAdapter extends TypeAdapter<DateTime> {
        @Override
        public void write(JsonWriter out, DateTime value) throws IOException {
            if (value == null)
                out.nullValue();
            else
                out.value(value.toString());
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (in.peek() == JsonToken.NUMBER)
                return mStart.plusMinutes(in.nextInt());
            return DateTime.parse(in.nextString());
        }
    }
}
