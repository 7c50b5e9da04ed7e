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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
        for (JsonElement order : list("orders")) {
            mNextId = Math.max(mNextId, order.getAsJsonObject().get("OrderId").getAsInt() + 1);
            fillOrder(order.getAsJsonObject());
        }
        for (JsonElement auction : list("auctions"))
            auction.getAsJsonObject().addProperty("OfferOrderMessage", orderText(auction.getAsJsonObject(), "OrderTime"));
    }

    public synchronized int newId() {
        return mNextId++;
    }

    public JsonObject group() {
        return mRoot.getAsJsonObject("group");
    }

    /** The group with this id: the main group or one of "otherGroups"; the main group for a record without GroupId. */
    public JsonObject group(int id) {
        JsonObject other = byId("otherGroups", "Id", id);
        return other != null ? other : group();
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

    /** The driver's records in each group the phone works in. */
    public List<JsonObject> driversByPhone(String phone) {
        return find("drivers", d -> phone != null && phone.equals(str(d, "PhoneNumber")));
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

    /**
     * Sets what the order screens read from the order's group and fields: the group's dispatcher
     * phone and customer-phone permission, the tariff's special services (none chosen) unless the
     * order has its own, and OfferOrderMessage (see {@link #orderText}).
     */
    public void fillOrder(JsonObject order) {
        JsonObject group = group(integer(order, "GroupId"));
        order.addProperty("GroupAllowShowCustomerPhone", flag(group, "AllowShowCustomerPhone"));
        order.addProperty("DispatcherPhone", str(group, "DispatcherPhone"));
        if (!order.has("SpecialServices") && object("tariff").has("SpecialServices"))
            order.add("SpecialServices", object("tariff").get("SpecialServices").deepCopy());
        order.addProperty("OfferOrderMessage", orderText(order, "StartTime"));
    }

    /**
     * The |-separated record the app reads with Utils.getTextByKey: 2 customer, 3 customer phone
     * (if the group shows it), 4 date, 5 address, 6 further stops joined by "->", 7 comment,
     * 9 withholding (the group's commission), 11 owner group, 13 chosen special services.
     */
    public String orderText(JsonObject order, String timeField) {
        String[] fields = new String[13];
        Arrays.fill(fields, "");
        JsonObject group = group(integer(order, "GroupId"));
        JsonObject customer = order.has("CustomerNamesAndPhones") && order.getAsJsonArray("CustomerNamesAndPhones").size() > 0
                ? order.getAsJsonArray("CustomerNamesAndPhones").get(0).getAsJsonObject() : null;
        List<String> addresses = new ArrayList<>();
        if (order.has("Addresses"))
            order.getAsJsonArray("Addresses").forEach(a -> addresses.add(a.getAsString()));
        List<String> services = new ArrayList<>();
        if (order.has("SpecialServices"))
            for (JsonElement service : order.getAsJsonArray("SpecialServices"))
                if (flag(service.getAsJsonObject(), "Checked"))
                    services.add(str(service.getAsJsonObject(), "Name"));
        DateTime time = time(order, timeField);
        fields[1] = Objects.toString(str(customer, "CustomerName"), "");
        fields[2] = flag(group, "AllowShowCustomerPhone") ? Objects.toString(str(customer, "CustomerPhone"), "") : "";
        fields[3] = time != null ? time.toString("dd.MM.yyyy HH:mm") : "";
        fields[4] = addresses.isEmpty() ? "" : addresses.get(0);
        fields[5] = addresses.size() < 2 ? "" : String.join("->", addresses.subList(1, addresses.size()));
        fields[6] = Objects.toString(str(order, "Comment"), "");
        fields[8] = "-" + integer(group, "CommissionPercent") + "%";
        fields[10] = Objects.toString(str(group, "Name"), "");
        fields[12] = String.join(", ", services);
        return String.join("|", fields);
    }

    /** A new unpaid bill of the driver; it is paid on the bill page under webUrl. */
    public synchronized JsonObject newBill(JsonObject driver, String systemId, String systemName, double sum, String phone, String webUrl) {
        JsonObject bill = new JsonObject();
        bill.addProperty("Id", String.valueOf(newId()));
        bill.addProperty("DriverId", integer(driver, "DriverId"));
        bill.add("Date", iso(DateTime.now()));
        bill.add("DateLife", iso(DateTime.now().plusDays(1)));
        bill.addProperty("Sum", (int) Math.round(sum));
        bill.addProperty("Currency", str(group(integer(driver, "GroupId")), "Currency"));
        JsonObject system = new JsonObject();
        system.addProperty("ID", systemId);
        system.addProperty("Name", systemName);
        bill.add("PaymentSystem", system);
        bill.add("Status", DispatchServer.status("New"));
        JsonObject payer = new JsonObject();
        payer.addProperty("Phone", phone);
        bill.add("Payer", payer);
        bill.addProperty("PayeePurse", str(group(integer(driver, "GroupId")), "QiwiPhone"));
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
