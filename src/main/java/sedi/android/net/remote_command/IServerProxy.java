/*
 * Declares the calls the driver client makes to its server: authentication and login, order
 * confirmation, refusal and completion, status and GPS updates, filters, subscriptions, payments,
 * auctions and bourse orders, photos and diagnostics. Methods come in two styles: some hand the
 * answer back as their return value, others take an IRemoteCallback that later receives either the
 * result or the error. All but two methods declare throws Exception, so callers must handle
 * failures in both styles.
 */
package sedi.android.net.remote_command;

import org.joda.time.DateTime;

import sedi.android.consts.ClientStatus;
import sedi.android.messaging.UserRoleType;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsItem;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.net.transfer_object.ClientStatusResult;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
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
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.taximeter.MobileTariffInfo;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.activities.payment_activity.QiwiWalletDetailedPaymentInfo;

public interface IServerProxy {
    /**
     * Return-value style: the boolean answer comes back from the call itself, with no callback
     * involved.
     */
    boolean Authentication(int driverId) throws Exception;

    /**
     * Callback style: the ShortNameInfo reply, or the error, arrives later through remoteCallback
     * rather than as a return value.
     */
    void Authorization(String login, String password, IRemoteCallback<ShortNameInfo> remoteCallback) throws Exception;

    void ConfirmOrder(int orderId, int isAccept, IRemoteCallback<OrderConfirmationResultInfo> remoteCallback) throws Exception;

    /**
     * The boxed Boolean return means a caller that unboxes it into a boolean must allow for null.
     */
    Boolean SendStatus(ClientStatus status) throws Exception;

    Boolean RegisterNewOrder(DriverOrderRegistration order) throws Exception;

    /**
     * Takes a raw IRemoteCallback, so the signature fixes no result type and the receiver must
     * cast what it gets; several later methods share this shape.
     */
    void SendReadReceiveOrder(int orderId, IRemoteCallback remoteCallback) throws Exception;

    void RefuseDriverOrder(int orderId, IRemoteCallback<Boolean> remoteCallback) throws Exception;

    void RefuseOrderOffer(int orderId, final IRemoteCallback<Boolean> remoteCallback) throws Exception;

    /**
     * Has neither a return value nor a callback, so a thrown exception is the only sign of
     * failure; the other void methods without a callback behave the same way.
     */
    void UpdateGpsData2(LatLong latLong, int speed, String provider, GPSStatus gpsStatus, int heading, int satelliteCount) throws Exception;

    void SetOrderStatus(int state, OrderStatus orderType, final IRemoteCallback<Boolean> remoteCallback) throws Exception;

    void CancelAlarm(final IRemoteCallback<ClientStatusResult> remoteCallback) throws Exception;

    void SendMessageToCustomer(final IRemoteCallback<Boolean> remoteCallback) throws Exception;

    void ChangeMobileDriverSubscriptionForOrder(int orderId, MobileDriverSubscriptionForOrder mobileDriverSubscription) throws Exception;

    /**
     * The callback comes first here, unlike most methods, where it is last;
     * GetQiwiPhoneForPaymentNew, GetMobileDriverSubscriptionsForOrder and MakeOrderOffer also lead
     * with it.
     */
    void SaveEventDurationCallDriverToCustomer(IRemoteCallback remoteCallback, String phone, int direct, int duration, DateTime startTime, DateTime endTime) throws Exception;

    /**
     * Closes an order with its final cost, the reason the cost changed, extra time as text, the
     * payment manner and a bonus amount; success is reported as a Boolean through the callback.
     */
    void CompleteOrder(int orederId, double cost, ReasonChangeCost reasonChangeCost, String additionalTime, PaymentManner paymentManner, double bonus, int BIK, final boolean isHire, final IRemoteCallback<Boolean> remoteCallback) throws Exception;

    void SendMessageForRoule(UserRoleType roleType, String message) throws Exception;

    void ChangeOrderRouteEvent(int orderId, RouteChangeType routeChangeType) throws Exception;

    void SendRegistrationData(final String registrationId, final int phoneType, final IRemoteCallback<Boolean> remoteCallback) throws Exception;

    /**
     * Return-value style: checks the licence key and hands back the authentication info directly.
     */
    MobileAuthenticationInfo CheckDriverAndCorrectServer2(String licenseKey) throws Exception;

    void GetDriverFilter(IRemoteCallback<MobileDriverFilter> remoteCallback) throws Exception;

    void SaveDriverFilter(final MobileDriverFilter driverFilter, final IRemoteCallback remoteCallback) throws Exception;

