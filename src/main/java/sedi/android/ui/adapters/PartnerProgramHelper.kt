/*
 * Runs an in-app partner invitation panel: it binds the panel's views, fetches a group API key and
 * sends invitations to phone numbers. Showing the panel binds views and listeners on the UI
 * thread, makes the panel visible and then requests the key asynchronously; that key later goes
 * into the invite request. Sending checks the number, asks the HTTP server for a hash and then for
 * the invitation text, and passes the text to a message-sending screen. Numbers can also come from
 * the contact picker, whose result is read back and normalized into the number field. One shared
 * instance is reached through the companion.
 */
package sedi.android.ui.adapters

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.ContactsContract
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import java.util.Locale

import ru.dobrimir.driver.R

import sedi.android.async.IFunc
import sedi.android.async.MyAsyncTask.AsyncJob
import sedi.android.async.MyAsyncTask.IOnFailureListener
import sedi.android.async.MyAsyncTask.IOnSuccessListener
import sedi.android.http_server_client.HttpServerManager
import sedi.android.net.remote_command.IRemoteCallback
import sedi.android.net.remote_command.ServerProxy
import sedi.android.objects.Driver
import sedi.android.orders.OrderManager
import sedi.android.ui.AlertMessage
import sedi.android.utils.AppPermissionHelper
import sedi.android.utils.CountryCodes
import sedi.android.utils.LogUtil
import sedi.android.utils.Utils
import sedi.android.utils.Validator
import sedi.driverclient.SeDiDriverClient

class PartnerProgramHelper {
    /**
     * Text shown in the info view; when it is empty the panel is hidden during initialisation.
     */
    var mPartnerProgramText: String = ""
    private var tvPartnerInfo: TextView? = null
    /**
     * The lateinit views are bound only inside initPartnerProgramView, so the listeners and
     * updateContactData need it to have run first, or access throws.
     */
    private lateinit var etNumber: EditText
    private lateinit var btnSend: Button
    private lateinit var  ivAddContact : ImageView
    private var llPartnerView: LinearLayout? = null
    /**
     * Set to false when the key request fails; it is read only the next time the view is
     * initialised.
     */
    var programAvailable: Boolean = true
    /**
     * Filled by the group key callback and read by getPartnerUrl.
     */
    private lateinit var mApiKey: String

