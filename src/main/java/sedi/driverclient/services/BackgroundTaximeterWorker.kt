/*
 * Runs a WorkManager job that ticks once a second while the shared state flag is 1. Each tick
 * takes the latest GPS fix and feeds it into the shared taximeter and route, watches for movement
 * while the driver waits for a customer, saves the taximeter data and notifies cost listeners. All
 * working state lives in companion-object fields set from outside the worker, so every worker
 * instance reads the same values. The job returns success once the flag leaves 1, or asks for a
 * retry when WorkManager stops it.
 */
package sedi.driverclient.services

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import org.joda.time.DateTime

import sedi.android.Application
import sedi.android.consts.ClientStatus
import sedi.android.error_journal.ErrorJournal
import sedi.android.gps.MobileLocation
import sedi.android.net.transfer_object.LatLong
import sedi.android.orders.OrderManager
import sedi.android.otto.Events.MoveInWaiting
import sedi.android.otto.SediBus
import sedi.android.taximeter.RouteInfo
import sedi.android.taximeter.TariffWrapper
import sedi.android.taximeter.TaximeterChangesListener
import sedi.android.taximeter.enums.TrackDriverStatus
import sedi.android.taximeter.v2.ITaximeter
import sedi.android.taximeter.v2.TaximeterService2
import sedi.android.taximeter.v2.TaximeterTimer
import sedi.android.taximeter.v2.TaximeterWorkAnalyzer
import sedi.android.ui.ToastHelper
import sedi.android.utils.GeoTools
import sedi.android.utils.LogUtil
import sedi.android.utils.Units
import sedi.android.utils.linq.QueryList
import sedi.driverclient.SeDiDriverClient

