/*
 * Turns typed calls into remote commands, sends them to the server over the shared socket and,
 * where needed, waits for or routes back the reply. Each public method picks one of three private
 * paths: a blocking call that waits up to Timeout for a result, a call that registers an
 * IRemoteCallback and returns at once, or a call that sends and forgets. Every path first runs
 * CheckAccess, then gives the command a fresh UUID string as its id and builds its bytes with
 * RemoteCommandHelper. The bytes then go through SendRemoteCommandData, which adds a length prefix
 * and hands them to SocketManager. Replies are matched through
 * RemoteCommandSynchronizerCollection, which holds one RemoteCommandSynchronizer per pending
 * command.
 */
package sedi.android.net.remote_command;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.async.MyAsyncTask.IOnSuccessListener;
import sedi.android.consts.ClientStatus;
import sedi.android.error_journal.ErrorEntry;
import sedi.android.geo_location.LocationProviderState;
import sedi.android.messaging.MessageStatus;
import sedi.android.messaging.MobileMessage;
import sedi.android.messaging.UserRoleType;
import sedi.android.net.remote_command.Exceptions.ServiceConnectionException;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsHelper;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsItem;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceErrorType;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.net.transfer_object.ClientStatusResult;
import sedi.android.net.transfer_object.DeviceInfo;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
import sedi.android.net.transfer_object.MobileCustomerData;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderConfirmationResultInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.net.transfer_object.PhotoControlRequestResult;
import sedi.android.net.transfer_object.ReasonChangeCost;
import sedi.android.net.transfer_object.RouteChangeType;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.DriverBadge;
import sedi.android.objects.DriverOrderRegistration;
import sedi.android.objects.MobileAuthenticationData;
import sedi.android.objects.server_objects.MobileOrderDisplayFilters;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.taximeter.MobileTariffInfo;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.LogUtil;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.payment_activity.QiwiWalletDetailedPaymentInfo;
import sedi.tinytinarytormatter.BinaryConverter;

/**
 * One process-wide proxy; callers reach it through GetInstance rather than constructing it, so all
 * commands share the same socket and pending-reply collection.
 */
