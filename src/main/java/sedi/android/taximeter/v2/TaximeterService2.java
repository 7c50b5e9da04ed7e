/*
 * Static front end that starts, stops, resets, saves and restores a trip taximeter whose shared
 * state lives in the BackgroundTaximeterWorker companion. Start records the order and sets the
 * state to 1, optionally pushes a driver status, and then receivesTariff fetches the tariff. For
 * automatic starts it retries on failure; it also loads any geozone districts and calls Create,
 * which builds a rent or regular taximeter and a timer and enqueues the background worker. Stop
 * moves the state to 2 and cancels the worker, and Reset clears everything back to state 0. Save
 * and Load persist the taximeter to a file tied to the current order so it can be resumed.
 */
package sedi.android.taximeter.v2;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.joda.time.DateTime;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.IAction;
import sedi.android.async.MyAsyncTask.IOnSuccessListener;
import sedi.android.consts.ClientStatus;
import sedi.android.error_journal.ErrorJournal;
import sedi.android.fabrics.BuildTypes;
import sedi.android.geo_location.LocationService;
import sedi.android.media.MediaHelper;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.save_data_helpers.SaveObjectHelper;
import sedi.android.save_data_helpers.TaximeterData;
import sedi.android.taximeter.MobileSpecialService;
import sedi.android.taximeter.RouteInfo;
import sedi.android.taximeter.TariffCache;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.TaximeterChangesListener;
import sedi.android.taximeter.geo_tools.DistrictHelper;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.services.BackgroundTaximeterWorker;

public class TaximeterService2 {

    /**
     * Tag shared by the enqueue and every cancel call, so cancelling by it removes any earlier
     * taximeter work request.
     */
    private static String KEY_TAG_TAXIMETER_WORKER = "periodic_background_taximeter_driver_work";

    private static OneTimeWorkRequest mPeriodicWorkRequest;

    /**
     * Runs once the tariff has arrived. It does nothing if Reset cleared the run flag in the
     * meantime, so a late tariff response does not start a cancelled taximeter. The taximeter and
     * the timer share one DateTime, so both begin from the same instant.
     */
    private static void Create( TariffWrapper tariff, boolean isRent ){

        if( !BackgroundTaximeterWorker.Companion.isActualTaximeterRun() ) return;

        BackgroundTaximeterWorker.Companion.setTaxilive(Application.isBuildType(BuildTypes.LiveTaxi));

        if( isRent ){
            BackgroundTaximeterWorker.Companion.setSTaximeter(new RentTaximeter(tariff));
        }else {
            BackgroundTaximeterWorker.Companion.setSTaximeter(new Taximeter2(tariff, BackgroundTaximeterWorker.Companion.getSOrderId()));
        }

        DateTime startTime = DateTime.now();

        BackgroundTaximeterWorker.Companion.getSTaximeter().setStartTime(startTime);
        BackgroundTaximeterWorker.Companion.setSTaximeterTimer(new TaximeterTimer(startTime));

        // Analyzer data is cleared here and read later by checkTaximeterProblem when the trip
        // stops.
        BackgroundTaximeterWorker.Companion.getSTaximeterWorkAnalyzer().reset();

        if( LocationService.me()!=null ){
            LocationService.me().resetMonitoringTime();
        }

        startTaximeterWorker();
    }

    /**
     * Ignores a repeated automatic start for the order already set, and any start while the state
     * is already 1. State and order id are set before the tariff is fetched, so callers see the
     * taximeter as started while the tariff request is still pending.
     */
    public synchronized static void Start(boolean isManualTaximeter, int orderId)
    {
        if(!isManualTaximeter && orderId == BackgroundTaximeterWorker.Companion.getSOrderId()) return;
        if( BackgroundTaximeterWorker.Companion.getSTaximeterState()==1 ) return;

        //Start taximeter
        BackgroundTaximeterWorker.Companion.setSRouteInfo(new RouteInfo());
        BackgroundTaximeterWorker.Companion.setSIsManualStart(isManualTaximeter);
        BackgroundTaximeterWorker.Companion.setSOrderId(orderId);
        setTaximeterState(1);

        if(isManualTaximeter) MediaHelper.GetInstance().playHiByeMessage(true);

        MobileOrderInfo order = OrderManager.getInstance().getOrderById(orderId);
        int tariffHash = 0;
        // Without a known order the hash stays 0 and is passed to the tariff cache unchanged.
        if(order != null) tariffHash = order.GetTariffHashCode();

        // Manual starts without an order (id -1 or less) first push a driver status and fetch the
        // tariff only in its callback. The state was just set to 1, so this picks Busy.
        if(IsManualStart() && BackgroundTaximeterWorker.Companion.getSOrderId() <= -1) {

            ClientStatus newStatus = 1 == TaximeterService2.GetTaximeterState() ? ClientStatus.Busy : ClientStatus.Free;
            int tariffHashCode = tariffHash;
            SeDiDriverClient.Instance.SetDriverStatusFromUser(SeDiDriverClient.Instance, newStatus, b-> receivesTariff(tariffHashCode, isManualTaximeter));

        } else {
            receivesTariff(tariffHash, isManualTaximeter);
        }
    }

