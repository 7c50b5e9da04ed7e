// Stand-in launcher: starts the dispatch server, the web API with its pages and the OSRM route service on 127.0.0.1, and pushes server commands typed on standard input.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.DriverRating;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.net.transfer_object.PhotoControlInfo;

import static standin.StandInData.flag;
import static standin.StandInData.integer;
import static standin.StandInData.num;
import static standin.StandInData.str;

/**
 * Usage: StandIns [data.json] [--port N] [--web-port N] [--osrm-port N]. The dispatch port
 * defaults to the app's default 4020, the others to free ports. Each input line is a server
 * command to push to the signed-in driver: "Name wireName=value ..." (see {@link #control}).
 */
public class StandIns {

    public static final int DEFAULT_DISPATCH_PORT = 4020;

    public final StandInData data;
    public final WebApiServer web;
    public final OsrmServer osrm;
    public final DispatchServer dispatch;

    private StandIns(String dataPath, int dispatchPort, int webPort, int osrmPort) throws IOException {
        data = new StandInData(dataPath);
        web = new WebApiServer(data, webPort);
        osrm = new OsrmServer(osrmPort);
        dispatch = new DispatchServer(data, dispatchPort, web.getUrl(), "http://127.0.0.1:" + osrm.getPort());
        web.dispatch = dispatch;
    }

    public static StandIns start(String dataPath, int dispatchPort, int webPort, int osrmPort) throws IOException {
        return new StandIns(dataPath, dispatchPort, webPort, osrmPort);
    }

    /** All stand-ins on free ports with the default data file. */
    public static StandIns start() throws IOException {
        return start(StandInData.DEFAULT_PATH, 0, 0, 0);
    }

    public void stop() throws IOException {
        dispatch.stop();
        web.stop();
        osrm.stop();
    }

    /** Sends a server command as is to the signed-in drivers; namedArgs are wire name, value pairs. */
    public int push(String command, Object... namedArgs) {
        return dispatch.push(command, namedArgs);
    }

    /** The last SMS key the dispatch server sent to the phone. */
    public String smsKeyFor(String phone) {
        return dispatch.smsKeyFor(phone);
    }

    public static void log(String text) {
        System.out.println("[standin] " + text);
    }

