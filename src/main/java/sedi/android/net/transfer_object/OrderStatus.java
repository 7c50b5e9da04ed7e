package sedi.android.net.transfer_object;

/**
 * Code compares constants by identity and name, so renaming one changes what name() and valueOf
 * produce. isMakeActive treats only WaitExecute, InWay, NearCustomer, DriverWaitCustomer and
 * Execute as active, so a new in-progress state is not active until it is added there.
 */
public enum OrderStatus {
    New, // Новый. Отображаем в OrderAwaitViewFragment
    Search, // На поиске. Отображаем в OrderAwaitViewFragment
    WaitExecute, // Ждет исполнителя (Назначен, но водитель еще не нажал "В пути")
    WaitTaxi, // Ждет поданного такси
    InWay, // В пути
    NearCustomer, // Машина подана
    Execute, // В исполнении (с посадки пассажира)
    DoneOk, // Выполнение завершено. Отображаем в MainActivity
    DoneFail, // Отменен с водителя, Выполнение завершено с ошибкой
    TryCancel, // Водитель попытался отменить, запрос ушел
    Cancelled, // Отменен
    DoneNoDriver, // Выполнение завершено с потерей исполнителя ?
    DoneNoClient, // Пассажир не вышел
    Unknown, // Неизвестный заказ
    NeedsDispatcherIntervention, // Требуется вмешательство диспетчера
    InEditMode, // В режиме редактирования
    SearchInOtherGroups, // Ищем в других группах
    ExecutorNotFound, // Не нашли исполнителя для заказа
    SearchOnExchange, // Опубликованный заказ на бирже
    Auction, // Опубликованный заказ на бирже было установление цены
    SearchOnRBTaxiExchange, // Опубликованный заказ на бирже RBTaxi
    ExecutorNotFoundOnRbt, // Не найден исполнитель на бирже
    DriverWaitCustomer, // Водитель ждёт пассажира
    WaitComplete, // Ожидание завершения заказа водителем
    WaitConfirmInWayFromDriver, // Ожидание подтверждения "В пути" от водителя
    CustomerNotifiedAboutDriverWait, // Пассажир уведомлён об ожидании водителя
    FromExternalSystemIsRefused, //Внешняя система отклонила заказ
    CompletedInExternalSystem, // Выполнен во внешней системе
    WaitRegistrationConfirmation, // Ожидание подтверждения регистрации
    RingOut, // Дозвон во внешнюю систему
    FailureWhenCalling, // Недозвон во внешнюю систему
    OrderVerifiedAndReadyToPay, // Заказ согласован, автомобиль поставлен на ответственное хранение, водитель может с пассажиром попрощаться и получить за проезд расчёт
    OrderHasBeenPaid, // Заказ оплачен и расчет завершён, автомобиль снят с ответственного хранения
    ;
}