    /**
     * Sets the run flag that Create checks, then requests the tariff, asynchronously, through a
     * callback.
     */
    private static void receivesTariff( int tariffhashcode, boolean isManual ){

        BackgroundTaximeterWorker.Companion.setActualTaximeterRun(true);

        TariffCache.GetTariff(tariffhashcode,BackgroundTaximeterWorker.Companion.getSIsManualStart(), (error, tariffInfo) -> {
            if( error != null ) {
                // A manual start fails at once: the taximeter is reset and the error is shown.
                if( isManual ){

                    Reset();
                    ToastHelper.showLong(error.getMessage());

                }else {

                    ErrorJournal.getInstance().addException("TaximeterService2.receivesTariff()", error);

                    // Automatic starts retry recursively. The counter starts at 0 and grows before
                    // each retry, and counts 0 through 3 pass this test, so up to four retries run
                    // before the error is shown and everything is reset.
                    if(BackgroundTaximeterWorker.Companion.getSGetTariffAttemptsCount() <= 3) {

                        BackgroundTaximeterWorker.Companion.setSGetTariffAttemptsCount(BackgroundTaximeterWorker.Companion.getSGetTariffAttemptsCount()+1);
                        receivesTariff(tariffhashcode, isManual);

                    }else {

                        ToastHelper.showLong(error.getMessage());
                        Reset();

                    }
                }
                return;
            }

            // Success clears the retry counter, so the next start gets its full number of
            // attempts.
            BackgroundTaximeterWorker.Companion.setSGetTariffAttemptsCount(0);

            TariffWrapper tariff = new TariffWrapper(tariffInfo.Tariff2, tariffInfo.SpecialServices, tariffInfo.Discount);

            boolean isRent =  tariffInfo.Rent;

            if( tariff.getGeozoneIds().length > 0 ){

                // A district lookup failure is only reported. Create still runs, so the taximeter
                // starts without district data.
                ServerProxy.GetInstance().GetDistrictsByIds(tariff.getGeozoneIds(), (districtDataError, districts) -> {

                    if( districts != null ) DistrictHelper.FillDistricts(districts);
                    else ToastHelper.showLong("error GetDistrictsByIds");

                    Create(tariff, isRent);
                });
            }
            else{

                Create(tariff, isRent);
            }
        });
    }

    public static int getOrderId(){

        return BackgroundTaximeterWorker.Companion.getSOrderId();
    }

    public static ClientStatus getCurrentStatus(){
        return BackgroundTaximeterWorker.Companion.getCurrentStatus();
    }

    public static void setCurrentStatus(ClientStatus currentStatus, int orderId){
        BackgroundTaximeterWorker.Companion.setCurrentStatus(currentStatus);
    }

    /**
     * Cancels earlier work with the same tag before enqueuing, so a new start or a restore
     * replaces the background worker rather than adding a second one.
     */
    private static void startTaximeterWorker(){

        mPeriodicWorkRequest = new OneTimeWorkRequest.Builder(BackgroundTaximeterWorker.class).addTag(KEY_TAG_TAXIMETER_WORKER).build();
        WorkManager.getInstance().cancelAllWorkByTag(KEY_TAG_TAXIMETER_WORKER);
        WorkManager.getInstance().enqueue(mPeriodicWorkRequest);
    }

    /**
     * Acts only for a manual start without an order. The status follows the current state: Busy
     * when it is 1 and Free otherwise. The listener may be null.
     */
    private static void SetStatusWhenTaximeterStart(@androidx.annotation.Nullable IOnSuccessListener<Boolean> listener) {
        if (IsManualStart() && BackgroundTaximeterWorker.Companion.getSOrderId() <= -1)
        {
            ClientStatus newStatus = 1 == TaximeterService2.GetTaximeterState() ? ClientStatus.Busy : ClientStatus.Free;
            SeDiDriverClient.Instance.SetDriverStatusFromUser(SeDiDriverClient.Instance, newStatus, listener);
        }
    }