    public static void main(String[] args) throws IOException {
        String path = StandInData.DEFAULT_PATH;
        int dispatchPort = DEFAULT_DISPATCH_PORT, webPort = 0, osrmPort = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": dispatchPort = Integer.parseInt(args[++i]); break;
                case "--web-port": webPort = Integer.parseInt(args[++i]); break;
                case "--osrm-port": osrmPort = Integer.parseInt(args[++i]); break;
                default: path = args[i];
            }
        }
        StandIns standIns = start(path, dispatchPort, webPort, osrmPort);
        log("dispatch server on 127.0.0.1:" + standIns.dispatch.getPort() + " (set the app's SERVER_ADDRESS=127.0.0.1, SERVER_PORT="
                + standIns.dispatch.getPort() + ")");
        log("web API and pages on " + standIns.web.getUrl());
        if (standIns.web.hasTls())
            log("the same over TLS on https://127.0.0.1:" + WebApiServer.TLS_PORT + " (and the fixed hosts, see README)");
        log("OSRM route service on http://127.0.0.1:" + standIns.osrm.getPort() + "/route/v1/driving/");
        log("type a server command to push, e.g. SendOfferOrder orderId=501; 'help' lists them");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.trim().isEmpty())
                    log(standIns.control(line));
            } catch (Exception e) {
                log("error: " + e.getMessage());
            }
        }
    }

    static final String HELP = "data-backed: Initialize | SendOfferOrder orderId= | TransferOrderWithoutOffering orderId= [message=] [newStatus=]"
            + " | AddAuction auctionId= | RemoveAuction auctionId= | RemoveBourseOrder orderId= | SendShowOrderIds"
            + " | SendOrderIsNotYoursMessage orderId= [orderMessage=] | ChangeOrder orderId= [Field=value...] [message=]"
            + " | SetDriverState [currentOrderId=] [newStatus=] | SendBalanceUpdate [balance=] [credit=] [lockedBalance=] [bonus=]"
            + " | SendMessage fromId= messageText= [messageType=] | TrySendMessageByPhone phoneTo= messageText= [messageType=]"
            + " | NeedPhotoControl [message=] | UpdateSubscriptions | SendDriverRaiting | InformDriver messageText= | SendOrderCardPaymentResult orderId=;"
            + " any other ServerService command is sent with its wire parameters as given (numbers, true/false, [1,2], \"text\")";

    /**
     * Pushes one server command to the signed-in driver, applying it to the data first. Values are
     * JSON-like: 5 is an int, 5.0 a double, true/false, [1,2] an int array, anything else text.
     * Returns what was done.
     */
    public String control(String line) {
        List<String> tokens = tokenize(line);
        String command = tokens.get(0);
        if (command.equals("help"))
            return HELP;
        Map<String, Object> args = new LinkedHashMap<>();
        for (String token : tokens.subList(1, tokens.size())) {
            int eq = token.indexOf('=');
            if (eq < 0)
                throw new IllegalArgumentException("expected name=value: " + token);
            args.put(token.substring(0, eq), value(token.substring(eq + 1)));
        }
        synchronized (data) {
            JsonObject driver = dispatch.currentDriver();
            if (driver == null)
                throw new IllegalStateException("no driver is signed in");
            Object[] pushed = apply(command, args, driver);
            int count = dispatch.pushTo(driver, command, pushed);
            return command + " pushed to " + count + " driver(s)";
        }
    }

    private Object[] apply(String command, Map<String, Object> args, JsonObject driver) {
        int driverId = integer(driver, "DriverId");
        switch (command) {
            case "Initialize":
                return new Object[] { "data", dispatch.initializationData(driver) };
            case "SendOfferOrder": {
                JsonObject order = exchangeOrder(args);
                order.addProperty("OfferedTo", driverId);
                return new Object[] { "offerOrder", dispatch.offerOrder(order) };
            }
            case "TransferOrderWithoutOffering": {
                JsonObject order = order(args);
                int previous = integer(driver, "ActiveOrderId");
                ClientStatus status = ClientStatus.valueOf(String.valueOf(args.getOrDefault("newStatus", "InWay")));
                order.addProperty("DriverId", driverId);
                order.addProperty("Status", "WaitExecute");
                order.addProperty("OrderAppointed", true);
                driver.addProperty("ActiveOrderId", integer(order, "OrderId"));
                driver.addProperty("Status", status.name());
                return new Object[] { "order", data.to(order, MobileOrderInfo.class), "orderId", previous != 0 ? previous : integer(order, "OrderId"),
                        "currentOrderId", integer(order, "OrderId"), "newStatus", status,
                        "message", args.getOrDefault("message", "The dispatcher gave you order #" + integer(order, "OrderId")) };
            }
            case "AddAuction": {
                JsonObject auction = auction(args);
                return new Object[] { "auction", dispatch.auction(auction, driver) };
            }
            case "RemoveAuction": {
                JsonObject auction = auction(args);
                auction.addProperty("SecondsToFinish", 0);
                return new Object[] { "auctionId", integer(auction, "AuctionId") };
            }
            case "RemoveBourseOrder":
            case "DeleteGreenOrder": {
                JsonObject order = order(args);
                order.addProperty("Status", "Cancelled");
                return new Object[] { "orderId", integer(order, "OrderId") };
            }
            case "SendShowOrderIds": {
                List<JsonObject> orders = data.exchangeOrders();
                int[] ids = new int[orders.size()];
                for (int i = 0; i < ids.length; i++)
                    ids[i] = integer(orders.get(i), "OrderId");
                return new Object[] { "orderIds", ids, "externalOrderIds", new int[0] };
            }
            case "SendOrderIsNotYoursMessage": {
                JsonObject order = order(args);
                if (integer(order, "DriverId") == driverId) {
                    order.addProperty("DriverId", 0);
                    if (integer(driver, "ActiveOrderId") == integer(order, "OrderId")) {
                        driver.addProperty("ActiveOrderId", 0);
                        driver.addProperty("Status", ClientStatus.Free.name());
                    }
                }
                String type = str(order, "Type_2");
                return new Object[] { "orderId", integer(order, "OrderId"), "typeOrder", type != null ? OrderType.valueOf(type) : OrderType.Rush,
                        "orderMessage", args.getOrDefault("orderMessage", "The order was given to another driver") };
            }
            case "ChangeOrder": {
                JsonObject order = order(args);
                for (Map.Entry<String, Object> entry : args.entrySet())
                    if (!entry.getKey().equals("orderId") && !entry.getKey().equals("message"))
                        order.add(entry.getKey(), data.gson.toJsonTree(entry.getValue()));
                if (args.containsKey("OrderCost"))
                    order.remove("BaseCost"); // the new cost is the base of the chosen services
                order.addProperty("OfferOrderMessage", data.orderText(order, "StartTime"));
                return new Object[] { "message", args.getOrDefault("message", "Order #" + integer(order, "OrderId") + " has changed"),
                        "needRefreshOrder", true };
            }
            case "SetDriverState": {
                int orderId = args.containsKey("currentOrderId") ? ((Number) args.get("currentOrderId")).intValue() : integer(driver, "ActiveOrderId");
                ClientStatus status = ClientStatus.valueOf(String.valueOf(args.getOrDefault("newStatus", str(driver, "Status"))));
                driver.addProperty("ActiveOrderId", orderId);
                driver.addProperty("Status", status.name());
                return new Object[] { "currentOrderId", orderId, "newStatus", status };
            }
            case "SendBalanceUpdate": {
                List<Object> pushed = new ArrayList<>();
                String[][] names = { { "balance", "Balance" }, { "credit", "Credit" }, { "lockedBalance", "LockedBalance" }, { "bonus", "Bonus" } };
                for (String[] name : names) {
                    if (args.containsKey(name[0]))
                        driver.addProperty(name[1], ((Number) args.get(name[0])).doubleValue());
                    pushed.add(name[0]);
                    pushed.add(num(driver, name[1]));
                }
                return pushed.toArray();
            }
            case "SendMessage": {
                int fromId = ((Number) args.get("fromId")).intValue();
                JsonObject contact = data.byId("contacts", "Id", fromId);
                if (contact == null)
                    throw new IllegalArgumentException("no contact " + fromId);
                String type = String.valueOf(args.getOrDefault("messageType", "Chat"));
                JsonObject message = message(driverId, fromId, String.valueOf(args.get("messageText")), type);
                return new Object[] { "messageId", integer(message, "MessageId"), "from", str(contact, "Name"), "fromId", fromId,
                        "messageType", type, "messageText", str(message, "Message") };
            }
            case "TrySendMessageByPhone": {
                String type = String.valueOf(args.getOrDefault("messageType", "Chat"));
                JsonObject message = message(driverId, 0, String.valueOf(args.get("messageText")), type);
                message.addProperty("PhoneTo", String.valueOf(args.get("phoneTo")));
                return new Object[] { "messageId", integer(message, "MessageId"), "messageText", str(message, "Message"),
                        "phoneTo", str(message, "PhoneTo"), "messageType", type };
            }
            case "NeedPhotoControl":
                return new Object[] { "message", args.getOrDefault("message", "Please take the photos of your car"),
                        "photoControlInfo", data.to(data.object("photoControl"), PhotoControlInfo.class) };
            case "CancelPhotoControl":
                return new Object[] { "photoControlId", integer(data.object("photoControl"), "PhotoControlId") };
            case "SendOrderCardPaymentResult": {
                // the customer paid by card the sum the driver asked with TryCompleteOrderWithCard
                JsonObject order = order(args);
                return new Object[] { "canComplete", flag(order, "CanUseCard") && order.has("CardPaymentSum") };
            }
            case "UpdateSubscriptions":
                return new Object[] { "allDriverSubscriptions", dispatch.subscriptions(driver) };
            case "SendDriverRaiting":
                return new Object[] { "raiting", data.to(driver.has("Rating") ? driver.get("Rating") : new JsonObject(), DriverRating.class) };
            default: {
                List<Object> pushed = new ArrayList<>();
                args.forEach((name, value) -> {
                    pushed.add(name);
                    pushed.add(value);
                });
                return pushed.toArray();
            }
        }
    }

    private JsonObject order(Map<String, Object> args) {
        Object id = args.get("orderId");
        JsonObject order = id instanceof Number ? data.order(((Number) id).intValue()) : null;
        if (order == null)
            throw new IllegalArgumentException("no order " + id);
        return order;
    }

    private JsonObject exchangeOrder(Map<String, Object> args) {
        JsonObject order = order(args);
        if (integer(order, "DriverId") != 0 || !StandInData.isOpen(order))
            throw new IllegalArgumentException("order " + integer(order, "OrderId") + " is not on the exchange");
        return order;
    }

    private JsonObject auction(Map<String, Object> args) {
        Object id = args.get("auctionId");
        JsonObject auction = id instanceof Number ? data.byId("auctions", "AuctionId", ((Number) id).intValue()) : null;
        if (auction == null)
            throw new IllegalArgumentException("no auction " + id);
        return auction;
    }

    private JsonObject message(int driverId, int contactId, String text, String type) {
        JsonObject message = new JsonObject();
        message.addProperty("MessageId", data.newId());
        message.addProperty("DriverId", driverId);
        message.addProperty("ContactId", contactId);
        message.addProperty("Message", text);
        message.add("ServerTime", StandInData.iso(DateTime.now()));
        message.addProperty("IsIncoming", true);
        message.addProperty("DriverMessageType", type);
        data.list("messages").add(message);
        return message;
    }

    private static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        for (char ch : line.trim().toCharArray()) {
            if (ch == '"')
                quoted = !quoted;
            if (Character.isWhitespace(ch) && !quoted) {
                if (token.length() > 0)
                    tokens.add(token.toString());
                token.setLength(0);
            } else {
                token.append(ch);
            }
        }
        if (token.length() > 0)
            tokens.add(token.toString());
        return tokens;
    }

    private static Object value(String text) {
        if (text.startsWith("\"") && text.endsWith("\"") && text.length() > 1)
            return text.substring(1, text.length() - 1);
        if (text.equals("true") || text.equals("false"))
            return Boolean.parseBoolean(text);
        if (text.matches("-?\\d+"))
            return Integer.parseInt(text);
        if (text.matches("-?\\d+\\.\\d*"))
            return Double.parseDouble(text);
        if (text.startsWith("[")) {
            JsonElement array = JsonParser.parseString(text);
            int[] values = new int[array.getAsJsonArray().size()];
            for (int i = 0; i < values.length; i++)
                values[i] = array.getAsJsonArray().get(i).getAsInt();
            return values;
        }
        return text;
    }
}
