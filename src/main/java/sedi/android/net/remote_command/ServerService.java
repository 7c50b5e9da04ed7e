/*
 * Handles remote commands, one public method per command, and hands each on to the driver client,
 * BourseManager, OrderManager, SubscriptionManager or the SediBus event bus. Each command method
 * carries a RemoteCommandParametersInfo annotation listing parameter names in the same order as
 * its Java parameters. The class is a lazily built singleton with no state beyond that instance,
 * so commands can arrive in any order. Many handlers catch any exception and report it through
 * ToastHelper.showError with a fixed numeric code instead of letting it escape, and a few switch
 * to the main thread first.
 */
package sedi.android.net.remote_command;

import org.joda.time.DateTime;

import sedi.android.async.AsyncAction;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverMessageType;
import sedi.android.messaging.Contact;
import sedi.android.messaging.MessageInfo;
import sedi.android.messaging.MessageStatus;
import sedi.android.net.transfer_object.DriverRating;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferExternalOrder;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.net.transfer_object.PhotoControlInfo;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.otto.Events.BalanceUpdateEvent;
import sedi.android.otto.Events.CancelPhotoControlEvent;
import sedi.android.otto.Events.OsmrUpdateUriEvent;
import sedi.android.otto.Events.PhotocontrolEvent;
import sedi.android.otto.Events.RatingUpdateEvent;
import sedi.android.otto.Events.SendMessageEvent;
import sedi.android.otto.Events.SendOldCommandEvent;
import sedi.android.otto.Events.SendSMSEvent;
import sedi.android.otto.Events.ServerInformationEvent;
import sedi.android.otto.SediBus;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.OrderConfirmationDialog;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class ServerService
{
    /**
     * Volatile so a thread reading it outside the lock in GetInstance sees a fully constructed
     * object, not only a published reference.
     */
    private volatile static ServerService instance;

    /**
     * Double-checked locking: the unlocked check keeps the common path lock-free, and the second
     * check inside the lock stops two threads that both saw null from building two instances.
     */
    public static ServerService GetInstance()
    {
        if (instance == null)
        {
            synchronized (ServerService.class)
            {
                if (instance == null)
                {
                    instance = new ServerService();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a received MessageInfo stamped with the current time, links it to a Contact made from
     * the sender's name and id, and posts it as a SendMessageEvent; nothing is stored here.
     */
    @RemoteCommandParametersInfo(parameters = { "messageId", "from", "fromId", "messageType", "messageText" })
    public void SendMessage(int messageId, String from, int fromId, String messageType, String messageText)
    {
        LogUtil.log(1, "Server Service -> SendMessage()");

        DriverMessageType driverMessageType = null;

        // A type name matching none of the five cases leaves driverMessageType null, and the
        // message is still built and posted with that null type.
        switch (messageType) {
            case "Chat": { driverMessageType = DriverMessageType.Chat; break; }
            case "Announcement": { driverMessageType = DriverMessageType.Announcement; break; }
            case "MajorAnnouncement": { driverMessageType = DriverMessageType.MajorAnnouncement; break; }
            case "LinkTopMost": { driverMessageType = DriverMessageType.LinkTopMost; break; }
            case "MessageTopMost": { driverMessageType = DriverMessageType.MessageTopMost; break; }
        }

        MessageInfo messageModel = new MessageInfo(
                messageId,
                messageText,
                DateTime.now(),
                true,
                MessageStatus.Received,
                driverMessageType);
        Contact contact = new Contact();
        contact.SetName(from);
        contact.setId(fromId);
        messageModel.SetParentContact(contact);

        SediBus.getInstance().post(new SendMessageEvent(messageModel));
    }

    /**
     * Passes straight through to the driver client with no try block, so any exception reaches the
     * caller, unlike the wrapped handlers below.
     */
    @RemoteCommandParametersInfo(parameters = { "currentOrderId", "newStatus" })
    public void SetDriverState(int currentOrderId, ClientStatus newStatus)
    {
        SeDiDriverClient.Instance.SetDriverState(currentOrderId, newStatus);
    }

    /**
     * Hands one offered order to BourseManager without a try block, so its exceptions reach the
     * caller.
     */
    @RemoteCommandParametersInfo(parameters = { "offerOrder" })
    public void SendOfferOrder(OfferOrder offerOrder)
    {
        BourseManager.getInstance().onOrderReceived(offerOrder);
    }

    @RemoteCommandParametersInfo(parameters = { "order", "orderId", "currentOrderId", "newStatus", "message" })
    public void TransferOrderWithoutOffering(MobileOrderInfo order, int orderId, int currentOrderId,
                                             ClientStatus newDriverStatus, String message)
    {
        // Any failure in the driver client's transfer is caught and shown as an error toast with
        // code 69 rather than thrown.
        try {
            SeDiDriverClient.Instance.transferOrderWithoutOffering(
                    order, orderId, currentOrderId, newDriverStatus, message);
        }
        catch (Exception e) {
            ToastHelper.showError(69, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = { "orderId", "typeOrder", "orderMessage" })
    public void SendOrderIsNotYoursMessage(int orderId, OrderType typeOrder, String orderMessage)
    {
        // Only the order id and message text are forwarded to the driver client; errors become a
        // toast with code 68.
        try {
            SeDiDriverClient.Instance.orderIsNotYoursReceived(orderId, orderMessage);
        }
        catch (Exception e) {
            ToastHelper.showError(68, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = { "message", "needRefreshOrder" })
    public void ChangeOrder(String message, boolean needRefreshOrder)
    {
        // Both values go to the driver client unchanged; errors become a toast with code 58.
        try {
            SeDiDriverClient.Instance.changeOrder(message, needRefreshOrder);
        }
        catch (Exception e) {
            ToastHelper.showError(58, e);
        }
    }

    @RemoteCommandParametersInfo
    public void OfferSendMessageToCustomer()
    {
        // The try sits inside the Runnable, so exceptions raised when it runs on the main thread
        // are caught there; a try around runInMainThread itself would not see them.
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SeDiDriverClient.Instance.OfferSendMessageToCustomer();
                }
                catch (Exception e) {
                    ToastHelper.showError(62, e);
                }
            }
        });
    }

    @RemoteCommandParametersInfo(parameters = { "orderId" })
    public void RemoveBourseOrder(int orderId)
    {
        // Failures removing the order are shown as a toast with code 64.
        try {
            BourseManager.getInstance().removeOrder(orderId, false);
        }
        catch (Exception e) {
            ToastHelper.showError(64, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = { "auction" })
    public void AddAuction(MobileAuction auction)
    {
        // Adding and removing auctions both go to BourseManager, each wrapped so a failure shows
        // an error toast (codes 57 and 63) instead of propagating.
        try {
            BourseManager.getInstance().addAuction(auction);
        }
        catch (Exception e) {
            ToastHelper.showError(57, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = { "auctionId" })
    public void RemoveAuction(int auctionId)
    {
        try {
            BourseManager.getInstance().removeAuction(auctionId);
        }
        catch (Exception e) {
            ToastHelper.showError(63, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = { "result" })
    public void IssueQiwiBillResult(String result)
    {
        // Shows the result text as is in an alert on BaseActivity.Instance, with no thread switch
        // and no try block.
        AlertMessage.show(BaseActivity.Instance, result);
    }

    @RemoteCommandParametersInfo(parameters = { "command" })
    public void SendOldCommand(byte[] command)
    {
        LogUtil.log(1, "endOldCommand");
        // The raw bytes are not parsed here; they are posted in a SendOldCommandEvent for bus
        // subscribers.
        SediBus.getInstance().post(new SendOldCommandEvent(command));
    }

    @RemoteCommandParametersInfo(parameters = { "offerExternalOrders" })
    public void SendOfferExternalOrders(OfferExternalOrder[] offerExternalOrders)
    {
        try {
            // The array is forwarded without checks, so null or empty arrays reach the driver
            // client as they are; errors become a toast with code 66.
            SeDiDriverClient.Instance.sendOfferExternalOrders(offerExternalOrders);
        }
        catch (Exception e) {
            ToastHelper.showError(66, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = { "deletedIds" })
    public void DeleteExternalOrders(int[] deletedIds)
    {
        try {
            // Null or empty arrays are skipped, so an empty delete never reaches BourseManager.
            if (deletedIds != null && deletedIds.length > 0) {
                BourseManager.getInstance().removeExternalOrders(deletedIds);
            }
        }
        catch (Exception e) {
            ToastHelper.showError(60, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = { "orderId", "result" })
    public void ResultConfirmExternalOrder(final int orderId, final String result)
    {
        // orderId and result are final because the anonymous Runnable captures them; the call runs
        // on the main thread and errors are toasted with code 65.
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SeDiDriverClient.Instance.resultConfirmExternalOrder(orderId, result);
                }
                catch (Exception e) {
                    ToastHelper.showError(65, e);
                }
            }
        });
    }

    @RemoteCommandParametersInfo(parameters = { "orderId", "message" })
    public void ConfirmOrderInWay(final int orderId, final String message) {
        // The dialog is built and shown on the main thread, as Android requires for UI work,
        // passing the driver client instance; nothing here catches its exceptions.
        AsyncAction.runInMainThread(() -> {
            new OrderConfirmationDialog(SeDiDriverClient.Instance, orderId, message).show();
        });
    }

    @RemoteCommandParametersInfo(parameters = { "orderIds", "externalOrderIds" })
    public void SendShowOrderIds(int[] orderIds, int[] externalOrderIds) throws InterruptedException {
        // Reconciles local orders with the server's list of ids that should stay visible, after a
        // one-second sleep that blocks the calling thread and can throw InterruptedException to
        // the caller.
        Thread.sleep(1000);
        // A null or empty list means no regular orders should show, so all bourse orders and
        // offers are dropped; otherwise anything not listed is removed and listed orders missing
        // locally are requested.
        if (orderIds == null || orderIds.length == 0) {
            BourseManager.getInstance().removeAllOrders();
            OrdersOfferManager.RemoveAllOffer();
        } else {
            BourseManager.getInstance().removeAllExceptOrderIds(orderIds);
            OrdersOfferManager.RemoveAllExceptedIds(orderIds);
            BourseManager.getInstance().requestMissingOrders(orderIds);
        }
        // External orders follow the same rule with their own id list.
        if (externalOrderIds == null || externalOrderIds.length == 0) {
            BourseManager.getInstance().removeAllExternalOrders();
        } else {
            BourseManager.getInstance().removeAllExternalOrdersExceptOrderIds(externalOrderIds);
        }

        // The expected count is the sum of both list lengths, with null counting as zero; e.g.
        // orderIds {5, 7} and null externalOrderIds give 2, and if getAllOrders returns 3 entries
        // the regular orders are pruned to orderIds once more.
        int totalLength = (orderIds != null ? orderIds.length : 0) + (externalOrderIds != null ? externalOrderIds.length : 0);
        if (BourseManager.getInstance().getAllOrders().length != totalLength) {
            BourseManager.getInstance().removeAllExceptOrderIds(orderIds);
        }
    }

    @RemoteCommandParametersInfo(parameters = { "dnsName", "port" })
    public void ChangeConnectToAnotherServer(String dnsName, int port)
    {
        // Forwards the host name and port to the driver client unchanged.
        SeDiDriverClient.Instance.ChangeConnectToAnotherServer(dnsName, port);
    }

    @RemoteCommandParametersInfo(parameters = { "canComplete" })
    public void SendOrderCardPaymentResult(boolean canComplete)
    {
        // true completes the card order through OrderManager; false only posts a fixed
        // server-information text, so no order state changes in this method.
        if (canComplete) {
            OrderManager.getInstance().compliteCardOrder(SeDiDriverClient.Instance);
        } else {
            SediBus.getInstance().post(new ServerInformationEvent("\u0417\u0430\u043a\u0430\u0437\u0447\u0438\u043a \u043e\u0442\u043a\u0430\u0437\u0430\u043b\u0441\u044f \u043f\u0440\u043e\u0438\u0437\u0432\u0435\u0441\u0442\u0438 \u043e\u043f\u043b\u0430\u0442\u0443 \u043a\u0430\u0440\u0442\u043e\u0439."));
        }
    }

    @RemoteCommandParametersInfo(parameters = { "data" })
    public void Initialize(DriverClientInitializationData data){
        // A null payload is ignored, so initialize is only called with data.
        if(data == null) return;
        SeDiDriverClient.Instance.initialize(data);
    }

    @RemoteCommandParametersInfo(parameters = { "allDriverSubscriptions" })
    public void UpdateSubscriptions(MobileDriverSubscriptionForOrder[] subscriptions){
        // Null arrays are ignored; otherwise the subscriptions are added first and the dynamic
        // views refreshed after.
        if(subscriptions == null) return;
        SubscriptionManager.GetInstance().AddSubscriptions(subscriptions);
        MainViewManager.GetInstance().updateDinamicalViews();
    }

    @RemoteCommandParametersInfo(parameters = { "orderId" })
    public void DeleteGreenOrder(int orderId)
    {
        // Removes one green order by id with no error handling.
        BourseManager.getInstance().removeGreenOrder(orderId);
    }

    @RemoteCommandParametersInfo(parameters = { "messageText" })
    public void InformDriver(String messageText)
    {
        // Posts the text as a ServerInformationEvent, the same event type the card-payment refusal
        // uses.
        SediBus.getInstance().post(new ServerInformationEvent(messageText));
    }

    @RemoteCommandParametersInfo(parameters = {"message", "photoControlInfo"})
    public void NeedPhotoControl(String message, PhotoControlInfo photoControlInfo) {
        // Unlike the other bus posts, this one goes through postAfterDelay with a value of 10,
        // whose unit is set by SediBus.
        SediBus.getInstance().postAfterDelay(new PhotocontrolEvent(message, photoControlInfo), 10);
    }

    @RemoteCommandParametersInfo(parameters = { "osrmServiceUri" })
    public void SendOsrmServiceUri(String osrmServiceUri)
    {
        // Posts the URI unchecked in an OsmrUpdateUriEvent.
        SediBus.getInstance().post(new OsmrUpdateUriEvent(osrmServiceUri));
    }

    @RemoteCommandParametersInfo(parameters = { "balance", "credit", "lockedBalance", "bonus" })
    public void SendBalanceUpdate(double balance, double credit, double lockedBalance, double bonus)
    {
        // All four amounts travel together in one BalanceUpdateEvent, in the order balance,
        // credit, locked balance, bonus.
        SediBus.getInstance().post(new BalanceUpdateEvent(balance, credit, lockedBalance, bonus));
    }

    @RemoteCommandParametersInfo(parameters = { "raiting" })
    public void SendDriverRaiting(DriverRating raiting)
    {
        // Posts the rating object unchanged in a RatingUpdateEvent.
        SediBus.getInstance().post(new RatingUpdateEvent(raiting));
    }

    @RemoteCommandParametersInfo(parameters = { "messageId", "messageText", "phoneTo", "messageType" })
    public void TrySendMessageByPhone(int messageId, String messageText, String phoneTo, String messageType)
    {
        // Only posts a SendSMSEvent with the id, text, phone number and type; any sending is left
        // to subscribers of that event.
        SediBus.getInstance().post(new SendSMSEvent(messageId, messageText, phoneTo, messageType));
    }

    @RemoteCommandParametersInfo(parameters = {"photoControlId"})
    public void CancelPhotoControl(int photoControlId) {
        // Cancels a photo control request by id through the bus, the counterpart of
        // NeedPhotoControl.
        SediBus.getInstance().post(new CancelPhotoControlEvent(photoControlId));
    }
}