    /**
     * For manual starts it plays the hi/bye message with false before stopping. The callback, if
     * given, then receives null.
     */
    public static void Stop(IAction callback){

        if(BackgroundTaximeterWorker.Companion.getSIsManualStart()) {
            MediaHelper.GetInstance().playHiByeMessage(false);
        }

        Stop();

        if( callback != null ) callback.action(null);
    }

    /**
     * Leaves the taximeter object in place, so GetCost and GetTravelDetails still return the
     * finished trip; only Reset drops it. The final check compares route totals with taximeter
     * totals and logs anomalies.
     */
    private static void Stop() {

        if( BackgroundTaximeterWorker.Companion.getSTaximeter() != null )BackgroundTaximeterWorker.Companion.getSTaximeter().SetRoundDistance();

        setTaximeterState(2);
        setManualWaiting(false);
        invokeOnTaximeterCostChanged();

        SeDiDriverClient.isShowTaximeterResetQuery = false;
        if (BackgroundTaximeterWorker.Companion.getSTaximeterTimer()!=null) BackgroundTaximeterWorker.Companion.getSTaximeterTimer().cancel();

        WorkManager.getInstance().cancelAllWorkByTag(KEY_TAG_TAXIMETER_WORKER);

        BackgroundTaximeterWorker.Companion.setSGetTariffAttemptsCount(0);

        checkTaximeterProblem();
    }

    /**
     * Clears every shared field and cancels the worker. The driver status call runs after the
     * order id becomes -1 but before the state is set to 0. A manual taximeter therefore gets Busy
     * if the state was still 1, and Free otherwise.
     */
    public static void Reset(){

        BackgroundTaximeterWorker.Companion.setActualTaximeterRun(false);
        BackgroundTaximeterWorker.Companion.setSTaximeter(null);
        BackgroundTaximeterWorker.Companion.setSOrderId(-1);
        BackgroundTaximeterWorker.Companion.setSRouteInfo(null);
        BackgroundTaximeterWorker.Companion.setCurrentStatus(null);
        BackgroundTaximeterWorker.Companion.setSGetTariffAttemptsCount(0);

        SetStatusWhenTaximeterStart(null);

        setTaximeterState(0);
        invokeOnTaximeterCostChanged();
        setWaitingEventWorking(false);
        SeDiDriverClient.isShowTaximeterResetQuery = false;

        WorkManager.getInstance().cancelAllWorkByTag(KEY_TAG_TAXIMETER_WORKER);
    }

    public static void addListener(TaximeterChangesListener listener){

        // Duplicate registrations are ignored, so each listener is notified once per change.
        if(!BackgroundTaximeterWorker.Companion.getSTaximeterChangesListeners().contains(listener)){
            BackgroundTaximeterWorker.Companion.getSTaximeterChangesListeners().add(listener);
        }
    }

    public static boolean IsWorked()
    {
        return BackgroundTaximeterWorker.Companion.getSTaximeter() != null;
    }

    /**
     * True only while a taximeter exists and the state is 1, which excludes a stopped trip in
     * state 2.
     */
    public static boolean isWorkingNow(){

        return IsWorked() && BackgroundTaximeterWorker.Companion.getSTaximeterState()== 1;
    }

    public static double GetCost(){

        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return 0;

        return BackgroundTaximeterWorker.Companion.getSTaximeter().GetRoundedTotalCost();
    }

    public static String GetTravelDetails(android.content.Context context){
        String result = "";
        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return result;

        // Appends each detail with a newline and trims the trailing one. Without a taximeter the
        // result is an empty string.
        for(String details: BackgroundTaximeterWorker.Companion.getSTaximeter().GetTravelDetails(context, BackgroundTaximeterWorker.Companion.getSRouteInfo()))
            result += details + "\n";
        return result.trim();
    }

    /**
     * Deletes the save file when there is no taximeter, or when there is no current order and the
     * state is not 1, so Load then finds nothing. Otherwise it stores districts, route, order id,
     * timer time in milliseconds, last status, waiting flag and the taximeter's serialized data.
     * Failures are logged and shown, not thrown.
     */
    public static synchronized void Save() {
        try {
            int orderId = OrderManager.getInstance().getCurrentOrderId();

            if (BackgroundTaximeterWorker.Companion.getSTaximeter() == null || (orderId == -1 && BackgroundTaximeterWorker.Companion.getSTaximeterState() != 1)) {
                LogUtil.log(1, "Delete file!");
                SaveObjectHelper.Delete(BackgroundTaximeterWorker.Companion.getFileName());
                return;
            }

            TaximeterData data = new TaximeterData();
            data.Districts = DistrictHelper.GetAllDistricts();

            data.RouteInfos = BackgroundTaximeterWorker.Companion.getSRouteInfo();
            data.OrderId = orderId;

            data.TimerTime = BackgroundTaximeterWorker.Companion.getSTaximeterTimer().getTime().getMillis();
            data.LastStatus = BackgroundTaximeterWorker.Companion.getCurrentStatus();
            data.WaitingEventWorking = isWaitingEventWorking();

            data.TeximeterData = BackgroundTaximeterWorker.Companion.getSTaximeter().getSerialize();

            SaveObjectHelper.SyncSave(data, BackgroundTaximeterWorker.Companion.getFileName());

        } catch (Exception ex) {
            ErrorJournal.getInstance().addException("TaximeterService2.Save()", ex);
            ToastHelper.showError(110, ex);
        }
    }