    long Ping(long timeStamp, boolean isWorking) throws Exception;

    void UpdateDriverState() throws Exception;

    void GetDistrictsByIds(int[] districtIds, IRemoteCallback<DistrictM[]> remoteCallback) throws Exception;

    void GetAllDriverOrders(IRemoteCallback<MobileOrderInfo[]> remoteCallback) throws Exception;

    void GetQiwiPhoneForPaymentNew(final IRemoteCallback<QiwiWalletDetailedPaymentInfo> remoteCallback, double amount, String phone) throws Exception;

    String IssueQiwiBill(double amount, String comment) throws Exception;

    void ConfirmOrderInWay(int orderId, final IRemoteCallback remoteCallback) throws Exception;

    void RemoveDriverFromDevice() throws Exception;

    PhotoControlRequestResult RequestPhotoControl() throws Exception;

    void CancelQiwiWalletBill(int orderId, final IRemoteCallback<Boolean> remoteCallback) throws Exception;

    void GetCars(int groupId, String licenceKey, final IRemoteCallback<ShortCarInfo[]> remoteCallback) throws Exception;

    /**
     * One of the two methods without a throws clause, so an implementation can only report failure
     * through the callback or as an unchecked exception.
     */
    void ConfirmExternalOrderNew(String massageId, int orderId, IRemoteCallback<OrderConfirmationResultInfo> remoteCallback);

    void GetAuthenticationData(String phone, String pin, String osName, final IRemoteCallback<MobileAuthenticationData> remoteCallback) throws Exception;

    void GetDriverBadge(final IRemoteCallback<DriverBadge> remoteCallback) throws Exception;

    void SetPhoto(byte[] photoBytes, final IRemoteCallback remoteCallback) throws Exception;

    boolean CallToCustomerUsePbx(String phone) throws Exception;

    /**
     * Sends a raw byte buffer with no typed parameters and no reply.
     */
    void SendOldCommand(byte[] data) throws Exception;

    void TryCompleteOrderWithCard(int orderId, double bonus, IRemoteCallback<Boolean> remoteCallback) throws Exception;

    void GetFineSumRangeForRefusalOfOrder(int orderId, IRemoteCallback remoteCallback) throws Exception;

    void GetMobileDriverSubscriptionsForOrder(IRemoteCallback remoteCallback, int orderId) throws Exception;

    void GetAvailableBonusForOrder(int orderId, IRemoteCallback<Double> remoteCallback) throws Exception;

    /**
     * Unlike TryCompleteOrderWithCard, this takes a ReasonChangeCost and a raw callback.
     */
    void CompleteOrderWithCard(int orderId, double bonus, ReasonChangeCost reason, final IRemoteCallback remoteCallback) throws Exception;

    void SendSms(String phone, String message, IRemoteCallback<Boolean> remoteCallback) throws Exception;

    void GetCarPhotoId(String licenseNumber, IRemoteCallback<Integer> remoteCallback) throws Exception;

    void SendServiceDiagnosticsData(ServiceDiagnosticsItem[] serviceDiagnosticsItems) throws Exception;

    void GetDriverCompanyInfo(IRemoteCallback<MobileDriverRating> remoteCallback) throws Exception;

    /**
     * The second method without a checked exception; failures reach the caller through the
     * callback or as unchecked exceptions.
     */
    void GetTariff2(boolean withCache, IRemoteCallback<MobileTariffInfo> remoteCallback);

    /**
     * Return-value style: the int photo id comes back directly for the given phone number.
     */
    int GetPhotoId(String inputPhoneNumber) throws Exception;

    void TakeBourseOrder(final int orderId, boolean isAccept, final IRemoteCallback remoteCallback) throws Exception;

    void LoadAuctions(int lastAuctionCount, IRemoteCallback<MobileAuction[]> remoteCallback) throws Exception;

    /**
     * auctionIds is a boxed Integer[], while GetDistrictsByIds takes an int[], so callers
     * converting from a list build them differently.
     */
    void LoadBourseOrderOffers(int lastOrderCount, Integer[] auctionIds, IRemoteCallback<OfferOrder[]> remoteCallback) throws Exception;

    /**
     * The offer carries a cost, its AuctionUnit and a free-text comment; the server's
     * AuctionOfferResult comes back through the callback.
     */
    void MakeAuctionOfferNew(int auctionId, double cost, AuctionUnit units, String comment, IRemoteCallback<AuctionOfferResult> remoteCallback) throws Exception;

    void MakeOrderOffer(IRemoteCallback remoteCallback, int offerId, int orderId) throws Exception;

}