public class ServerProxy implements IServerProxy {
    /**
     * Double-checked locking: the unlocked null test keeps the common path free of
     * synchronization, and the second test inside the lock stops two threads that both saw null
     * from each creating an instance.
     */
    public static ServerProxy GetInstance() {
        if (instance == null) {
            synchronized (ServerProxy.class) {
                if (instance == null) {
                    instance = new ServerProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Declared volatile so a thread that reads a non-null reference in GetInstance without taking
     * the lock also sees the fully constructed object.
     */
    private static volatile ServerProxy instance;

    /**
     * Wait limit handed to the synchronizer in both blocking send paths; the same value covers
     * every blocking command.
     */
    private final int Timeout = 40000;

    /**
     * Frames one command and writes it to the socket. It sleeps 50 ms first, so every send on
     * every path is delayed by at least that much. Any failure, including one from the socket, is
     * printed and recorded in diagnostics as ServerIsUnavailable and is not rethrown, so callers
     * of this method never see a send error.
     */
    public void SendRemoteCommandData(byte[] remoteCommand) throws Exception {
        try {
            Thread.sleep(50);
            // The frame is the payload preceded by a four-byte length. For example, a 100-byte
            // command gives a 104-byte buffer whose first four bytes encode 100 and whose other
            // 100 bytes are the command.
            ByteBuffer buffer = ByteBuffer.allocate(remoteCommand.length + 4);
            buffer.put(BinaryConverter.ToBinary(remoteCommand.length));
            buffer.put(remoteCommand);
            SocketManager.GetInstance().SendCommand(buffer.array());
        } catch (Exception ex) {
            ex.printStackTrace();
            ServiceDiagnosticsHelper.Save(remoteCommand, ServiceErrorType.ServerIsUnavailable);
        }
    }

    /**
     * Blocking send for commands whose reply carries no value: it returns when the synchronizer's
     * wait ends, or propagates whatever the wait throws.
     */
    private void SendRemoteCommandDataSynch(byte[] remoteCommand, String commandId) throws Exception {
        // Fails fast when the socket is down. The command is recorded in diagnostics and
        // ServiceConnectionException is thrown before any waiter is registered, so nothing is left
        // pending.
        if (!SocketManager.GetInstance().IsConnected()) {
            ServiceDiagnosticsHelper.Save(remoteCommand, ServiceErrorType.ServerIsUnavailable);
            throw new ServiceConnectionException();
        }

        RemoteCommandSynchronizer waiting = new RemoteCommandSynchronizer(remoteCommand, commandId);
        // The waiter is added before the bytes go out, so it is already registered when the reply
        // for this commandId arrives, however quickly that happens.
        RemoteCommandSynchronizerCollection.GetInstance().Add(waiting);
        try {
            // Because SendRemoteCommandData swallows its own errors, a failed write here is only
            // recorded, and the call still goes on to wait.
            SendRemoteCommandData(remoteCommand);
            waiting.waitSync(Timeout);
        } finally {
            // The finally block removes the waiter whether the wait ends with a reply, a timeout
            // or an exception, so the collection does not keep entries for finished blocking
            // calls.
            RemoteCommandSynchronizerCollection.GetInstance().Remove(waiting);
        }
    }

    /**
     * Same flow as the void overload, except the wait returns the reply converted to the given
     * type. Callers cast that Object to the concrete result class.
     */
    private Object SendRemoteCommandDataSynch(byte[] remoteCommand, String commandId, Class<?> type) throws Exception {
        if (!SocketManager.GetInstance().IsConnected()) {
            ServiceDiagnosticsHelper.Save(remoteCommand, ServiceErrorType.ServerIsUnavailable);
            throw new ServiceConnectionException();
        }
        RemoteCommandSynchronizer waiting = new RemoteCommandSynchronizer(remoteCommand, commandId);
        RemoteCommandSynchronizerCollection.GetInstance().Add(waiting);
        try {
            SendRemoteCommandData(remoteCommand);
            return waiting.waitResultSync(Timeout, type);
        } finally {
            RemoteCommandSynchronizerCollection.GetInstance().Remove(waiting);
        }
    }

    /**
     * Blocking entry point for commands without a return value. The order is fixed: the access
     * check runs first, so a refused command never builds bytes or touches the socket.
     */
    private void ExecuteCommand(RemoteCommands command, RemoteParameter... params) throws Exception {
        CheckAccess(command);
        // A new random UUID per call gives each request its own id. The synchronizer is keyed on
        // this id, so two identical commands in flight keep separate waiters.
        String commandId = String.valueOf(UUID.randomUUID());
        byte[] cmd = RemoteCommandHelper.GetRemoteCommand(command, commandId, params);
        SendRemoteCommandDataSynch(cmd, commandId);
    }

    /**
     * Blocking entry point that returns the decoded reply; type tells the synchronizer which class
     * to produce, for example boolean.class or MobileDriverInfo[].class.
     */
    private Object ExecuteCommand(RemoteCommands command, Class<?> type, RemoteParameter... params) throws Exception {
        CheckAccess(command);
        String commandId = String.valueOf(UUID.randomUUID());
        byte[] cmd = RemoteCommandHelper.GetRemoteCommand(command, commandId, params);
        return SendRemoteCommandDataSynch(cmd, commandId, type);
    }

    /**
     * Callback entry point that never throws to its caller: every failure, from access denial to
     * encoding or connection errors, reaches callback.Callback with the exception and a null
     * result. The needSync flag is also passed into the synchronizer, and its handling there is
     * not part of this class.
     */
    private void ExecuteCommandAsyncWithCallback(RemoteCommands command, Class<?> type, final IRemoteCallback callback,
                                                 boolean needSync, RemoteParameter... params) {
        try {
            // The access check is skipped only when needSync is true and the client is fully
            // authorized. In every other case CheckAccess runs and may throw.
            if (!needSync || !SeDiDriverClient.IsFullAuthorized) CheckAccess(command);
            String commandId = String.valueOf(UUID.randomUUID());
            byte[] cmd = RemoteCommandHelper.GetRemoteCommand(command, commandId, params);
            // The connection test applies only when needSync is false. With needSync true and the
            // socket down, the synchronizer is still registered and the send is attempted, and any
            // failure is only recorded by SendRemoteCommandData.
            if (!SocketManager.GetInstance().IsConnected() && !needSync) {
                ServiceDiagnosticsHelper.Save(cmd, ServiceErrorType.ServerIsUnavailable);
                throw new ServiceConnectionException();
            }
            // The synchronizer keeps the callback, result type and needSync flag so the reply can
            // be delivered later. Unlike the blocking path, nothing here removes it afterwards.
            RemoteCommandSynchronizerCollection.GetInstance().Add(new RemoteCommandSynchronizer(cmd, commandId, type,
                    callback, needSync));
            SendRemoteCommandData(cmd);
        } catch (Exception ex) {
            // An exception thrown by the callback while it handles the error is only printed, so a
            // faulty callback cannot escape this method.
            try {
                callback.Callback(ex, null);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Fire-and-forget path: no connection check and no registered waiter. The only trace of a
     * failed send is the diagnostics entry made by SendRemoteCommandData, while an access denial
     * is thrown to the caller.
     */
    private void ExecuteCommandAsync(RemoteCommands command, RemoteParameter... params) throws Exception {
        CheckAccess(command);
        String commandId = String.valueOf(UUID.randomUUID());
        byte[] cmd = RemoteCommandHelper.GetRemoteCommand(command, commandId, params);
        SendRemoteCommandData(cmd);
    }

    // Commands listed here are allowed before full authorization
    private void CheckAccess(RemoteCommands command) throws Exception {
        // Whitelisted commands always pass. Any other command throws an Exception carrying the
        // localized NeedRegistration text while SeDiDriverClient.IsFullAuthorized is false. For
        // example, Ping succeeds before login, but SendStatus throws until authorization
        // completes.
        switch (command) {
            case Login:case Autorization:case CheckSession:case CheckSession2:
            case GetCars:case Ping:case SendOldCommand:
            case Authentication:case SendRegistrationData:case GetAuthenticationData:case CheckDriverAndCorrectServer2:
            case GetDriverInfo2:case GetDriverInfo:
                break;
            default:
                if (!SeDiDriverClient.IsFullAuthorized)
                    throw new Exception(Application.getInstance().getString(R.string.NeedRegistration));
                break;
        }
    }

    @Override
    public void GetCars(final int driverId, final String deviceId, final IRemoteCallback<ShortCarInfo[]> callback) {
        // Allowed before full authorization. The deviceId argument is sent under the key
        // licenceKey, and the car list comes back as ShortCarInfo[] through the callback.
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetCars, ShortCarInfo[].class, callback, false,
                new RemoteParameter("driverId", driverId), new RemoteParameter("licenceKey", deviceId));
    }

    @Override
    public boolean Authentication(int carId) throws Exception {
        // Blocks until the server answers. The reply is decoded as boolean and unboxed from the
        // returned Object, so a null result would throw NullPointerException here.
        return (Boolean) ExecuteCommand(RemoteCommands.Authentication, boolean.class,
                new RemoteParameter("carId", carId));
    }

    @Override
    public void Authorization(String login, String password, IRemoteCallback<ShortNameInfo> callback) {
        // The wire command is Autorization, spelled as in RemoteCommands. Besides the credentials,
        // it always sends the device id, the fixed platform and client-type strings, and
        // APP_VERSION.
        ExecuteCommandAsyncWithCallback(RemoteCommands.Autorization, ShortNameInfo.class, callback, false,
                new RemoteParameter("deviceId", SeDiDriverClient.GetDeviceId()),
                new RemoteParameter("platform", "Android"),
                new RemoteParameter("version", SeDiDriverClient.APP_VERSION),
                new RemoteParameter("clientType", "Mobile"),
                new RemoteParameter("login", login),
                new RemoteParameter("password", password));
    }

    /**
     * Blocking session check that is allowed before full authorization. It reports the driver's
     * last status and the pending offer ids, and adds the build type's enum name under the key
     * brand.
     */
    public boolean CheckSession2(int driverId, int carId, ClientStatus driverLastStatus,
                                    Integer[] offerOrderIds, String licenceKey, DeviceInfo deviceInfo) throws Exception {
        return (Boolean) ExecuteCommand(RemoteCommands.CheckSession2, boolean.class,
                new RemoteParameter("deviceId", SeDiDriverClient.GetDeviceId()),
                new RemoteParameter("driverId", driverId),
                new RemoteParameter("carId", carId),
                new RemoteParameter("driverLastStatus", driverLastStatus),
                new RemoteParameter("offerOrderIds", offerOrderIds),
                new RemoteParameter("version", SeDiDriverClient.APP_VERSION),
                new RemoteParameter("clientType", "Mobile"),
                new RemoteParameter("licenceKey", licenceKey),
                new RemoteParameter("deviceInfo", deviceInfo),
                new RemoteParameter("brand", Application.BUILD_TYPE.name()));
    }

    @Override
    public void SendRegistrationData(String driverLicense, int driverId, IRemoteCallback<Boolean> callback) {
        // Sent under the server's own keys: the driverLicense argument goes as phoneNumber and
        // driverId as groupId, plus APP_VERSION.
        ExecuteCommandAsyncWithCallback(RemoteCommands.SendRegistrationData, boolean.class, callback, false,
                new RemoteParameter("phoneNumber", driverLicense),
                new RemoteParameter("groupId", driverId),
                new RemoteParameter("version", SeDiDriverClient.APP_VERSION));
    }

    @Override
    public void GetAuthenticationData(String driverLicense, String deviceId,  String version, IRemoteCallback<MobileAuthenticationData> callback) {
        // Only the activation key and the version travel to the server; the result arrives as
        // MobileAuthenticationData through the callback.
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetAuthenticationData, MobileAuthenticationData.class, callback,
                false, new RemoteParameter("activationKey", driverLicense), new RemoteParameter("version", version));
    }

    @Override
    public Boolean SendStatus(ClientStatus driverStatus) throws Exception {
        // The status goes as its toString text, not as the enum value, and the call blocks for a
        // Boolean reply.
        return (Boolean) ExecuteCommand(RemoteCommands.SendStatus, Boolean.class,
                new RemoteParameter("status", driverStatus.toString()));
    }

    @Override
    public void CancelAlarm(IRemoteCallback<ClientStatusResult> callback) {
        ExecuteCommandAsyncWithCallback(RemoteCommands.CancelAlarm, ClientStatusResult.class, callback, false);
    }

    @Override
    public void SetOrderStatus(int orderId, OrderStatus status, IRemoteCallback<Boolean> callback) throws Exception {
        ExecuteCommandAsyncWithCallback(RemoteCommands.SetOrderStatus, boolean.class, callback, false,
                new RemoteParameter("orderId", orderId),
                new RemoteParameter("status", status));
    }

    @Override
    public void CompleteOrder(int orderId, double cost, ReasonChangeCost reason,
                              String taximeterDetails, PaymentManner manner, double trackDistance,
                              int trackDuration, boolean bonusToBalance, IRemoteCallback<Boolean> callback) throws Exception {
        // Uses the CompleteOrderNew command with needSync true. Per the rule in
        // ExecuteCommandAsyncWithCallback, a disconnected socket therefore does not fail the call
        // up front, and the synchronizer is still registered.
        ExecuteCommandAsyncWithCallback(RemoteCommands.CompleteOrderNew, boolean.class, callback, true,
                new RemoteParameter("orderId", orderId),
                new RemoteParameter("cost", cost),
                new RemoteParameter("reason", reason),
                new RemoteParameter("taximeterDetails", taximeterDetails),
                new RemoteParameter("manner", manner),
                new RemoteParameter("distance", trackDistance),
                new RemoteParameter("duration", trackDuration),
               new RemoteParameter("bonusToBalance", bonusToBalance));
    }

    @Override
    public void UpdateDriverState() throws Exception {
        // Sent with no parameters and no reply handling, so the caller gets no confirmation.
        ExecuteCommandAsync(RemoteCommands.UpdateDriverState);
    }

    @Override
    public void GetAllDriverOrders(IRemoteCallback<MobileOrderInfo[]> callback) throws Exception {
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetAllDriverOrders, MobileOrderInfo[].class, callback, false);
    }

    @Override
    public void SendMessageToCustomer(IRemoteCallback<Boolean> callback) {
        ExecuteCommandAsyncWithCallback(RemoteCommands.SendMessageToCustomer, boolean.class, callback, true);
    }

    @Override
    public void TakeBourseOrder(int bourseOrderId, boolean filterByWorkingTime, IRemoteCallback callback) throws Exception {
        // Takes an exchange order. filterByWorkingTime is passed through to the server, and the
        // reply is decoded as Boolean for the callback.
        ExecuteCommandAsyncWithCallback(RemoteCommands.TakeBourseOrder, Boolean.class, callback, true,
                new RemoteParameter("orderId", bourseOrderId), 
                new RemoteParameter("filterByWorkingTime", filterByWorkingTime));
    }

    @Override
    public void MakeAuctionOfferNew(int auctionId, double totalCharge, AuctionUnit auctionUnit, String offerExternalId,
                                    IRemoteCallback<AuctionOfferResult> callback) throws Exception {
        // The waiting time is always sent as 0. The offerExternalId argument travels under the key
        // externalSystem.
        ExecuteCommandAsyncWithCallback(RemoteCommands.MakeAuctionOfferNew, AuctionOfferResult.class, callback, true,
                new RemoteParameter("auctionId", auctionId),
                new RemoteParameter("totalCharge", totalCharge),
                new RemoteParameter("unit", auctionUnit),
                new RemoteParameter("waitingTime", 0),
                new RemoteParameter("externalSystem", offerExternalId));
    }

    @Override
    public void LoadBourseOrderOffers(int maxBourseOrders, Integer[] skipOrderIds, IRemoteCallback<OfferOrder[]> callback) throws Exception {
        // The ids in skipOrderIds are sent under the key orderIds, together with the cap on how
        // many offers to return.
        ExecuteCommandAsyncWithCallback(RemoteCommands.LoadBourseOrderOffers, OfferOrder[].class, callback, false,
                new RemoteParameter("maxBourseOrders", maxBourseOrders),
                new RemoteParameter("orderIds", skipOrderIds));
    }

    @Override
    public void LoadAuctions(int maxAuctions, IRemoteCallback<MobileAuction[]> callback) throws Exception {
        ExecuteCommandAsyncWithCallback(RemoteCommands.LoadAuctions, MobileAuction[].class, callback, false,
                new RemoteParameter("maxAuctions", maxAuctions));
    }

    @Override
    public String IssueQiwiBill(double cost, String userPhone) throws Exception {
        // Blocks and returns the server's reply as a String; the cost is sent under the key
        // amount.
        return (String) ExecuteCommand(RemoteCommands.IssueQiwiBill, String.class,
                new RemoteParameter("amount", cost),
                new RemoteParameter("phoneNumber", userPhone)
        );
    }

    @Override
    public void SendServiceDiagnosticsData(ServiceDiagnosticsItem[] items) throws Exception {
        // Sends saved diagnostics entries as fire-and-forget. If this send fails,
        // SendRemoteCommandData records it as a new diagnostics entry.
        ExecuteCommandAsync(RemoteCommands.SendServiceDiagnosticsData,
                new RemoteParameter("diagnosticsItems", items));
    }

    @Override
    public long Ping(long time, boolean needSendStatus) throws Exception {
        // Allowed before authorization. The caller's time value is echoed under millisecond, and
        // the returned Object is unboxed to long.
        return (Long) ExecuteCommand(RemoteCommands.Ping, Long.class,
                new RemoteParameter("millisecond", time),
                new RemoteParameter("checkAuthorization", needSendStatus));
    }

    @Override
    public void SendOldCommand(byte[] data) throws Exception {
        // Wraps an already-encoded payload as the single command parameter; this command is also
        // on the pre-authorization whitelist.
        ExecuteCommandAsync(RemoteCommands.SendOldCommand, new RemoteParameter("command", data));
    }

    @Override
    public void RemoveDriverFromDevice() throws Exception {
        ExecuteCommandAsync(RemoteCommands.RemoveDriverFromDevice);
    }

    public void SendMessage(int toId, String text) throws Exception {
        ExecuteCommandAsync(RemoteCommands.SendMessage,
                new RemoteParameter("recipientId", toId),
                new RemoteParameter("message", text));
    }

    @Override
    public void UpdateGpsData2(LatLong latLong, int speed, String gpsDateMs,
                               GPSStatus GpsStatus, int activeSatelites, int accuracy) throws Exception {
        // Fire-and-forget position update; the GPS time goes as a String under gpsDate, unlike
        // UpdateGpsData3.
        ExecuteCommandAsync(RemoteCommands.UpdateGpsData2,
                new RemoteParameter("position", latLong),
                new RemoteParameter("speed", speed),
                new RemoteParameter("gpsDate", gpsDateMs),
                new RemoteParameter("gpsStatus", GpsStatus),
                new RemoteParameter("activeSatelites", activeSatelites),
                new RemoteParameter("accuracy", accuracy));
    }

    public void SendMessageStatus(int messageId, MessageStatus status) throws Exception {
        ExecuteCommandAsync(RemoteCommands.SendMessageStatus,
                new RemoteParameter("messageId", messageId),
                new RemoteParameter("status", status));
    }

    @Override
    public void GetDistrictsByIds(int[] ids, IRemoteCallback<DistrictM[]> callback) throws Exception {
        // The ids array is sent as one parameter; matching districts return as DistrictM[] through
        // the callback.
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetDistrictsByIds, DistrictM[].class, callback, true,
                new RemoteParameter("ids", ids));
    }

    @Override
    public void ConfirmOrderInWay(int orderId, IRemoteCallback callback){
        ExecuteCommandAsyncWithCallback(RemoteCommands.ConfirmOrderInWay, Boolean.class, callback, true,
                new RemoteParameter("orderId", orderId));
    }

    @Override
    public void SendReadReceiveOrder(int orderId, IRemoteCallback callback) {
        ExecuteCommandAsyncWithCallback(RemoteCommands.SendReadReceiveOrder, Boolean.class, callback, true,
                new RemoteParameter("orderId", orderId));
    }

    @Override
    public void GetDriverFilter(final IRemoteCallback<MobileDriverFilter> callback) {
        // Hands the send to AsyncAction.run instead of calling it directly. Errors still reach the
        // callback, because ExecuteCommandAsyncWithCallback catches them itself.
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                ExecuteCommandAsyncWithCallback(RemoteCommands.GetDriverFilter, MobileDriverFilter.class, callback, true);
                return null;
            }
        });
    }