   /**
    * Restores a saved taximeter only when the saved order id equals the current order, so data
    * from another trip is ignored. The state is forced to 1, the taximeter is rebuilt from its
    * bytes as a rent or regular one, and the worker is enqueued again. Errors are logged and
    * swallowed.
    */
   @SuppressWarnings({"ConstantConditions"})
   public static void Load() {
        try {
            Object obj = SaveObjectHelper.Load(BackgroundTaximeterWorker.Companion.getFileName(),TaximeterData.class);
            if (obj == null) {
                LogUtil.log(2, "Taximeter data is NULL");
                return;
            }

            boolean isRightOrder = OrderManager.getInstance().getCurrentOrderId() == ((TaximeterData) obj).OrderId;
            if (!isRightOrder) {
                return;
            }

            setTaximeterState(1);
            setWaitingEventWorking(((TaximeterData) obj).WaitingEventWorking);

            if(((TaximeterData) obj).Districts != null) DistrictHelper.FillDistricts(((TaximeterData) obj).Districts);

            boolean isRentTaximeter = ((TaximeterData) obj).Rent;

            BackgroundTaximeterWorker.Companion.setSTaximeter(isRentTaximeter ? new RentTaximeter(((TaximeterData) obj).TeximeterData) : new Taximeter2(((TaximeterData) obj).TeximeterData));

            BackgroundTaximeterWorker.Companion.setSTaximeterTimer(new TaximeterTimer(new DateTime(((TaximeterData) obj).TimerTime)));
            BackgroundTaximeterWorker.Companion.setCurrentStatus(((TaximeterData) obj).LastStatus);
            BackgroundTaximeterWorker.Companion.setSRouteInfo(((TaximeterData) obj).RouteInfos);

            // If the rebuilt taximeter lacks a valid last point, it takes the route's last point,
            // so tracking continues from where the route ended.
            if(BackgroundTaximeterWorker.Companion.getSRouteInfo() != null && !BackgroundTaximeterWorker.Companion.getSTaximeter().isValidLastPoint()) {
                BackgroundTaximeterWorker.Companion.getSTaximeter().setLastPoint(BackgroundTaximeterWorker.Companion.getSRouteInfo().getLastPoint());
            }

            startTaximeterWorker();

           SeDiDriverClient.Instance.updateDriverState();
        } catch (Exception ex) {
            LogUtil.log(2, ex.getMessage());
            ErrorJournal.getInstance().addException("TaximeterService2.Load()", ex);
        }
    }

    public static boolean IsManualStart()
    {
        return BackgroundTaximeterWorker.Companion.getSIsManualStart();
    }


    public static int GetTaximeterState() {

        return BackgroundTaximeterWorker.Companion.getSTaximeterState();
    }

    private static void setTaximeterState(int taximeterState) {

        BackgroundTaximeterWorker.Companion.setSTaximeterState(taximeterState);
    }

    /**
     * These return totals from the shared RouteInfo, while getTaximeterTotalDistance and
     * getTaximeterTotalMinutes return the taximeter's own counts; checkTaximeterProblem compares
     * the two.
     */
    public static Double getTotalMinutes(){
        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return 0.0;
        return BackgroundTaximeterWorker.Companion.getSRouteInfo().getElapsedMinutes();
    }

    public static Double getTotalDistance(){
        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return 0.0;
        return BackgroundTaximeterWorker.Companion.getSRouteInfo().getElapsedDistance();
    }

    public static Double getTaximeterTotalDistance(){

        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return 0.0;

        return BackgroundTaximeterWorker.Companion.getSTaximeter().GetTotalDistance();
    }

    public static Double getTaximeterTotalMinutes(){

        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return 0.0;

        return BackgroundTaximeterWorker.Companion.getSTaximeter().GetTotalMinutes();
    }

