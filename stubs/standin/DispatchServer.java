// Stand-in for the dispatch server: the TCP remote-command protocol that ServerProxy calls and ServerService serves, answered from StandInData.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.joda.time.DateTime;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sedi.android.consts.ClientStatus;
import sedi.android.messaging.MobileMessage;
import sedi.android.messaging.UserRoleType;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.remote_command.DriverOptimalTariffSettings;
import sedi.android.net.remote_command.MobileDriverInfo;
import sedi.android.net.remote_command.RemoteCommand;
import sedi.android.net.remote_command.RemoteCommandHelper;
import sedi.android.net.remote_command.RemoteParameter;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.net.transfer_object.AuthenticationResult;
import sedi.android.net.transfer_object.ClientStatusResult;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
import sedi.android.net.transfer_object.MobileCustomerData;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderConfirmationResult;
import sedi.android.net.transfer_object.OrderConfirmationResultInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.PhotoControlInfo;
import sedi.android.net.transfer_object.PhotoControlRequestResult;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.net.transfer_object.UserRoleStatus;
import sedi.android.objects.DriverBadge;
import sedi.android.objects.DriverOrderRegistration;
import sedi.android.objects.MobileAuthenticationData;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.taximeter.MobileTariffInfo;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.activities.payment_activity.PaymentBillInfoForMobile;
import sedi.driverclient.activities.payment_activity.QiwiWalletDetailedPaymentInfo;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.TinyFormatter;

import static standin.StandInData.flag;
import static standin.StandInData.integer;
import static standin.StandInData.num;
import static standin.StandInData.str;

/**
 * Frames and commands go through the app's own BinaryConverter, TinyFormatter and
 * RemoteCommandHelper. Every request is answered with a result frame carrying its CommandId.
 */
public class DispatchServer {

    private static final int MAX_FRAME = 1000000;

    private final StandInData mData;
    private final ServerSocket mServer;
    private final String mWebUrl;
    private final String mOsrmUrl;
    private final List<Session> mSessions = new CopyOnWriteArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();
    /** SMS keys sent and not yet used: key to the licence key of the driver's record in the group it was asked for. */
    private final Map<String, String> mSmsKeys = new ConcurrentHashMap<>();

    public DispatchServer(StandInData data, int port, String webUrl, String osrmUrl) throws IOException {
        mData = data;
        mWebUrl = webUrl;
        mOsrmUrl = osrmUrl;
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "standin-dispatch");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    public void stop() throws IOException {
        mServer.close();
        for (Session session : mSessions)
            session.close();
    }

    /** The last SMS key sent to the phone, or null. */
    public String smsKeyFor(String phone) {
        for (Map.Entry<String, String> entry : mSmsKeys.entrySet())
            if (phone != null && phone.equals(str(mData.driverByKey(entry.getValue()), "PhoneNumber")))
                return entry.getKey();
        return null;
    }

    /**
     * Sends a server command to every signed-in driver. namedArgs are wire name, value pairs.
     * Returns the number of drivers it went to.
     */
    public int push(String command, Object... namedArgs) {
        int count = 0;
        for (Session session : mSessions)
            if (session.mDriver != null && session.push(command, namedArgs))
                count++;
        return count;
    }

    /** Sends a server command to the sessions where this driver is signed in. */
    public int pushTo(JsonObject driver, String command, Object... namedArgs) {
        int count = 0;
        for (Session session : mSessions)
            if (session.mDriver == driver && session.push(command, namedArgs))
                count++;
        return count;
    }