    @Override
    public void SaveDriverFilter(final MobileDriverFilter filter, final IRemoteCallback callback) throws Exception {
        // Same AsyncAction wrapping as GetDriverFilter but with needSync false, so a disconnected
        // socket is reported to the callback as ServiceConnectionException.
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                ExecuteCommandAsyncWithCallback(RemoteCommands.SaveDriverFilter, Boolean.class, callback, false,
                        new RemoteParameter("filter", filter));
                return null;
            }
        });
    }

    /**
     * Fire-and-forget. Each field of the filters object goes as its own parameter alongside
     * driverId, so filters must not be null.
     */
    public void SendDriverFilter(MobileOrderDisplayFilters filters, int driverId) throws Exception {
        ExecuteCommandAsync(RemoteCommands.SendDriverFilter,
                new RemoteParameter("driverId", driverId),
                new RemoteParameter("isEnabled ", filters.IsEnabled),
                new RemoteParameter("radius ", filters.Radius),
                new RemoteParameter("orderType", filters.OrderType),
                new RemoteParameter("minTimeToOrder ", filters.MinTimeToOrder),
                new RemoteParameter("maxTimeToOrder ", filters.MaxTimeToOrder),
                new RemoteParameter("maxHoldingPercent", filters.MaxHoldingPercent),
                new RemoteParameter("onlyBest", filters.OnlyBest));
    }

    public void HideOrderFromList(int driverId, int orderId) throws Exception {
        ExecuteCommandAsync(RemoteCommands.HideOrderFromList,
                new RemoteParameter("driverId", driverId),
                new RemoteParameter("orderId", orderId));
    }

    @Override
    public void ChangeMobileDriverSubscriptionForOrder(int driverId, MobileDriverSubscriptionForOrder subscription) throws Exception {
        // Uses the blocking void path, so the caller waits for the server to acknowledge even
        // though no value is returned.
        ExecuteCommand(RemoteCommands.ChangeMobileDriverSubscriptionForOrder, new RemoteParameter("driverId", driverId),
                new RemoteParameter("subscription", subscription));
    }

    public void DeleteMobileDriverSubscriptionForOrder(int driverId, int subscriptionId) throws Exception {
        // Blocking like ChangeMobileDriverSubscriptionForOrder; only the two ids are sent.
        ExecuteCommand(RemoteCommands.DeleteMobileDriverSubscriptionForOrder, new RemoteParameter("driverId", driverId),
                new RemoteParameter("subscriptionId", subscriptionId));
    }

    @Override
    public void GetMobileDriverSubscriptionsForOrder(IRemoteCallback callback, int driverId) throws Exception {
        // Unlike most callback methods here, the callback comes first in the parameter list;
        // results are decoded as MobileDriverSubscriptionForOrder[].
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetMobileDriverSubscriptionsForOrder,
                MobileDriverSubscriptionForOrder[].class, callback, true, new RemoteParameter("driverId", driverId));
    }

    @Override
    public void MakeOrderOffer(IRemoteCallback callback, int orderId, int offeredValue) {
        ExecuteCommandAsyncWithCallback(RemoteCommands.MakeOrderOffer, Boolean.class, callback, true,
                new RemoteParameter("orderId", orderId),
                new RemoteParameter("offeredValue", offeredValue));
    }

    @Override
    public void SendMessageForRoule(UserRoleType roleTarget, String message) throws Exception {
        // Passes its own empty callback, so any reply or error for this command is discarded and
        // the caller learns nothing beyond CheckAccess.
        ExecuteCommandAsyncWithCallback(RemoteCommands.SendMessageForRoule, Boolean.class, new IRemoteCallback() {
            @Override
            public void Callback(Exception exception, Object result) throws Exception {

            }
        }, true, new RemoteParameter("roleType", roleTarget), new RemoteParameter("message", message));
    }

    @Override
    public void TryCompleteOrderWithCard(int idorder, double amount, IRemoteCallback<Boolean> callback) {
        // Sends the amount under the key cost, with the reply decoded as Boolean.
        ExecuteCommandAsyncWithCallback(RemoteCommands.TryCompleteOrderWithCard, Boolean.class, callback, true,
                new RemoteParameter("orderId", idorder), new RemoteParameter("cost", amount));
    }

    @Override
    public void CompleteOrderWithCard(int idorder, double amount, ReasonChangeCost reason, IRemoteCallback callback) {
        // Always sends an empty taximeterDetails string, where CompleteOrder sends real details.
        ExecuteCommandAsyncWithCallback(RemoteCommands.CompleteOrderWithCard, Boolean.class, callback, true,
                new RemoteParameter("orderId", idorder),
                new RemoteParameter("cost", amount),
                new RemoteParameter("reason", reason),
                new RemoteParameter("taximeterDetails", ""));
    }

    @Override
    public void GetFineSumRangeForRefusalOfOrder(int idorder, IRemoteCallback callback) throws Exception {
        // The fine range comes back as a String for the callback to interpret.
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetFineSumRangeForRefusalOfOrder, String.class, callback, true,
                new RemoteParameter("orderId", idorder));
    }

    @Override
    public void GetDriverBadge(IRemoteCallback<DriverBadge> callback) throws Exception {
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetDriverBadge, DriverBadge.class, callback, true);
    }

    @Override
    public void SetPhoto(byte[] photo, IRemoteCallback callback) throws Exception {
        // The raw photo bytes become one parameter, so the whole image travels in a single framed
        // command.
        ExecuteCommandAsyncWithCallback(RemoteCommands.SetPhoto, Boolean.class, callback, true,
                new RemoteParameter("photo", photo));
    }

    @Override
    public void RefuseDriverOrder(int orderId, IRemoteCallback<Boolean> callback) throws Exception {
        ExecuteCommandAsyncWithCallback(RemoteCommands.RefuseDriverOrder, Boolean.class, callback, true,
                new RemoteParameter("orderId", orderId));
    }

    @Override
    public void SaveEventDurationCallDriverToCustomer(IRemoteCallback callback, String phoneToCall, int duration, int orderId, DateTime timeCall, DateTime timeForNotificationAnswerToCall) throws Exception {
        // timeCall goes as callStartTime and timeForNotificationAnswerToCall as callEndTime,
        // alongside the call duration.
        ExecuteCommandAsyncWithCallback(RemoteCommands.SaveEventDurationCallDriverToCustomer, Boolean.class, callback, true,
                new RemoteParameter("phoneNumber", phoneToCall),
                new RemoteParameter("duration", duration),
                new RemoteParameter("orderId", orderId),
                new RemoteParameter("callStartTime", timeCall),
                new RemoteParameter("callEndTime", timeForNotificationAnswerToCall));
    }

    @Override
    public Boolean RegisterNewOrder(DriverOrderRegistration order) throws Exception {
        // Blocking; the whole DriverOrderRegistration goes as one parameter and the Boolean reply
        // is returned directly.
        return (Boolean) ExecuteCommand(RemoteCommands.RegisterNewOrder, Boolean.class,
                new RemoteParameter("order", order));
    }

    @Override
    public void GetQiwiPhoneForPaymentNew(IRemoteCallback<QiwiWalletDetailedPaymentInfo> callabck, double amount, String curOperatorQiwi) throws Exception {
        // curOperatorQiwi is sent under phoneFrom; the payment details return as
        // QiwiWalletDetailedPaymentInfo.
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetQiwiPhoneForPaymentNew, QiwiWalletDetailedPaymentInfo.class,
                callabck, true, new RemoteParameter("amount", amount), new RemoteParameter("phoneFrom", curOperatorQiwi));
    }

    @Override
    public void GetTariff2(boolean forDefaultOrder, IRemoteCallback<MobileTariffInfo> callback) {
        // forDefaultOrder is sent under the key defaultTariff.
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetTariff2, MobileTariffInfo.class, callback, true,
                new RemoteParameter("defaultTariff", forDefaultOrder));
    }

    @Override
    public void ConfirmOrder(int id, int timeOfFilingCar, IRemoteCallback<OrderConfirmationResultInfo> callback) throws Exception {
        // Confirms an internal order by its numeric id, together with the car arrival time.
        ExecuteCommandAsyncWithCallback(RemoteCommands.ConfirmOrder, OrderConfirmationResultInfo.class, callback, true,
                new RemoteParameter("orderId", id),
                new RemoteParameter("timeOfFilingCar", timeOfFilingCar));
    }

    @Override
    public void ConfirmExternalOrderNew(String idOrder, int timeOfFilingCar, IRemoteCallback<OrderConfirmationResultInfo> callback) {
        // External orders are identified by a String sent under fullOrderId instead of a numeric
        // orderId.
        ExecuteCommandAsyncWithCallback(RemoteCommands.ConfirmExternalOrderNew, OrderConfirmationResultInfo.class, callback, true,
                new RemoteParameter("fullOrderId", idOrder),
                new RemoteParameter("timeOfFilingCar", timeOfFilingCar));
    }

    @Override
    public void GetCarPhotoId(String photoType, IRemoteCallback<Integer> callback) {
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetCarPhotoId, Integer.class, callback, true,
                new RemoteParameter("photoType", photoType));
    }

    @Override
    public PhotoControlRequestResult RequestPhotoControl() throws Exception {
        // Blocking call with no parameters; the reply is cast to PhotoControlRequestResult.
        return (PhotoControlRequestResult) ExecuteCommand(RemoteCommands.RequestPhotoControl, PhotoControlRequestResult.class);
    }

    @Override
    public MobileAuthenticationInfo CheckDriverAndCorrectServer2(String driverLicense) throws Exception {
        // Allowed before authorization. driverLicense is sent as phoneNumber together with
        // APP_VERSION, and the call blocks for MobileAuthenticationInfo.
        return (MobileAuthenticationInfo) ExecuteCommand(RemoteCommands.CheckDriverAndCorrectServer2, MobileAuthenticationInfo.class,
                new RemoteParameter("phoneNumber", driverLicense),
                new RemoteParameter("version", SeDiDriverClient.APP_VERSION)
        );
    }

    @Override
    public void ChangeOrderRouteEvent(int orderId, RouteChangeType type) throws Exception {
        // The route change type goes as its toString text under the key reason.
        ExecuteCommandAsync(RemoteCommands.ChangeOrderRouteEvent, new RemoteParameter("orderId", orderId),
                new RemoteParameter("reason", type.toString()));
    }

    @Override
    public void GetDriverCompanyInfo(IRemoteCallback<MobileDriverRating> callback) throws Exception {
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetDriverCompanyInfo, MobileDriverRating.class, callback, true);
    }

    @Override
    public void CancelQiwiWalletBill(int billId, IRemoteCallback<Boolean> callback) throws Exception {
        // needSync is false, so a disconnected socket fails this request at once through the
        // callback.
        ExecuteCommandAsyncWithCallback(RemoteCommands.CancelQiwiWalletBill, Boolean.class, callback, false,
                new RemoteParameter("billId", billId));
    }

    @Override
    public void SendSms(String phoneNumber, String text, IRemoteCallback<Boolean> callback) throws Exception {
    }

    @Override
    public int GetPhotoId(String photoType) throws Exception {
        // Blocks and unboxes the Integer reply to int.
        return (Integer) ExecuteCommand(RemoteCommands.GetPhotoId, Integer.class,
                new RemoteParameter("photoType", photoType));
    }

    @Override
    public boolean CallToCustomerUsePbx(String phone) throws Exception {
        // Blocks for the server's Boolean answer to the PBX call request.
        return (Boolean) ExecuteCommand(RemoteCommands.CallToCustomerUsePbx, Boolean.class,
                new RemoteParameter("phone", phone));
    }

    @Override
    public void GetAvailableBonusForOrder(int orderId, IRemoteCallback<Double> callback) throws Exception {
        // needSync is false, so the connection is checked before the request is registered.
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetAvailableBonusForOrder, Double.class, callback, false,
                new RemoteParameter("orderId", orderId));
    }

    /**
     * Fire-and-forget GPS update with the time as a long under gpsDateMsUrc, adding the azimuth.
     * The satellite count is always sent as -1.
     */
    public void UpdateGpsData3(LatLong latLong, int speed, long gpsDateMs,
                               GPSStatus GpsStatus, int accuracy, int azimuth) throws Exception{
        ExecuteCommandAsync(RemoteCommands.UpdateGpsData3,
                new RemoteParameter("position", latLong),
                new RemoteParameter("speed", speed),
                new RemoteParameter("gpsDateMsUrc", gpsDateMs),
                new RemoteParameter("gpsStatus", GpsStatus),
                new RemoteParameter("activeSatelites", -1),
                new RemoteParameter("accuracy", accuracy),
                new RemoteParameter("azimuth", azimuth));
    }

    public void GetGroupApiKey(int groupId, IRemoteCallback<String> callback) {
        // Callback form with needSync true; the API key arrives as a String.
        ExecuteCommandAsyncWithCallback(RemoteCommands.GetGroupApiKey, String.class, callback, true,
                new RemoteParameter("groupId", groupId));
    }

    /**
     * AsyncJob form: the blocking ExecuteCommand runs as the job's work while a progress indicator
     * is shown on the given context. Success passes the String to onSuccessListener; failure shows
     * the throwable's message in an AlertMessage on the same context.
     */
    public void GetGroupApiKey(Context activity, int groupId, IOnSuccessListener<String> onSuccessListener) {
        AsyncJob.Builder<String> builder = new AsyncJob.Builder<>();
        builder.withProgress(activity, null)
                .doWork(() -> (String) ExecuteCommand(RemoteCommands.GetGroupApiKey, String.class,
                        new RemoteParameter("groupId", groupId)))
                .onSuccess(onSuccessListener)
                .onFailure(t -> AlertMessage.show(activity, t.getMessage()))
                .buildAndExecute();
    }

    public MobileCustomerData GetOrderData(int orderId) throws Exception{
        // Blocks and returns the customer data for the given order.
        return (MobileCustomerData) ExecuteCommand(RemoteCommands.GetOrderData, MobileCustomerData.class,
                new RemoteParameter("orderId", orderId));
    }

    public MobileMessage[] GetMessagesByCount(int userId, int maximum, DateTime upperBound) throws Exception {
        // Blocks for up to maximum messages for the user, bounded above by upperBound, returned as
        // MobileMessage[].
        return (MobileMessage[]) ExecuteCommand(RemoteCommands.GetMessagesByCount, MobileMessage[].class,
                new RemoteParameter("userId", userId),
                new RemoteParameter("maximum", maximum),
                new RemoteParameter("upperBound", upperBound));
    }

    public MobileDriverInfo GetDriverInfo(String licenseKey) throws Exception {
        // Uses the GetDriverInfo2 command, which is on the pre-authorization whitelist. The key
        // goes under the spelling licenceKey.
        return (MobileDriverInfo) ExecuteCommand(RemoteCommands.GetDriverInfo2, MobileDriverInfo.class,
                new RemoteParameter("licenceKey", licenseKey),
                new RemoteParameter("version", SeDiDriverClient.APP_VERSION));
    }

    public void RemoveMessage(int messageId, int contactId) throws Exception {
        // Fire-and-forget removal identified by both the message and contact ids.
        ExecuteCommandAsync(RemoteCommands.RemoveMessage,
                new RemoteParameter("messageId", messageId),
                new RemoteParameter("contactId", contactId));
    }

    public void Exit() throws Exception {
        // Blocking, so the caller waits for the server's acknowledgement of Exit.
        ExecuteCommand(RemoteCommands.Exit);
    }

    public void SetSelectedSpecialServices(String[] additionalServices) throws Exception {
        // Blocking; the service names are sent as one array parameter.
        ExecuteCommand(RemoteCommands.SetSelectedSpecialServices, new RemoteParameter("serviceNames", additionalServices));
    }

    public void ChangeLocationProviderState(String provider, LocationProviderState state) throws Exception {
        // The state goes as its enum name() text.
        ExecuteCommandAsync(RemoteCommands.ChangeLocationProviderState,
                new RemoteParameter("provider", provider),
                new RemoteParameter("state", state.name()));
    }

    public void SaveError(ErrorEntry internalError) throws Exception {
        // Blocking; only the entry's name and stack text are sent, under methodName and error.
        ExecuteCommand(RemoteCommands.SaveError,
                new RemoteParameter("methodName", internalError.getName()),
                new RemoteParameter("error", internalError.getStack()));
    }

    public void SetActiveOrderId(int orderId) throws Exception {
        // Fire-and-forget; the caller gets no confirmation that the server stored the id.
        ExecuteCommandAsync(RemoteCommands.SetActiveOrderId, new RemoteParameter("orderId", orderId));
    }

    public void ChangeOptimalTariffSettings(boolean disallowOptimalTariff) throws Exception {
        // Blocking, so the caller waits for acknowledgement of the new setting.
        ExecuteCommand(RemoteCommands.ChangeOptimalTariffSettings, new RemoteParameter("disallowOptimalTariff", disallowOptimalTariff));
    }

    @Override
    public void RefuseOrderOffer(int orderId, IRemoteCallback<Boolean> callback) throws Exception {
        // The reply is decoded as primitive boolean for the callback.
        ExecuteCommandAsyncWithCallback(RemoteCommands.RefuseOrderOffer, boolean.class, callback, true,
                new RemoteParameter("orderId", orderId));
    }

    public void SendDeliveryReport(int messageId, boolean result, IRemoteCallback<Boolean> callback) throws Exception{
        // Reports a message delivery result; needSync is true.
        ExecuteCommandAsyncWithCallback(RemoteCommands.SendDeliveryReport, boolean.class, callback, true,
                new RemoteParameter("messageId", messageId),
                new RemoteParameter("result", result));
    }

    public void WriteGpsTrackToFile(boolean getLastGpsPointOnly) throws Exception{
        // The getLastGpsPointOnly flag travels under the key success.
        ExecuteCommandAsync(RemoteCommands.WriteGpsTrackToFile, new RemoteParameter("success", getLastGpsPointOnly));
    }

    public void SendGpsTrackToServer(boolean getLastGpsPointOnly) throws Exception{
        // Same parameter mapping as WriteGpsTrackToFile, with the flag under success.
        ExecuteCommandAsync(RemoteCommands.SendGpsTrackToServer, new RemoteParameter("success", getLastGpsPointOnly));
    }

    public void SendTaximeterState(String gpsInfo) throws Exception {
        // The state is written to the local log at level 1 before sending, so it is logged even
        // when the send later fails.
        LogUtil.log(1, "Taximeter info: \n" + gpsInfo);
        ExecuteCommandAsync(RemoteCommands.SendTaximeterState, new RemoteParameter("state", gpsInfo));
    }
}