    /**
     * Turning waiting off also resets the worker's wait point.
     */
    public static void setManualWaiting(boolean isWaiting){

        BackgroundTaximeterWorker.Companion.setSIsManualWait(isWaiting);

        if(!isWaiting) BackgroundTaximeterWorker.Companion.resetWaitPoint();
    }

    public static boolean getIsManualWaiting(){

        return BackgroundTaximeterWorker.Companion.getSIsManualWait();
    }

    public static void setForcedStartTaximeter(boolean isForced){

        BackgroundTaximeterWorker.Companion.setSForcedTaximeter(isForced);
    }

    public static boolean isForcedTaximeter(){

        return BackgroundTaximeterWorker.Companion.getSForcedTaximeter();
    }

    public  static boolean isWaitingEventWorking()
    {
        return BackgroundTaximeterWorker.Companion.getSWaitingEventWorking();
    }

    public  static void setWaitingEventWorking(boolean isWorking)
    {
        BackgroundTaximeterWorker.Companion.setSWaitingEventWorking(isWorking);
    }

    public  static org.joda.time.DateTime getStartTime(){

        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return null;
        return BackgroundTaximeterWorker.Companion.getSTaximeter().getStartTime();
    }

    public static void addAdvancePayment(double cost){
        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return;
        BackgroundTaximeterWorker.Companion.getSTaximeter().AddAdvancePayment(cost);
    }

    /**
     * Amount still due after advances: a last sum of 500 with advances totalling 200 gives 300.
     */
    public static double getDifferenceLastSum(double lastSum) {
        return lastSum - getAdvancePaymentSum();
    }

    public static double getAdvancePaymentSum(){
        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null)
            return 0;

        return BackgroundTaximeterWorker.Companion.getSTaximeter().GetAdvancePayments().Sum(Double::doubleValue);
    }

    public static void removeListener(TaximeterChangesListener listener){
        if(!BackgroundTaximeterWorker.Companion.getSTaximeterChangesListeners().contains(listener))
            return;
        BackgroundTaximeterWorker.Companion.getSTaximeterChangesListeners().remove(listener);
    }

    public static QueryList<MobileSpecialService> getSpecialServices(){
        // Returns null both without a taximeter and in state 0, so callers must check for null.
        if(BackgroundTaximeterWorker.Companion.getSTaximeter() == null || BackgroundTaximeterWorker.Companion.getSTaximeterState() == 0)
            return null;
        return BackgroundTaximeterWorker.Companion.getSTaximeter().getTariffWrapper().getSpecialServices();
    }

    /**
     * Replaces the tariff's special-service list in place with only the checked entries. This
     * happens only while the taximeter is running for the same order.
     */
    public static void setSpecialServices(int orderId, MobileSpecialService[] specialService){

        if(!isWorkingNow() || specialService == null || getOrderId() != orderId) return;
        QueryList<MobileSpecialService> services = getSpecialServices();

        if(services == null) return;
        services.clear();
        for (MobileSpecialService newService: specialService)
        {
            if(newService.Checked)
                services.add(newService);
        }

        invokeOnTaximeterCostChanged();
    }

    public static void invokeOnTaximeterCostChanged() {
        // Listeners always run on the main thread, so this can be called from worker threads.
        AsyncAction.runInMainThread(() ->
        {
            for(TaximeterChangesListener listener: BackgroundTaximeterWorker.Companion.getSTaximeterChangesListeners())
                listener.OnTaximeterCostChanged();
        });
    }

    /**
     * Logs one of two anomalies: both route totals are zero or less, or the route shows time and
     * distance while the taximeter counted neither. The analyzer text is appended to the message.
     */
    private static void checkTaximeterProblem() {

        if( !IsWorked() ) return;

        Double generalTotalMinutes = getTotalMinutes();
        Double generalTotalDistance = getTotalDistance();

        Double taximeterTotalDistance = TaximeterService2.getTaximeterTotalDistance();
        Double taximeterTotalMinutes = TaximeterService2.getTaximeterTotalMinutes();

        String logText = BackgroundTaximeterWorker.Companion.getSTaximeterWorkAnalyzer().getAnalyzeInfo();

        if (generalTotalMinutes <= 0 && generalTotalDistance <= 0) {
            ErrorJournal.getInstance().addException("TaximeterService2.checkTaximeterProblem()", new Exception("The general time and distance of a trip is equal to zero.\n" + logText));
        } else if (generalTotalMinutes > 0 && taximeterTotalMinutes <= 0 && generalTotalDistance > 0 && taximeterTotalDistance <= 0) {
            ErrorJournal.getInstance().addException("TaximeterService2.checkTaximeterProblem()", new Exception("The time and distance of a trip is equal to zero, when general values not zero.\n" + logText));
        }
    }
}