    fun updateGroupApiKey(context: Context) {
        // An order's group takes precedence over the driver's when its id is positive; zero or
        // negative keeps the driver's group.
        var groupId = Driver.me().groupId
        val order = OrderManager.getInstance().currentOrder

        if (order != null && order.groupId > 0) {
            groupId = order.groupId
        }

        ServerProxy.GetInstance().GetGroupApiKey(groupId, object : IRemoteCallback<String> {
            override fun Callback(e: Exception?, result: String) {
                if (e != null) {
                    AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.invitation_impossible_message) + " " + e.message)
                            .setPositiveButton(R.string.Ok, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                            .create().show()
                    programAvailable = false // запретить дальнейшую работу с партнерской программой
                    // On failure mApiKey keeps whatever value it had before, possibly none.
                    return
                }

                mApiKey = result
            }
        })
    }

    fun showPartnerProgramView(rootView: SeDiDriverClient, context: Context) {
        // Views are bound before the visibility change, and the key request starts after both.
        initPartnerProgramView(rootView, context)
        SeDiDriverClient.Instance.runOnUiThread { llPartnerView?.visibility = View.VISIBLE }
        updateGroupApiKey(context)
    }

    private fun initPartnerProgramView(rootView: SeDiDriverClient, context: Context) {
        SeDiDriverClient.Instance.runOnUiThread {
            etNumber = rootView.findViewById(R.id.tv_number)
            // Links in the info text become clickable only with LinkMovementMethod.
            tvPartnerInfo = rootView.findViewById(R.id.tv_partner_program_2) as TextView?
            tvPartnerInfo?.movementMethod = LinkMovementMethod.getInstance()

            ivAddContact = rootView.findViewById(R.id.iv_add_contact)
            btnSend = rootView.findViewById(R.id.btn_send)

            llPartnerView = rootView.findViewById(R.id.ll_partner_view)

            tvPartnerInfo?.text = mPartnerProgramText

            initListeners(context)
        }

        // This check runs on the calling thread, not inside the posted block above.
        if (!programAvailable || mPartnerProgramText.isEmpty())
            hidePartnerProgramView()
    }

    private fun initListeners(context: Context) {
        btnSend.setOnClickListener {
            // Only spaces are stripped, and the field is cleared right after the call whether or
            // not the number was accepted.
            onSendButtonClick(context, "CUSTOMER", "", etNumber.text.toString().replace(" ", ""))
            etNumber.setText("")
        }

        ivAddContact.setOnClickListener {
            // проверить разрешения
            if (AppPermissionHelper.checkPhonePermission())
                // When checkPhonePermission returns true, the three permissions are requested and
                // the picker is not opened on this click.
                AppPermissionHelper.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS))
            else
                readContacts()
        }
    }

    fun onSendButtonClick(context: Context, type: String, name: String, phone: String) {
        // Requires a leading plus and 9 to 15 digits: +79123456789 passes, while 89123456789 or a
        // number with dashes fails.
        if (!Validator.valid("^[+][0-9]{9,15}$", phone)) {
            Toast.makeText(context, context.getResources().getString(R.string.IncorrerctPhoneNumber), Toast.LENGTH_LONG).show()
            return
        }

        AsyncJob.Builder<String>()
                .withProgress(context, R.string.generate_invite)
                .doWork(object : IFunc<String> {
                    @Throws(Exception::class)
                    override fun Func(): String {
                        var hash: String

                        try {
                            // Any error here is logged and turned into an empty hash, including
                            // reading an unset mApiKey before the key callback has run.
                            hash = HttpServerManager.GetInstance().getHash(getPartnerUrl(phone, name, type))
                        } catch (e: Exception) {
                            LogUtil.log(2, e.message)
                            LogUtil.log(e)
                            hash = ""
                        }

                        if (TextUtils.isEmpty(hash))
                            // Throwing with a user-facing string lets the onFailure handler
                            // display it as t.message.
                            throw NoSuchFieldException(context.getString(R.string.invitation_isnt_kept_message))

                        // получить текст приглашения
                        return HttpServerManager.GetInstance().getInvitationText(hash)
                    }
                })
                .onSuccess(object : IOnSuccessListener<String> {
                    override fun onSuccess(result: String) {
                        // trim with it <= ' ' drops leading and trailing whitespace and control
                        // characters.
                        Utils.showSendMessage(context, phone, result.trim { it <= ' ' })
                    }
                })
                .onFailure(object : IOnFailureListener {
                    override fun onFailure(t: Throwable) {
                        AlertMessage.show(context, t.message)
                    }
                })
                .buildAndExecute()
    }

    /**
     * Builds the query string by plain concatenation, without encoding; name is empty when called
     * from the send button, and promocode carries the driver's account id.
     */
    private fun getPartnerUrl(phone: String, name: String?, type: String): String {
        val accountId = Driver.me().accountId
        var url = ""
        url += "cmd=invite"
        url += "&username=$name"
        url += "&promocode=$accountId"
        url += "&userphone=$phone"
        url += "&usertype=$type"
        url += "&apikey=$mApiKey"

        return url
    }

    private fun readContacts() {
        val contactPickerIntent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        // The picked contact comes back as an Intent whose data URI updateContactData reads.
        SeDiDriverClient.Instance.startActivityForResult(contactPickerIntent, 0)
    }

    fun hidePartnerProgramView() {
        SeDiDriverClient.Instance.runOnUiThread(Runnable { llPartnerView?.visibility = View.GONE })
    }

    fun updateContactData(data: Intent, context: Context) {
        // обновление данных
        if (data.data == null) {
            // A missing data URI means no contact came back, so nothing is queried.
            AlertMessage.show(context, context.getString(R.string.contact_info_not_retrieved_message))
            return
        }

        val contacts = arrayOf(ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
        val contentResolver = context.contentResolver
        val contact = contentResolver.query(data.data!!, contacts, null, null, null)
        if (contact != null && contact.count > 0) {
            contact.moveToFirst()
            val id = contact.getInt(0)
            contact.getString(1)
            // DATA2 holds the phone type, so only mobile numbers of the chosen contact match, for
            // example CONTACT_ID = 42 AND DATA2 = 2.
            val selection = String.format(Locale.getDefault(),
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = %1\$d AND " + ContactsContract.CommonDataKinds.Phone.DATA2 + " = %2\$d",
                    id,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
            val phone = context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    arrayOf(
                            ContactsContract.CommonDataKinds.Phone.DATA),
                    selection, null, null)
            if (phone != null && phone.count > 0) {
                // Only the first mobile number is used; if there is none, the field keeps its
                // current text.
                phone.moveToFirst()
                var number: String? = phone.getString(0)
                if (!TextUtils.isEmpty(number)) {
                    number = PartnerProgramHelper.correctPhoneNumber(number!!, context)
                }
                // Spaces may remain here; the send click strips them before validation.
                etNumber.setText(number)
            }
            // Each cursor is closed whether or not it held rows.
            phone?.close()
        }
        contact?.close()
    }

    fun setPartnerProgramText(messageForPartnerProgram: String) {
        mPartnerProgramText = messageForPartnerProgram
    }

    companion object {

        private var helperInstance: PartnerProgramHelper? = null

        /**
         * Created on first access and reused after that.
         */
        val instance: PartnerProgramHelper

        get() {
            if (helperInstance == null)
                helperInstance = PartnerProgramHelper()

            return helperInstance as PartnerProgramHelper
        }

        fun correctPhoneNumber(number: String, context: Context): String {
            @Suppress("NAME_SHADOWING")
            var number = number
            // A number that already contains a plus is returned unchanged, dashes included.
            if (number.contains("+"))
                return number

            // A leading 0 or 8 is replaced by a plus and the country code: if getCode returns 7,
            // 8912-345-6789 becomes +7912-345-6789 and then +79123456789.
            if (number.startsWith("0") || number.startsWith("8")) {
                val newcode = "+" + CountryCodes.getCode(context)
                val oldcode = number[0].toString()
                // The first match is the leading character, because the number starts with that
                // digit.
                number = number.replaceFirst(oldcode.toRegex(), newcode)
            }

            number = number.replace("-".toRegex(), "")
            return number
        }
    }
}
