/*
 * Lists the names of remote commands exchanged between the driver client and the server, with
 * versioned variants such as UpdateGpsData, UpdateGpsData2 and UpdateGpsData3 side by side. Many
 * constants share a name with an IServerProxy method, while RemoteCommandReceiver matches incoming
 * commands to methods by name string, not through this enum.
 */
package sedi.android.net.remote_command;

public enum RemoteCommands {
    /**
     * If these constants are sent by name or by ordinal, renaming one changes its name(), and
     * inserting or reordering shifts the ordinal() of every later constant.
     */
    Login,

    GetCars,

    Autorization,

    CheckSession,

    ConfirmOrder,

    RefuseOrder,

    SendStatus,

    UpdateDriverState,

    SetDriverState,

    SetOrderStatus,

    CancelAlarm,

    UpdateGpsData,

    GetAllDriverOrders,

    OfferSendMessageToCustomer,

    SendMessageToCustomer,

    MessageDeliveredToClient,

    AddBourseOrder,

    AddAuction,

    TakeBourseOrder,

    MakeAuctionOfferNew,

    LoadBourseOrderOffers,

    LoadAuctions,

    SendDriverFilter,

    HideOrderFromList,

    IssueQiwiBill,

    IssueQiwiBillResult,

    GetTaximeterTariff,

    SendServiceDiagnosticsData,

    Ping,

    SendDeliveryReport,

    CompleteOrderNew,

    GetAvailableBonusForOrder,

    SendOldCommand,

    RemoveDriverFromDevice,

    ConfirmExternalOrderNew,

    SendMessage,

    SendMessageStatus,

    GetDistrictsByIds,

    ConfirmOrderInWay,

    SendReadReceiveOrder,

    GetDriverFilter,

    SaveDriverFilter,

    Authentication,

    AddMobileDriverSubscriptionForOrder,

    ChangeMobileDriverSubscriptionForOrder,

    DeleteMobileDriverSubscriptionForOrder,

    GetMobileDriverSubscriptionsForOrder,

    GetRouteInfo,

    NotifyDriverOfOrderAssignedCanceled,

    SearchRecipientMessage,

    MakeOrderOffer,

    SendMessageForRoule,

    GetCountDriverSubscriptionsForOrder,

    TryCompleteOrderWithCard,

    CompleteOrderWithCard,

    GetFineSumRangeForRefusalOfOrder,

    GetBalanceHistories,

    GetDriverBadge,

    SetPhoto,

    RefuseDriverOrder,

    RefuseOrderOffer,

    SaveEventDurationCallDriverToCustomer,

    SendRegistrationData,

    GetAuthenticationData,

    GetBalanceHistories2,

    UpdateGpsData2,

    RegisterNewOrder,

    GetQiwiAccount,

    GetQiwiPhoneForPayment,

    GetTariff2,

    GetCarPhotoId,

    RequestPhotoControl,

    SendExecuteCommandTime,

    CheckDriverAndCorrectServer2,

    ChangeOrderRouteEvent,

    CancelQiwiWalletBill,

    GetQiwiPhoneForPaymentNew,

    GetPhotoId,

    CallToCustomerUsePbx,

    /**
     * IServerProxy declares only UpdateGpsData2, so this variant has no matching method there.
     */
    UpdateGpsData3,

    GetGroupApiKey,

    GetOrderData,

    GetMessagesByCount,

    GetDriverInfo,

    CheckSession2,

    RemoveMessage,

    Exit,

    GetDriverInfo2,

    SetSelectedSpecialServices,

    ChangeLocationProviderState,

    SaveError,

    SetActiveOrderId,

    ChangeOptimalTariffSettings,

    GetDriverCompanyInfo,

    WriteGpsTrackToFile,

    SendTaximeterState,

    /**
     * Last constant; new entries added after it keep every existing ordinal unchanged.
     */
    SendGpsTrackToServer,

}
