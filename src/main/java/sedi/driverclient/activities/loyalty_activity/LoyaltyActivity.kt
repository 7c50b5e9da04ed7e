/*
 * Shows the driver's loyalty card: it fetches loyalty data as JSON, then downloads the QR code and
 * barcode images that the data points to, and fills the layout with the images and text. onCreate
 * starts a single coroutine on the main thread. That coroutine awaits background IO work in a
 * fixed order and shows a progress dialog for the whole run. A failure offers either a retry,
 * which starts the same flow again, or closing the screen.
 */
package sedi.driverclient.activities.loyalty_activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.io.IOException
import java.net.URLEncoder

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

import ru.dobrimir.driver.R

import sedi.android.async.ProgressDialogHelper
import sedi.android.geo_location.LocationService
import sedi.android.net.transfer_object.DeviceInfo
import sedi.android.net.transfer_object.LoyaltyInfo
import sedi.android.objects.Driver
import sedi.android.utils.MyContextWrapper
import sedi.configuration.Prefs

class LoyaltyActivity : AppCompatActivity() {

    private val layoutRes = R.layout.activity_loyalty

    /**
     * Holds the main-thread coroutine from requestData; each retry replaces it, and onDestroy
     * cancels the current one.
     */
    private var requestJob: Job? = null

    companion object {

        @JvmStatic
        fun getIntent(context: Context): Intent {
            return Intent(context, LoyaltyActivity::class.java)
        }
    }

    // LIFECYCLE:

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        updateToolbarTitle()
        requestData()
    }

    override fun onDestroy() {
        requestJob?.cancel()
        super.onDestroy()
    }

    /**
     * Treats the toolbar Up button as a plain finish and reports it as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var action = super.onOptionsItemSelected(item)
        if (item?.itemId == android.R.id.home) {
            finish()
            action = true
        }
        return action
    }

    private fun updateToolbarTitle() {
        supportActionBar?.let {
            it.setTitle(R.string.loyalty)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }
    }

    private fun requestData() {
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            ProgressDialogHelper.show(this@LoyaltyActivity)
            try {
                val loyalty = requestLoyaltyInfo().await()
                // The image URLs come from the loyalty response, so the images can load only after
                // it arrives, and they load one after the other; any failure skips both setters,
                // leaving the views untouched.
                val ldQRCode = requestImage(loyalty.urlq).await()
                val ldBarcode = requestImage(loyalty.urlb).await()
                setImages(ldQRCode, ldBarcode)
                setStringData(loyalty)
            } catch (e: Exception) {
                // Cancellation from onDestroy also lands in this catch and is swallowed, so no
                // dialog opens on a closing screen.
                if (e !is CancellationException) showErrorDialog(e)
            }
            // Runs after success and after any caught exception, cancellation included, so the
            // progress dialog is always dismissed.
            ProgressDialogHelper.hide()
        }
    }

    /**
     * The dialog text is the exception message, e.g. the HTTP status message from
     * requestLoyaltyInfo.
     */
    private fun showErrorDialog(e: Exception) {
        AlertDialog.Builder(this@LoyaltyActivity)
            .setMessage(e.message)
            .setPositiveButton(R.string.Repeat) { _: DialogInterface, _: Int ->
                requestData()
            }.setNegativeButton(R.string.Close) { _: DialogInterface, _: Int ->
                finish()
            }.create().show()
    }

    private fun setImages(qrcode: Bitmap, barcode: Bitmap) {
        findViewById<ImageView>(ru.SeDi.DriverClient_main.R.id.iv_qrcode).setImageBitmap(qrcode)
        findViewById<ImageView>(ru.SeDi.DriverClient_main.R.id.iv_barcode).setImageBitmap(barcode)
    }

    private fun setStringData(loyaltyInfo: LoyaltyInfo?) {
        loyaltyInfo?.let {
            findViewById<TextView>(ru.SeDi.DriverClient_main.R.id.tv_title).text = it.head
            findViewById<TextView>(ru.SeDi.DriverClient_main.R.id.tv_code).text = it.code
            findViewById<TextView>(ru.SeDi.DriverClient_main.R.id.tv_body).text = it.body
        }
    }

    private fun requestImage(imageUrl: String): Deferred<Bitmap> =
        CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.DEFAULT) {
            // submit().get() blocks until Glide finishes decoding, which is why this runs on the
            // IO dispatcher.
            Glide.with(applicationContext).asBitmap().load(imageUrl).submit().get()
        }

    private fun requestLoyaltyInfo(): Deferred<LoyaltyInfo> =
        CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.DEFAULT) {
            val request = Request.Builder().url(getLoyaltyUrl()).build()
            val client = OkHttpClient()
            val response = client.newCall(request).execute()
            // use closes the response whether parsing succeeds or the status check throws.
            response.use {
                if (response.isSuccessful) {
                    Gson().fromJson(response.body!!.string(), LoyaltyInfo::class.java)
                } else {
                    // A non-2xx status becomes an IOException, which reaches showErrorDialog
                    // through await.
                    throw IOException(response.message)
                }
            }
        }

    /**
     * Device key and phone are URL-encoded because they may contain reserved characters; latitude
     * and longitude are interpolated as raw doubles.
     */
    private fun getLoyaltyUrl(): String {
        val location = LocationService.me().location
        val deviceKey = encode(DeviceInfo(applicationContext).DeviceKey)
        val phone = encode(Driver.me().firstPhone)
        val lat = location.latitude
        val lon = location.longitude
        return "https://loyalty-service.example/?win=$deviceKey&com=api.loyalty.get.data&mob=$phone&lat=$lat&lon=$lon"
    }

    private fun encode(s: String): String = URLEncoder.encode(s, "UTF-8")

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the language stored in preferences, so this screen's
        // resources use that locale.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")))
    }
}