    /** The signed-in driver the control commands act on (the latest one to sign in), or null. */
    public JsonObject currentDriver() {
        for (int i = mSessions.size() - 1; i >= 0; i--)
            if (mSessions.get(i).mDriver != null)
                return mSessions.get(i).mDriver;
        return null;
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                Session session = new Session(mServer.accept());
                mSessions.add(session);
                Thread thread = new Thread(session, "standin-dispatch-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!mServer.isClosed())
                    StandIns.log("dispatch: accept failed: " + e);
            }
        }
    }

    // ----- data built for replies and pushes

    DriverClientInitializationData initializationData(JsonObject driver) {
        JsonObject group = mData.group(integer(driver, "GroupId"));
        DriverClientInitializationData data = new DriverClientInitializationData();
        data.Currency = str(group, "Currency");
        data.WorkPhones = mData.to(group.get("WorkPhones"), String[].class);
        data.AllowableDistanceForChangeRoute = num(group, "AllowableDistanceForChangeRoute");
        data.DriverNeedIndicatesTimeOfFilingCar = flag(group, "DriverNeedIndicatesTimeOfFilingCar");
        data.GpsFilterRagius = integer(group, "GpsFilterRagius");
        data.GpsSendingIntervalWhenDriverIsFree = integer(group, "GpsSendingIntervalWhenDriverIsFree");
        data.GroupId = integer(group, "Id");
        data.SeDiApiUrl = mWebUrl;
        data.SediWebServerApiUrl = mWebUrl + "/webserver";
        data.OsrmServiceUriForDrivers = mOsrmUrl + "/route/v1/driving/";
        data.Status = ClientStatus.valueOf(str(driver, "Status"));
        data.ActiveOrderId = integer(driver, "ActiveOrderId");
        data.DriverOrders = driverOrders(driver);
        data.Subscriptions = subscriptions(driver);
        data.DriverFilter = driver.has("Filter") ? mData.to(driver.get("Filter"), MobileDriverFilter.class) : null;
        data.Balance = num(driver, "Balance");
        data.Credit = num(driver, "Credit");
        data.LockedBalance = num(driver, "LockedBalance");
        data.Bonus = num(driver, "Bonus");
        // the app's Kotlin setter takes no null: "" when the group has no partner program
        data.MessageForPartnerProgram = group.has("MessageForPartnerProgram") ? str(group, "MessageForPartnerProgram") : "";
        data.IsMobileDispatcher = flag(driver, "IsMobileDispatcher");
        data.OptimalTariffSettings = DriverOptimalTariffSettings.valueOf(driver.has("OptimalTariffSettings") ? str(driver, "OptimalTariffSettings") : "Disabled");
        data.OptimalTariffInfo = str(driver, "OptimalTariffInfo");
        return data;
    }

    MobileOrderInfo[] driverOrders(JsonObject driver) {
        return mData.toArray(mData.driverOrders(integer(driver, "DriverId")), MobileOrderInfo[].class);
    }

    MobileDriverSubscriptionForOrder[] subscriptions(JsonObject driver) {
        int driverId = integer(driver, "DriverId");
        return mData.toArray(mData.find("subscriptions", s -> integer(s, "DriverId") == driverId),
                MobileDriverSubscriptionForOrder[].class);
    }

    /** The exchange view of an order. */
    OfferOrder offerOrder(JsonObject order) {
        JsonObject offer = order.deepCopy();
        offer.add("OrderTime", order.get("StartTime"));
        offer.addProperty("Cost", num(order, "OrderCost"));
        offer.add("Type", order.get("Type_2"));
        offer.addProperty("IsBourseOrder", true);
        return mData.to(offer, OfferOrder.class);
    }

    MobileAuction auction(JsonObject auction, JsonObject driver) {
        JsonObject copy = auction.deepCopy();
        String driverId = String.valueOf(integer(driver, "DriverId"));
        boolean offered = auction.has("Offers") && auction.getAsJsonObject("Offers").has(driverId);
        copy.addProperty("TakingPart", offered);
        copy.addProperty("WasOfferFromDriver", offered);
        if (offered)
            copy.addProperty("OfferedValueToShow", auction.getAsJsonObject("Offers").get(driverId).getAsDouble());
        return mData.to(copy, MobileAuction.class);
    }

    static byte[] oldCommand(String name, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(2).putShort((short) (args.length + 1)).array(), 0, 2);
        List<String> fields = new ArrayList<>();
        fields.add(name);
        fields.addAll(List.of(args));
        for (String field : fields) {
            byte[] bytes = field.getBytes(StandardCharsets.UTF_8);
            out.write(ByteBuffer.allocate(4).putInt(bytes.length).array(), 0, 4);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** Fields of an old-format command: name first, then the arguments. */
    static List<String> parseOldCommand(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int count = buffer.getShort();
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] bytes = new byte[buffer.getInt()];
            buffer.get(bytes);
            fields.add(new String(bytes, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private class Session implements Runnable {
        private final Socket mSocket;
        private final DataInputStream mIn;
        private final OutputStream mOut;
        private volatile JsonObject mDriver;
        private int mCarId;
        private final List<Runnable> mAfterReply = new ArrayList<>();

        Session(Socket socket) throws IOException {
            mSocket = socket;
            mIn = new DataInputStream(socket.getInputStream());
            mOut = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                byte[] header = new byte[4];
                while (true) {
                    mIn.readFully(header);
                    int size = BinaryConverter.ToInt(header);
                    if (size < 0 || size > MAX_FRAME)
                        throw new IOException("bad frame size " + size);
                    byte[] payload = new byte[size];
                    mIn.readFully(payload);
                    handle(payload);
                }
            } catch (IOException e) {
                // the app closed the connection
            } finally {
                close();
            }
        }

        void close() {
            mSessions.remove(this);
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }

        private synchronized void send(byte[] payload) throws IOException {
            mOut.write(BinaryConverter.ToBinary(payload.length));
            mOut.write(payload);
            mOut.flush();
        }

        boolean push(String command, Object... namedArgs) {
            RemoteCommand remoteCommand = new RemoteCommand();
            remoteCommand.CommandId = UUID.randomUUID().toString();
            remoteCommand.Command = command;
            remoteCommand.Parameters = new RemoteParameter[namedArgs.length / 2];
            for (int i = 0; i < remoteCommand.Parameters.length; i++)
                remoteCommand.Parameters[i] = new RemoteParameter((String) namedArgs[2 * i], namedArgs[2 * i + 1]);
            try {
                send(TinyFormatter.Serialize(remoteCommand));
                StandIns.log("dispatch: pushed " + command);
                return true;
            } catch (IOException e) {
                StandIns.log("dispatch: push " + command + " failed: " + e);
                close();
                return false;
            }
        }

        private void handle(byte[] payload) throws IOException {
            RemoteCommand command;
            try {
                command = RemoteCommandHelper.GetCommand(payload);
            } catch (Exception e) {
                StandIns.log("dispatch: unreadable frame: " + e);
                return;
            }
            if (command.IsResult) {
                if (command.Exception != null && !command.Exception.isEmpty())
                    StandIns.log("dispatch: the app answered a push with an error: " + command.Exception);
                return;
            }
            Object result = null;
            String error = "";
            try {
                result = execute(command);
            } catch (Exception e) {
                error = e.getMessage() != null ? e.getMessage() : e.toString();
                StandIns.log("dispatch: " + command.Command + " refused: " + error);
            }
            send(RemoteCommandHelper.GetRemoteCommandResult(command.CommandId, result, error));
            List<Runnable> after;
            synchronized (mAfterReply) {
                after = new ArrayList<>(mAfterReply);
                mAfterReply.clear();
            }
            after.forEach(Runnable::run);
        }

        private void afterReply(String command, Object... namedArgs) {
            synchronized (mAfterReply) {
                mAfterReply.add(() -> push(command, namedArgs));
            }
        }

        private <T> T p(RemoteCommand command, String name, Class<T> type) throws Exception {
            @SuppressWarnings("unchecked")
            T value = (T) command.GetParameter(name, type);
            return value;
        }

        private JsonObject driver() throws Exception {
            if (mDriver == null)
                throw new Exception("Need licence key");
            return mDriver;
        }

        private int driverId() throws Exception {
            return integer(driver(), "DriverId");
        }

        /** The signed-in driver's group. */
        private JsonObject group() throws Exception {
            return mData.group(integer(driver(), "GroupId"));
        }

        /** One of the driver's open orders. */
        private JsonObject myOrder(int orderId) throws Exception {
            JsonObject order = mData.order(orderId);
            if (order == null || integer(order, "DriverId") != driverId() || !StandInData.isOpen(order))
                throw new Exception("Order " + orderId + " is not yours");
            return order;
        }

        private String ownHost() {
            return mSocket.getLocalAddress().getHostAddress();
        }

        private Object execute(RemoteCommand c) throws Exception {
            StandIns.log("dispatch: " + c.Command);
            synchronized (mData) {
                switch (c.Command) {
                    // ----- sign-in
                    case "CheckDriverAndCorrectServer2": return checkDriver(p(c, "phoneNumber", String.class));
                    case "SendRegistrationData": return sendRegistrationData(p(c, "phoneNumber", String.class), p(c, "groupId", int.class));
                    case "GetAuthenticationData": return authenticationData(p(c, "activationKey", String.class));
                    case "GetDriverInfo2": return driverInfo(p(c, "licenceKey", String.class));
                    case "CheckSession2":
                        return checkSession(p(c, "licenceKey", String.class), p(c, "driverId", int.class), p(c, "carId", int.class),
                                p(c, "driverLastStatus", ClientStatus.class));
                    case "GetCars": {
                        JsonObject driver = mData.driverByKey(p(c, "licenceKey", String.class));
                        if (driver == null || integer(driver, "DriverId") != p(c, "driverId", int.class))
                            throw new Exception("Licence not found by key");
                        return mData.to(driver.get("Cars"), ShortCarInfo[].class);
                    }
                    case "Authentication": {
                        int carId = p(c, "carId", int.class);
                        boolean own = mDriver != null && hasCar(mDriver, carId);
                        if (own)
                            mCarId = carId;
                        return own;
                    }
                    case "Autorization": {
                        String login = p(c, "login", String.class), password = p(c, "password", String.class);
                        JsonObject driver = mData.first("drivers", d -> login != null && login.equals(str(d, "Login"))
                                && password != null && password.equals(str(d, "Password")));
                        if (driver == null)
                            throw new Exception("Wrong login or password");
                        return new ShortNameInfo(integer(driver, "DriverId"), str(driver, "Name"), str(driver, "LicenceKey"));
                    }
                    case "Ping": return System.currentTimeMillis();
                    case "Exit":
                        if (mDriver != null)
                            mDriver.addProperty("Status", ClientStatus.Offline.name());
                        mDriver = null;
                        return null;
                    case "RemoveDriverFromDevice": mDriver = null; return null;

                    // ----- driver status
                    case "SendStatus": {
                        ClientStatus status = ClientStatus.valueOf(p(c, "status", String.class));
                        if (status == ClientStatus.Alarm)
                            driver().addProperty("StatusBeforeAlarm", str(driver(), "Status"));
                        driver().addProperty("Status", status.name());
                        return true;
                    }
                    case "CancelAlarm": {
                        String before = str(driver(), "StatusBeforeAlarm");
                        driver().addProperty("Status", before != null ? before : ClientStatus.Free.name());
                        ClientStatusResult result = new ClientStatusResult();
                        result.OrderId = integer(driver(), "ActiveOrderId");
                        result.ClientStatus = ClientStatus.valueOf(str(driver(), "Status"));
                        return result;
                    }
                    case "UpdateDriverState":
                        afterReply("SetDriverState", "currentOrderId", integer(driver(), "ActiveOrderId"),
                                "newStatus", ClientStatus.valueOf(str(driver(), "Status")));
                        return null;
                    case "ChangeLocationProviderState":
                        driver().addProperty("Provider_" + p(c, "provider", String.class), p(c, "state", String.class));
                        return null;
                    case "ChangeOptimalTariffSettings":
                        driver().addProperty("OptimalTariffSettings", p(c, "disallowOptimalTariff", boolean.class) ? "Off" : "On");
                        return null;

                    // ----- orders, exchange, auctions
                    case "GetAllDriverOrders": return driverOrders(driver());
                    case "ConfirmOrder": return confirmOrder(mData.order(p(c, "orderId", int.class)), p(c, "timeOfFilingCar", int.class));
                    case "ConfirmExternalOrderNew": {
                        String fullId = p(c, "fullOrderId", String.class);
                        OrderConfirmationResultInfo result = confirmOrder(mData.first("orders",
                                o -> fullId != null && fullId.equals(str(o, "FullOrderId"))), p(c, "timeOfFilingCar", int.class));
                        // the app only drops the exchange entry on this reply; the order itself comes as a transfer
                        if (result.Result == OrderConfirmationResult.Ok)
                            afterReply("TransferOrderWithoutOffering", "order", result.OrderInfo, "orderId", result.CurrentOrderId,
                                    "currentOrderId", result.CurrentOrderId, "newStatus", ClientStatus.InWay,
                                    "message", "Order #" + result.CurrentOrderId + " is yours");
                        return result;
                    }
                    case "RefuseOrderOffer": {
                        JsonObject order = mData.order(p(c, "orderId", int.class));
                        if (order == null)
                            return false;
                        addTo(order, "RefusedBy", driverId());
                        if (integer(order, "DriverId") == driverId() && OrderStatus.WaitExecute.name().equals(str(order, "Status")))
                            release(order);
                        return true;
                    }
                    case "GetFineSumRangeForRefusalOfOrder": {
                        JsonObject order = mData.order(p(c, "orderId", int.class));
                        boolean mine = order != null && integer(order, "DriverId") == driverId();
                        String fine = str(group(), "RefusalFine");
                        return mine && fine != null ? fine : "";
                    }
                    case "RefuseDriverOrder": release(myOrder(p(c, "orderId", int.class))); return true;
                    case "ConfirmOrderInWay":
                        myOrder(p(c, "orderId", int.class)).addProperty("Status", OrderStatus.InWay.name());
                        return true;
                    case "SendReadReceiveOrder": myOrder(p(c, "orderId", int.class)).addProperty("Read", true); return true;
                    case "SetOrderStatus": {
                        JsonObject order = myOrder(p(c, "orderId", int.class));
                        OrderStatus status = p(c, "status", OrderStatus.class);
                        order.addProperty("Status", status.name());
                        driver().addProperty("Status", driverStatusFor(status).name());
                        if (!StandInData.isOpen(order))
                            driver().addProperty("ActiveOrderId", 0);
                        return true;
                    }
                    case "SetActiveOrderId": driver().addProperty("ActiveOrderId", p(c, "orderId", int.class)); return null;
                    case "ChangeOrderRouteEvent":
                        addTo(myOrder(p(c, "orderId", int.class)), "RouteEvents", p(c, "reason", String.class));
                        return null;
                    case "CompleteOrderNew":
                        complete(myOrder(p(c, "orderId", int.class)), p(c, "cost", double.class), p(c, "manner", String.class),
                                p(c, "distance", double.class), p(c, "duration", int.class), p(c, "taximeterDetails", String.class));
                        return true;
                    case "TryCompleteOrderWithCard": {
                        JsonObject order = myOrder(p(c, "orderId", int.class));
                        order.addProperty("CardPaymentSum", p(c, "cost", double.class));
                        // the customer pays later: the control channel's SendOrderCardPaymentResult orderId= tells the app
                        return true;
                    }
                    case "CompleteOrderWithCard":
                        complete(myOrder(p(c, "orderId", int.class)), p(c, "cost", double.class), "Cashless", 0, 0,
                                p(c, "taximeterDetails", String.class));
                        return true;
                    case "GetAvailableBonusForOrder": return num(myOrder(p(c, "orderId", int.class)), "AvailableBonus");
                    case "GetOrderData": {
                        MobileCustomerData[] customers = mData.to(myOrder(p(c, "orderId", int.class)).get("CustomerNamesAndPhones"),
                                MobileCustomerData[].class);
                        return customers != null && customers.length > 0 ? customers[0] : null;
                    }
                    case "RegisterNewOrder": return registerOrder(p(c, "order", DriverOrderRegistration.class));
                    case "SetSelectedSpecialServices": {
                        // the chosen services of the active order, by service name; the cost is the base cost
                        // plus the chosen fixed sums and percentages of the base, as ChoiceServiceDialog adds them
                        List<String> names = List.of(p(c, "serviceNames", String[].class));
                        JsonObject order = myOrder(integer(driver(), "ActiveOrderId"));
                        if (!order.has("BaseCost"))
                            order.addProperty("BaseCost", num(order, "OrderCost"));
                        double base = num(order, "BaseCost"), cost = base;
                        for (JsonElement element : order.has("SpecialServices") ? order.getAsJsonArray("SpecialServices") : new JsonArray()) {
                            JsonObject service = element.getAsJsonObject();
                            service.addProperty("Checked", names.contains(str(service, "ServiceName")));
                            if (flag(service, "Checked"))
                                cost += flag(service, "IsPercentage") ? (int) (base * num(service, "Value") / 100) : num(service, "Value");
                        }
                        order.addProperty("OrderCost", cost);
                        order.addProperty("OfferOrderMessage", mData.orderText(order, "StartTime"));
                        return null;
                    }
                    case "TakeBourseOrder": {
                        JsonObject order = mData.order(p(c, "orderId", int.class));
                        if (order == null || integer(order, "DriverId") != 0 || !StandInData.isOpen(order))
                            throw new Exception("The order has already been taken");
                        assign(order, OrderStatus.WaitExecute);
                        afterReply("TransferOrderWithoutOffering", "order", mData.to(order, MobileOrderInfo.class),
                                "orderId", integer(order, "OrderId"), "currentOrderId", integer(order, "OrderId"),
                                "newStatus", ClientStatus.InWay, "message", "Order #" + integer(order, "OrderId") + " is yours");
                        return true;
                    }
                    case "LoadBourseOrderOffers": return loadOffers(p(c, "maxBourseOrders", int.class), p(c, "orderIds", int[].class));
                    case "LoadAuctions": {
                        List<JsonObject> auctions = mData.find("auctions", a -> integer(a, "SecondsToFinish") > 0);
                        int max = p(c, "maxAuctions", int.class);
                        List<MobileAuction> result = new ArrayList<>();
                        for (JsonObject auction : auctions.subList(0, Math.min(max, auctions.size())))
                            result.add(auction(auction, driver()));
                        return result.toArray(new MobileAuction[0]);
                    }
                    case "MakeAuctionOfferNew":
                        return auctionOffer(p(c, "auctionId", int.class), p(c, "totalCharge", double.class), p(c, "unit", AuctionUnit.class));
                    case "MakeOrderOffer": {
                        JsonObject order = mData.order(p(c, "orderId", int.class));
                        if (order == null || integer(order, "DriverId") != 0)
                            throw new Exception("The order is no longer on the exchange");
                        if (!order.has("Offers"))
                            order.add("Offers", new JsonObject());
                        order.getAsJsonObject("Offers").addProperty(String.valueOf(driverId()), p(c, "offeredValue", int.class));
                        return true;
                    }
                    case "HideOrderFromList": addTo(driver(), "HiddenOrders", p(c, "orderId", int.class)); return null;
                    case "SendDriverFilter": {
                        JsonObject filter = new JsonObject();
                        for (RemoteParameter parameter : c.Parameters)
                            if (parameter.Value != null && !(parameter.Value instanceof sedi.tinytinarytormatter.BinaryObject))
                                filter.addProperty(parameter.Name.trim(), String.valueOf(parameter.Value));
                        driver().add("DisplayFilter", filter);
                        return null;
                    }
                    case "GetDriverFilter":
                        return driver().has("Filter") ? mData.to(driver().get("Filter"), MobileDriverFilter.class) : new MobileDriverFilter();
                    case "SaveDriverFilter":
                        driver().add("Filter", mData.gson.toJsonTree(p(c, "filter", MobileDriverFilter.class)));
                        return true;

                    // ----- tariff, geo
                    case "GetTariff2": {
                        // the taximeter charges every service it gets: only those chosen for the active order, none for the default tariff
                        JsonObject driver = driver(), tariff = mData.object("tariff").deepCopy();
                        JsonObject order = p(c, "defaultTariff", boolean.class) ? null : mData.order(integer(driver, "ActiveOrderId"));
                        JsonArray chosen = new JsonArray();
                        if (order != null && order.has("SpecialServices"))
                            for (JsonElement service : order.getAsJsonArray("SpecialServices"))
                                if (flag(service.getAsJsonObject(), "Checked"))
                                    chosen.add(service);
                        tariff.add("SpecialServices", chosen);
                        return mData.to(tariff, MobileTariffInfo.class);
                    }
                    case "GetDistrictsByIds": {
                        List<Integer> ids = new ArrayList<>();
                        for (int id : p(c, "ids", int[].class))
                            ids.add(id);
                        return mData.toArray(mData.find("districts", d -> ids.contains(integer(d, "DistrictId"))), DistrictM[].class);
                    }
                    case "SendTaximeterState": driver().addProperty("TaximeterState", p(c, "state", String.class)); return null;
                    case "UpdateGpsData3":
                    case "UpdateGpsData2": {
                        LatLong position = p(c, "position", LatLong.class);
                        driver().add("Position", mData.gson.toJsonTree(position));
                        driver().addProperty("Speed", p(c, "speed", int.class));
                        return null;
                    }
                    case "WriteGpsTrackToFile":
                    case "SendGpsTrackToServer":
                        driver().addProperty(c.Command, p(c, "success", boolean.class));
                        return null;

                    // ----- messages
                    case "SendMessage":
                        addMessage(p(c, "recipientId", int.class), p(c, "message", String.class), false);
                        return null;
                    case "SendMessageStatus": {
                        JsonObject message = mData.byId("messages", "MessageId", p(c, "messageId", int.class));
                        if (message != null)
                            message.addProperty("Status", p(c, "status", String.class));
                        return null;
                    }
                    case "RemoveMessage": {
                        JsonObject message = mData.byId("messages", "MessageId", p(c, "messageId", int.class));
                        if (message != null && integer(message, "DriverId") == driverId())
                            mData.list("messages").remove(message);
                        return null;
                    }
                    case "SendMessageForRoule": {
                        String role = p(c, "roleType", UserRoleType.class).name();
                        for (JsonObject contact : mData.find("contacts", o -> role.equals(str(o, "RoleType"))))
                            addMessage(integer(contact, "Id"), p(c, "message", String.class), false);
                        return true;
                    }
                    case "SendDeliveryReport": {
                        JsonObject message = mData.byId("messages", "MessageId", p(c, "messageId", int.class));
                        if (message == null)
                            return false;
                        message.addProperty("Delivered", p(c, "result", boolean.class));
                        return true;
                    }
                    case "SendMessageToCustomer": {
                        int active = integer(driver(), "ActiveOrderId");
                        if (active == 0)
                            return false;
                        myOrder(active).addProperty("CustomerNotified", true);
                        return true;
                    }
                    case "GetMessagesByCount":
                        return messages(p(c, "userId", int.class), p(c, "maximum", int.class), p(c, "upperBound", DateTime.class));
                    case "SendOldCommand": handleOldCommand(parseOldCommand(p(c, "command", byte[].class))); return null;

                    // ----- balance and payments
                    case "IssueQiwiBill": {
                        JsonObject bill = mData.newBill(driver(), "qiwi", "Wallet", p(c, "amount", double.class), p(c, "phoneNumber", String.class), mWebUrl);
                        afterReply("SendOldCommand", "command", oldCommand("IssueQiwiBill", "true"));
                        return str(bill, "Id");
                    }
                    case "GetQiwiPhoneForPaymentNew": {
                        QiwiWalletDetailedPaymentInfo info = new QiwiWalletDetailedPaymentInfo();
                        info.PhoneToSendPayment = str(group(), "QiwiPhone");
                        info.PhonesToPayFrom = new String[] { str(driver(), "PhoneNumber") };
                        List<PaymentBillInfoForMobile> open = new ArrayList<>();
                        for (JsonObject bill : mData.find("bills", b -> integer(b, "DriverId") == integer(mDriver, "DriverId")
                                && "New".equals(str(b.getAsJsonObject("Status"), "ID")))) {
                            PaymentBillInfoForMobile item = new PaymentBillInfoForMobile();
                            item.PaymentBillId = Integer.parseInt(str(bill, "Id"));
                            item.PaymentSystem = str(bill.getAsJsonObject("PaymentSystem"), "Name");
                            item.PaymentSum = num(bill, "Sum");
                            item.PayeeName = str(group(), "Name");
                            item.PayeePurse = str(bill, "PayeePurse");
                            open.add(item);
                        }
                        info.ExistingBills = open.toArray(new PaymentBillInfoForMobile[0]);
                        return info;
                    }
                    case "CancelQiwiWalletBill": {
                        String id = String.valueOf(p(c, "billId", int.class));
                        JsonObject bill = mData.first("bills", b -> id.equals(str(b, "Id")) && integer(b, "DriverId") == integer(mDriver, "DriverId"));
                        if (bill == null)
                            return false;
                        bill.add("Status", status("Cancelled"));
                        return true;
                    }

                    // ----- profile, group
                    case "GetDriverCompanyInfo": {
                        JsonObject group = group();
                        MobileDriverRating rating = new MobileDriverRating();
                        rating.CompanyName = str(group, "CompanyName");
                        rating.CompanyAddress = str(group, "CompanyAddress");
                        rating.CompanyEmail = str(group, "Email");
                        rating.DispatcherPhones = mData.to(group.get("WorkPhones"), String[].class);
                        rating.DriverManagerPhone = str(group, "DriverManagerPhone");
                        if (driver().has("Rating"))
                            rating.DriverRating = mData.to(driver().get("Rating"), sedi.android.net.transfer_object.DriverRating.class);
                        return rating;
                    }
                    case "GetGroupApiKey": {
                        JsonObject group = mData.group(p(c, "groupId", int.class));
                        if (p(c, "groupId", int.class) != integer(group, "Id"))
                            throw new Exception("Group not found");
                        driver();
                        return str(group, "ApiKey");
                    }
                    case "CallToCustomerUsePbx": {
                        String phone = p(c, "phone", String.class);
                        for (JsonObject order : mData.driverOrders(driverId()))
                            if (order.has("CustomerNamesAndPhones") && order.get("CustomerNamesAndPhones").toString().contains("\"" + phone + "\"")
                                    || phone != null && phone.equals(str(order, "DispatcherPhone")))
                                return true;
                        return false;
                    }
                    case "SaveError": {
                        StandIns.log("dispatch: app error in " + p(c, "methodName", String.class) + ": " + p(c, "error", String.class));
                        JsonObject error = new JsonObject();
                        error.addProperty("DriverId", mDriver != null ? integer(mDriver, "DriverId") : 0);
                        error.addProperty("MethodName", p(c, "methodName", String.class));
                        error.addProperty("Error", p(c, "error", String.class));
                        error.add("Date", StandInData.iso(DateTime.now()));
                        mData.list("errors").add(error);
                        return null;
                    }
                    case "SendServiceDiagnosticsData": return null;
                    case "GetDriverBadge": {
                        DriverBadge badge = new DriverBadge();
                        badge.DriverName = str(driver(), "Name");
                        badge.LicenceNumber = String.valueOf(driverId());
                        badge.CompanyName = str(group(), "CompanyName");
                        for (ShortCarInfo car : mData.to(driver().get("Cars"), ShortCarInfo[].class))
                            if (car.CarID == mCarId)
                                badge.CarNumber = car.CarNumber;
                        badge.PhotoUrl = mWebUrl + "/webserver/GetImage?imageType=DriverPhoto&userkey=" + str(driver(), "LicenceKey");
                        return badge;
                    }
                    case "SetPhoto":
                        mData.images.put(str(driver(), "LicenceKey") + "/DriverPhoto/-1", p(c, "photo", byte[].class));
                        return true;
                    case "SaveEventDurationCallDriverToCustomer":
                        addTo(driver(), "Calls", p(c, "phoneNumber", String.class) + " " + p(c, "duration", int.class) + "s");
                        return true;

                    // ----- photo control
                    case "RequestPhotoControl": {
                        driver();
                        PhotoControlRequestResult result = new PhotoControlRequestResult();
                        result.Success = true;
                        result.PhotoControlInfo = mData.to(mData.object("photoControl"), PhotoControlInfo.class);
                        return result;
                    }
                    case "GetCarPhotoId":
                    case "GetPhotoId":
                        driver();
                        return mData.newId();

                    // ----- subscriptions
                    case "GetMobileDriverSubscriptionsForOrder": return subscriptions(driver());
                    case "ChangeMobileDriverSubscriptionForOrder": {
                        MobileDriverSubscriptionForOrder subscription = p(c, "subscription", MobileDriverSubscriptionForOrder.class);
                        subscription.DriverId = driverId();
                        if (subscription.SubscriptionId == 0)
                            subscription.SubscriptionId = mData.newId();
                        JsonObject old = mData.byId("subscriptions", "SubscriptionId", subscription.SubscriptionId);
                        if (old != null)
                            mData.list("subscriptions").remove(old);
                        mData.list("subscriptions").add(mData.gson.toJsonTree(subscription));
                        return null;
                    }
                    case "DeleteMobileDriverSubscriptionForOrder": {
                        JsonObject subscription = mData.byId("subscriptions", "SubscriptionId", p(c, "subscriptionId", int.class));
                        if (subscription != null && integer(subscription, "DriverId") == driverId())
                            mData.list("subscriptions").remove(subscription);
                        return null;
                    }
                    default:
                        throw new Exception("Unknown command " + c.Command);
                }
            }
        }

        // ----- sign-in

        private MobileAuthenticationInfo checkDriver(String phone) {
            return checkDriver(mData.driverByPhone(phone), mData.driversByPhone(phone));
        }

        /** A phone that works in several groups gets the entry of each group's record to choose from. */
        private MobileAuthenticationInfo checkDriver(JsonObject driver, List<JsonObject> records) {
            JsonObject group = mData.group(integer(driver, "GroupId"));
            MobileAuthenticationInfo info = new MobileAuthenticationInfo();
            info.Authentications = new MobileAuthenticationInfo[records.size() > 1 ? records.size() : 0];
            for (int i = 0; i < info.Authentications.length; i++)
                info.Authentications[i] = checkDriver(records.get(i), List.of());
            info.Group = new ShortNameInfo(integer(group, "Id"), str(group, "Name"), null);
            info.DriverDispatcherPhone = str(group, "DispatcherPhone");
            info.GroupSite = str(group, "Site");
            info.Email = str(group, "Email");
            if (driver == null) {
                info.Result = flag(group, "DirectRegistration") ? AuthenticationResult.GroupWithDirectRegistrationFound
                        : AuthenticationResult.UserNotFound;
                return info;
            }
            info.Result = AuthenticationResult.UserFoundOnServer;
            info.ServerName = new String[] { ownHost() };
            info.GroupLicenceKey = str(group, "Key");
            info.UserRoleStatus = flag(driver, "RoleApproved") ? UserRoleStatus.RoleApproved : UserRoleStatus.RoleNotApproved;
            return info;
        }

        private boolean sendRegistrationData(String phone, int groupId) throws Exception {
            if (mData.driverByPhone(phone) == null)
                throw new Exception("Driver not found by phone " + phone);
            JsonObject driver = mData.first("drivers", d -> phone.equals(str(d, "PhoneNumber")) && integer(mData.group(integer(d, "GroupId")), "Id") == groupId);
            if (driver == null)
                throw new Exception("The driver does not work in group " + groupId);
            mSmsKeys.values().remove(str(driver, "LicenceKey"));
            String key;
            do {
                key = String.format("%04d", mRandom.nextInt(10000));
            } while (mSmsKeys.containsKey(key));
            mSmsKeys.put(key, str(driver, "LicenceKey"));
            StandIns.log("SMS to " + phone + ": your key is " + key);
            return true;
        }

        private MobileAuthenticationData authenticationData(String key) throws Exception {
            JsonObject driver = mData.driverByKey(key == null ? null : mSmsKeys.remove(key));
            if (driver == null)
                throw new Exception("Invalid activation key");
            MobileAuthenticationData data = new MobileAuthenticationData();
            data.LicenceKey = str(driver, "LicenceKey");
            return data;
        }

        private MobileDriverInfo driverInfo(String licenceKey) throws Exception {
            if (licenceKey == null || licenceKey.isEmpty())
                throw new Exception("Need licence key");
            JsonObject driver = mData.driverByKey(licenceKey);
            if (driver == null)
                throw new Exception("Licence not found by key " + licenceKey);
            MobileDriverInfo info = driverInfo(driver);
            // a driver in several groups gets the record of each group to choose from
            List<JsonObject> records = mData.driversByPhone(str(driver, "PhoneNumber"));
            if (records.size() > 1) {
                info.MobileDriverInfos = new MobileDriverInfo[records.size()];
                for (int i = 0; i < records.size(); i++)
                    info.MobileDriverInfos[i] = driverInfo(records.get(i));
            }
            return info;
        }

        private MobileDriverInfo driverInfo(JsonObject driver) {
            JsonObject group = mData.group(integer(driver, "GroupId"));
            MobileDriverInfo info = new MobileDriverInfo();
            info.ServerDns = ownHost();
            info.LicenceKey = str(driver, "LicenceKey");
            info.GroupLicenceKey = str(group, "Key");
            info.Name = str(driver, "Name");
            info.PhoneNumber = str(driver, "PhoneNumber");
            info.DriverId = integer(driver, "DriverId");
            info.DriverBonus = num(driver, "Bonus");
            info.Cars = mData.to(driver.get("Cars"), ShortCarInfo[].class);
            info.Group = new ShortNameInfo(integer(group, "Id"), str(group, "Name"), null);
            // a driver without a car fills it in on the registration page first
            if (info.Cars.length == 0)
                info.DriverRegistrationUrl = mWebUrl + "/m/apps/registration.htm";
            if (!flag(driver, "RoleApproved"))
                info.Error = "You have no permission to work yet. Call the dispatcher " + str(group, "DispatcherPhone") + ";";
            return info;
        }

        private boolean checkSession(String licenceKey, int driverId, int carId, ClientStatus lastStatus) throws Exception {
            if (licenceKey == null || licenceKey.isEmpty())
                throw new Exception("Need licence key");
            JsonObject driver = mData.driverByKey(licenceKey);
            if (driver == null || integer(driver, "DriverId") != driverId || !hasCar(driver, carId) || !flag(driver, "RoleApproved"))
                return false;
            mDriver = driver;
            mCarId = carId;
            if (lastStatus != null && lastStatus != ClientStatus.Unknown && integer(driver, "ActiveOrderId") == 0
                    && ClientStatus.Offline.name().equals(str(driver, "Status")))
                driver.addProperty("Status", ClientStatus.Free.name());
            StandIns.log("dispatch: driver " + driverId + " signed in with car " + carId);
            afterReply("Initialize", "data", initializationData(driver));
            // as a dispatch server does: the exchange's route manager is built before Initialize's OSRM address is known
            afterReply("SendOsrmServiceUri", "osrmServiceUri", mOsrmUrl + "/route/v1/driving/");
            return true;
        }

        private boolean hasCar(JsonObject driver, int carId) {
            for (JsonElement car : driver.getAsJsonArray("Cars"))
                if (integer(car.getAsJsonObject(), "CarID") == carId)
                    return true;
            return false;
        }

        // ----- orders

        private OrderConfirmationResultInfo confirmOrder(JsonObject order, int timeOfFilingCar) throws Exception {
            OrderConfirmationResultInfo result = new OrderConfirmationResultInfo();
            result.CurrentOrderId = integer(driver(), "ActiveOrderId");
            result.NewStatus = ClientStatus.valueOf(str(driver(), "Status"));
            if (order == null) {
                result.Result = OrderConfirmationResult.OrderNotFound;
            } else if (integer(order, "DriverId") != 0 && integer(order, "DriverId") != driverId() || !StandInData.isOpen(order)) {
                result.Result = OrderConfirmationResult.OrderAlreadyTaken;
                result.OrderDescription = "Order #" + integer(order, "OrderId") + " has already been taken";
            } else {
                if (timeOfFilingCar > 0)
                    order.addProperty("TimeOfFilingCar", timeOfFilingCar);
                assign(order, OrderStatus.WaitExecute);
                result.Result = OrderConfirmationResult.Ok;
                result.OrderInfo = mData.to(order, MobileOrderInfo.class);
                result.CurrentOrderId = integer(order, "OrderId");
                result.NewStatus = ClientStatus.InWay;
            }
            return result;
        }

        private void assign(JsonObject order, OrderStatus status) throws Exception {
            order.addProperty("DriverId", driverId());
            order.addProperty("Status", status.name());
            order.addProperty("OrderAppointed", true);
            driver().addProperty("ActiveOrderId", integer(order, "OrderId"));
            driver().addProperty("Status", ClientStatus.InWay.name());
            int orderId = integer(order, "OrderId");
            for (Session other : mSessions)
                if (other != this && other.mDriver != null)
                    other.push("RemoveBourseOrder", "orderId", orderId);
        }

        /** The order goes back to the exchange. */
        private void release(JsonObject order) throws Exception {
            order.addProperty("DriverId", 0);
            order.addProperty("Status", OrderStatus.SearchOnExchange.name());
            if (integer(driver(), "ActiveOrderId") == integer(order, "OrderId")) {
                driver().addProperty("ActiveOrderId", 0);
                driver().addProperty("Status", ClientStatus.Free.name());
            }
        }

        private ClientStatus driverStatusFor(OrderStatus status) {
            switch (status) {
                case InWay: return ClientStatus.InWay;
                case NearCustomer: return ClientStatus.NearCustomer;
                case DriverWaitCustomer: return ClientStatus.DriverWaitCustomer;
                case Execute: return ClientStatus.Work;
                case WaitComplete: return ClientStatus.CompleteOrder;
                case DoneNoClient: return ClientStatus.Free;
                default: return StandInData.isOpen(statusOnly(status)) ? ClientStatus.valueOf(str(mDriver, "Status")) : ClientStatus.Free;
            }
        }

        private JsonObject statusOnly(OrderStatus status) {
            JsonObject o = new JsonObject();
            o.addProperty("Status", status.name());
            return o;
        }

        /** Closes the order with its cost; the group's commission is charged to the balance. */
        private void complete(JsonObject order, double cost, String manner, double distance, int duration, String details) throws Exception {
            JsonObject driver = driver();
            order.addProperty("Status", OrderStatus.DoneOk.name());
            order.addProperty("FinalCost", cost);
            order.addProperty("PaymentManner", manner);
            order.addProperty("TrackDistance", distance);
            order.addProperty("TrackDuration", duration);
            order.addProperty("TaximeterDetails", details);
            double balance = num(driver, "Balance");
            double commission = Math.round(cost * num(mData.group(integer(order, "GroupId")), "CommissionPercent")) / 100.0;
            if (!"Cash".equals(manner)) {
                addPayment(driver, cost, balance, "balancerefill", "Cashless payment, order " + integer(order, "OrderId"));
                balance += cost;
            }
            if (commission > 0) {
                addPayment(driver, -commission, balance, "chargeoff", "Commission, order " + integer(order, "OrderId"));
                balance -= commission;
            }
            driver.addProperty("Balance", balance);
            driver.addProperty("ActiveOrderId", 0);
            driver.addProperty("Status", ClientStatus.Free.name());
            JsonObject history = new JsonObject();
            history.addProperty("DriverId", integer(driver, "DriverId"));
            history.addProperty("OrderId", integer(order, "OrderId"));
            history.add("Date", StandInData.iso(DateTime.now()));
            history.addProperty("Status", OrderStatus.DoneOk.name());
            history.addProperty("Cost", cost);
            mData.list("history").add(history);
            afterReply("SendBalanceUpdate", "balance", balance, "credit", num(driver, "Credit"),
                    "lockedBalance", num(driver, "LockedBalance"), "bonus", num(driver, "Bonus"));
        }

        private void addPayment(JsonObject driver, double sum, double before, String type, String comment) {
            JsonObject payment = new JsonObject();
            payment.addProperty("DriverId", integer(driver, "DriverId"));
            payment.addProperty("Sum", sum);
            payment.add("Date", StandInData.iso(DateTime.now()));
            payment.addProperty("BalanceBefore", before);
            payment.addProperty("Type", type);
            payment.addProperty("Comment", comment);
            mData.list("payments").add(payment);
        }

        private boolean registerOrder(DriverOrderRegistration registration) throws Exception {
            JsonObject order = new JsonObject();
            int orderId = mData.newId();
            order.addProperty("OrderId", orderId);
            order.addProperty("DriverId", 0);
            order.add("StartTime", StandInData.iso(DateTime.now()));
            order.addProperty("Type_2", "Rush");
            order.addProperty("GroupId", integer(group(), "Id"));
            order.addProperty("OrderFromYourGroup", true);
            JsonObject customer = new JsonObject();
            customer.addProperty("CustomerName", registration.CustomerName);
            customer.addProperty("CustomerPhone", registration.CustomerPhone);
            JsonArray customers = new JsonArray();
            customers.add(customer);
            order.add("CustomerNamesAndPhones", customers);
            if (registration.StartPoint != null) {
                JsonArray route = new JsonArray();
                route.add(mData.gson.toJsonTree(registration.StartPoint));
                order.add("Route", route);
            }
            mData.fillOrder(order);
            mData.list("orders").add(order);
            assign(order, registration.Status != null ? registration.Status : OrderStatus.WaitExecute);
            afterReply("TransferOrderWithoutOffering", "order", mData.to(order, MobileOrderInfo.class), "orderId", orderId,
                    "currentOrderId", orderId, "newStatus", ClientStatus.InWay, "message", "Order #" + orderId + " registered");
            return true;
        }

        private OfferOrder[] loadOffers(int max, int[] orderIds) throws Exception {
            JsonObject driver = driver();
            List<OfferOrder> result = new ArrayList<>();
            for (JsonObject order : mData.exchangeOrders()) {
                int id = integer(order, "OrderId");
                boolean wanted = orderIds != null && orderIds.length > 0 ? contains(orderIds, id)
                        : !has(driver, "HiddenOrders", id) && !has(order, "RefusedBy", integer(driver, "DriverId"));
                if (wanted && result.size() < max)
                    result.add(offerOrder(order));
            }
            return result.toArray(new OfferOrder[0]);
        }

        private AuctionOfferResult auctionOffer(int auctionId, double charge, AuctionUnit unit) throws Exception {
            JsonObject auction = mData.byId("auctions", "AuctionId", auctionId);
            if (auction == null || integer(auction, "SecondsToFinish") <= 0)
                throw new Exception("The auction is over");
            double cost = num(auction, "Cost");
            double value = unit == AuctionUnit.Percents ? cost * (100 + charge) / 100 : charge;
            double percent = (value - cost) * 100 / cost;
            if (percent < num(auction, "MinCorrectionPercent") || percent > num(auction, "MaxCorrectionPercent"))
                return AuctionOfferResult.Rejected;
            if (!auction.has("Offers"))
                auction.add("Offers", new JsonObject());
            JsonObject offers = auction.getAsJsonObject("Offers");
            String me = String.valueOf(driverId());
            if (offers.has(me) && offers.get(me).getAsDouble() == value)
                return AuctionOfferResult.DuplicateOffer;
            offers.addProperty(me, value);
            boolean down = !"BiddingUp".equals(str(auction, "AuctionType_2"));
            List<Map.Entry<String, JsonElement>> sorted = new ArrayList<>(offers.entrySet());
            Comparator<Map.Entry<String, JsonElement>> byValue = Comparator.comparingDouble(e -> e.getValue().getAsDouble());
            sorted.sort(down ? byValue : byValue.reversed());
            JsonArray best = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : sorted.subList(0, Math.min(3, sorted.size()))) {
                JsonObject offer = new JsonObject();
                JsonObject bidder = mData.byId("drivers", "DriverId", Integer.parseInt(entry.getKey()));
                offer.addProperty("DriverInfo", bidder != null ? str(bidder, "Name") : entry.getKey());
                offer.add("OfferedValue", entry.getValue());
                best.add(offer);
            }
            auction.add("BestOffers", best);
            return sorted.get(0).getKey().equals(me) ? AuctionOfferResult.AcceptedAsTheBest : AuctionOfferResult.Accepted;
        }

        // ----- messages, old commands, bills

        private void addMessage(int contactId, String text, boolean incoming) throws Exception {
            JsonObject message = new JsonObject();
            message.addProperty("MessageId", mData.newId());
            message.addProperty("DriverId", driverId());
            message.addProperty("ContactId", contactId);
            message.addProperty("Message", text);
            message.add("ServerTime", StandInData.iso(DateTime.now()));
            message.addProperty("IsIncoming", incoming);
            message.addProperty("DriverMessageType", "Chat");
            mData.list("messages").add(message);
        }

        private MobileMessage[] messages(int contactId, int maximum, DateTime before) throws Exception {
            int driverId = driverId();
            List<JsonObject> found = mData.find("messages", m -> integer(m, "DriverId") == driverId && integer(m, "ContactId") == contactId
                    && (before == null || mData.time(m, "ServerTime").isBefore(before)));
            found.sort(Comparator.comparing(m -> mData.time(m, "ServerTime")));
            List<MobileMessage> result = new ArrayList<>();
            for (JsonObject m : found.subList(Math.max(0, found.size() - maximum), found.size())) {
                MobileMessage message = new MobileMessage();
                message.mMessageId = integer(m, "MessageId");
                message.mMessage = str(m, "Message");
                message.mServerTime = mData.time(m, "ServerTime");
                message.mIsIncoming = flag(m, "IsIncoming");
                message.mDriverMessageType = sedi.android.consts.DriverMessageType.valueOf(str(m, "DriverMessageType"));
                result.add(message);
            }
            return result.toArray(new MobileMessage[0]);
        }

        private void handleOldCommand(List<String> fields) throws Exception {
            String name = fields.isEmpty() ? "" : fields.get(0);
            if (name.equalsIgnoreCase("getbalanceinfo")) {
                JsonObject driver = driver();
                afterReply("SendBalanceUpdate", "balance", num(driver, "Balance"), "credit", num(driver, "Credit"),
                        "lockedBalance", num(driver, "LockedBalance"), "bonus", num(driver, "Bonus"));
            } else if (name.equalsIgnoreCase("cancel")) {
                for (String argument : fields.subList(1, fields.size()))
                    if (argument.startsWith("order=")) {
                        JsonObject order = mData.order(Integer.parseInt(argument.substring(6)));
                        if (order != null && integer(order, "DriverId") == driverId())
                            release(order);
                    }
            } else {
                StandIns.log("dispatch: unknown old command " + name);
            }
        }
    }

    static JsonObject status(String name) {
        JsonObject status = new JsonObject();
        status.addProperty("ID", name);
        status.addProperty("Name", name);
        return status;
    }

    static void addTo(JsonObject o, String name, Object value) {
        if (!o.has(name))
            o.add(name, new JsonArray());
        o.getAsJsonArray(name).add(value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(String.valueOf(value)));
    }

    static boolean has(JsonObject o, String name, int value) {
        if (!o.has(name))
            return false;
        for (JsonElement item : o.getAsJsonArray(name))
            if (item.getAsInt() == value)
                return true;
        return false;
    }

    static boolean contains(int[] values, int value) {
        for (int v : values)
            if (v == value)
                return true;
        return false;
    }
}