class BackgroundTaximeterWorker(val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    private lateinit var nameForDebug: String

    companion object {
        // The worker keeps ticking while the state is 1
        @Volatile
        var sTaximeterState: Int = 0
        var sTaximeter: ITaximeter? = null
        var sTaximeterTimer: TaximeterTimer? = null
        var sOrderId = 0
        var sWaitingEventWorking = false
        var slastLocation: MobileLocation? = null
        var sWaitPoint: LatLong? = null
        var sWaitPointNextTime: Long = 0
        var moveInWayPointCount = 0
        var currentStatus: ClientStatus? = null
        var sIsManualStart: Boolean = false
        var sIsManualWait: Boolean = false
        var sForcedTaximeter = false
        var isTaxilive = false
        var isActualTaximeterRun = false
        val sTaximeterWorkAnalyzer = TaximeterWorkAnalyzer()

        var sRouteInfo: RouteInfo? = null
        var sGetTariffAttemptsCount: Int = 0
        var sWasStoped: Boolean = false
        var sLastTimeLoggingInfo = 0L

        var FileName = "TaximeterData2.bf"
            private set
        val sTaximeterChangesListeners = QueryList<TaximeterChangesListener>()

        /**
         * Clears the anchor, the far-reading counter and the cooldown, so the next waiting tick
         * anchors again at the current fix.
         */
        fun resetWaitPoint() {
            sWaitPoint = null
            moveInWayPointCount = 0
            sWaitPointNextTime = 0
        }
    }

    private var tariffWrapper: TariffWrapper? = null
    private var rent = false;

    override fun doWork(): Result {
        sWasStoped = false
        LogUtil.log(3, "BackgroundTaximeterWorker was doWork")
        return startCalculation()
    }

    private fun startCalculation(): Result {
        nameForDebug = "BackgroundTaximeterWorker ID:${this.id}"

        val thread = Thread.currentThread()
        thread.name = nameForDebug

        // The flag is read before each one-second sleep, and it is volatile, so a change made on
        // another thread ends the loop after the current tick.
        while (sTaximeterState == 1) {

            if (this.isStopped) {
                sWasStoped = true
                // A retry result lets WorkManager schedule the work again; sWasStoped records that
                // the loop was cut off rather than finished.
                return Result.retry()
            }

            // Exceptions from the sleep, the tick or the save are logged and the loop goes on, so
            // one failed tick does not end the job.
            try {
                Thread.sleep(1_000)
                timerTick()
                TaximeterService2.Save()
            } catch (e: Exception) {
                if (e.message != null)
                    LogUtil.log(2, e.message)
            }
        }

        return Result.success()
    }

    fun timerTick() {
        try {

            // The field is copied into a local once, so a new fix written during the tick cannot
            // change the point halfway through.
            val lastPoint = slastLocation

            if (SeDiDriverClient.Instance != null)
                SeDiDriverClient.Instance.updateGpsIcon()

            if (lastPoint == null) {
                sTaximeterWorkAnalyzer.tickNullCounter()
                return
            }

            if (!lastPoint.isValidLocation) {
                sTaximeterWorkAnalyzer.tickNonGpsPointCounter()
                return
            }
            val orderMgr = OrderManager.getInstance()
            // The tick is skipped when the current order differs from the order the taximeter is
            // running for.
            if (orderMgr.currentOrderId != sOrderId) {
                return
            }
            val status = orderMgr.currentStatus
            // Status mapping: InWay or NearCustomer becomes InWay, DriverWaitCustomer or a manual
            // wait becomes NearCustomer, and anything else stays Work. A manual wait overrides
            // even InWay.
            var statusInTaximeter = TrackDriverStatus.Work

            if (status == ClientStatus.InWay || status == ClientStatus.NearCustomer)
                statusInTaximeter = TrackDriverStatus.InWay

            if (status == ClientStatus.DriverWaitCustomer || sIsManualWait) {
                statusInTaximeter = TrackDriverStatus.NearCustomer

                // In Taxilive mode without a manual wait, only the last point time is advanced. No
                // point is added, and wait tracking is skipped.
                if (isTaxilive && !sIsManualWait) {
                    sTaximeter!!.UpdateLastPointTime(sTaximeterTimer!!.time)
                    return

                } else {

                    // The first valid fix after waiting begins becomes the anchor for movement
                    // checks.
                    if (sWaitPoint == null) {
                        val lastLatLong = lastPoint.latLong
                        if (lastLatLong.isValid) {
                            resetWaitPoint()
                            sWaitPoint = lastLatLong
                        }
                    }

                    if (sWaitPoint != null) {
                        checkMoveInWaiting(lastPoint)
                    }
                }
            } else {
                // Leaving the waiting status clears the anchor, so the next wait starts fresh.
                if (sWaitPoint != null)
                    resetWaitPoint()
            }

            LogUtil.log(1, "BackgroundTaximeterWorder Name ${nameForDebug} -> is working")

            // The point is stamped with the GPS fix time, not the device clock.
            val calendar = DateTime(lastPoint.location.time)
            if (sTaximeter != null) {
                sTaximeter!!.AddPoint(calendar, lastPoint, statusInTaximeter, sTaximeterWorkAnalyzer)
            }
            // The route collects points only in Work status, not while in way or waiting.
            if (statusInTaximeter == TrackDriverStatus.Work && sRouteInfo != null) {
                sRouteInfo!!.addPoint(calendar, lastPoint.latLong)
            }

            // A state summary is logged at most once every 20 seconds.
            if (System.currentTimeMillis() - sLastTimeLoggingInfo >= 20000) {
                sLastTimeLoggingInfo = System.currentTimeMillis()

                try {
                    LogUtil.log(1, "Taximeter state: ${sTaximeterState} \n" +
                            "TimeInWay " + TaximeterService2.getTotalMinutes() + " \n " +
                            "Details " + TaximeterService2.GetTravelDetails(Application.getContext()) + "\n" +
                            "LastPoint: ${lastPoint.shortInfo()}")
                } catch (e: Exception) {
                    LogUtil.log(e)
                }
            }
        } catch (ex: Exception) {
            ErrorJournal.getInstance().addException("BackgroundTaximeterWorder.TimerTick()", ex)
            ToastHelper.showError(111, ex)
        } finally {
            // Runs on every tick, including the early returns for a missing fix, an invalid fix or
            // a different order.
            invokeOnTaximeterCostChanged()
        }
    }

    private fun invokeOnTaximeterCostChanged() {

        TaximeterService2.invokeOnTaximeterCostChanged()
    }

    /**
     * Each reading at least 100 m from the anchor raises the counter, and nearer readings never
     * lower it. With far readings on four ticks, the counter goes 0, 1, 2, 3. The fourth reading
     * finds 3, posts MoveInWaiting with the speed and distance, and starts a 120,000 ms cooldown
     * during which checks return at once.
     */
    private fun checkMoveInWaiting(point: MobileLocation) {
        if (System.currentTimeMillis() < sWaitPointNextTime)
            return

        val dist = GeoTools.calculateDistance(sWaitPoint, point.latLong, Units.Meters)
        if (dist >= 100) {
            if (moveInWayPointCount >= 3) {
                sWaitPointNextTime = System.currentTimeMillis() + (2 * 60) * 1000
                val mesIn = MoveInWaiting(point.speed.toInt(), dist.toInt())
                SediBus.getInstance().post(mesIn)
            }
            moveInWayPointCount++
        }
    }

    /**
     * Only records the stop; the loop itself notices it through isStopped on its next pass.
     */
    override fun onStopped() {
        super.onStopped()
        sWasStoped = true
        LogUtil.log(3, "BackgroundTaximeterWorker was stoped")
    }

}
