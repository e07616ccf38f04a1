/*
 * Places an outbound phone call for a fragment through the app's API. createCall returns a
 * Completable that checks, in order, permissions, the number, the device's own number, the network
 * and a configured outgoing voice number. It then asks the server for a number to dial and starts
 * an ACTION_CALL to it. Each failed check shows a dialog, a permission request or a snackbar and
 * stops without ending the Completable. The server request and the permission dialogs all go into
 * the shared disposables, which is public and never disposed inside this class.
 */
package com.rennotec.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import com.rennotec.MainActivity
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.logging.Logger
import com.rennotec.api.model.OutBoundCallRequest
import com.rennotec.api.model.OutboundCall
import com.rennotec.permission.PermissionHelper
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.Callable

class PhoneCallHelper(private val fragment: Fragment, private val logTag: String) {

    /**
     * The four consumers below only log. "Success" means a permission dialog was shown, not that
     * the permission was granted, because the Single completes once the dialog is displayed.
     */
    private object CallPermissionSuccessConsumer : Consumer<Unit> {
        override fun accept(t: Unit) {
            Logger.log(Log.INFO, "Dialog", "Success")
        }
    }

    private object CallPermissionErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.log(Log.INFO, "Error", "Error while requesting permission to make calls")
            Logger.log(Log.INFO, "Error", t.toString())
        }
    }

    private object ReadStateSuccessConsumer : Consumer<Unit> {
        override fun accept(t: Unit) {
            Logger.log(Log.INFO, "Dialog", "Success")
        }
    }

    private object ReadStateErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.log(Log.INFO, "Error", "Error while requesting permission to read phone state")
            Logger.log(Log.INFO, "Error", t.toString())
        }
    }

    /**
     * requireActivity throws if the fragment is not attached, so the helper must be constructed
     * after attachment.
     */
    private val activity: FragmentActivity = fragment.requireActivity()
    private var prefs: PreferencesStore
    val disposables = CompositeDisposable()
    /**
     * Empty until a call succeeds. After that it holds the number exactly as passed to createCall,
     * not the formatted or normalized form.
     */
    var phoneNumber = ""

    init {
        val sharedPref = activity.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        prefs = PreferencesStore(sharedPref)
    }

    companion object PhoneNumberFormatter {
        // Adds a leading '+', assuming country code 1 when the number has none
        fun formatPhoneNumber(phoneNumber: String): String {
            var numberToCall = phoneNumber

            // "15551234567" and "5551234567" both become "+15551234567". A number already starting
            // with '+' is returned unchanged, and an empty string becomes "+1".
            if (phoneNumber.startsWith("1")) {
                numberToCall = "+$phoneNumber"
            } else if (!phoneNumber.startsWith("+")) {
                numberToCall = "+1$numberToCall"
            }

            return numberToCall
        }
    }


    /**
     * The checks run again on each subscription. A failed check returns without calling onComplete
     * or onError, so the subscriber stays pending.
     */
    fun createCall(phoneNumberToCall: String): Completable {
        return Completable.create {
            // If the user doesn't have permission to make calls, request permission
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
                // The rationale flag is true after the user has denied the permission once, so an
                // explanatory dialog is shown. On the first request, or after "don't ask again",
                // both permissions are requested directly with code 7, and the result arrives in
                // the fragment's onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                    showCallPhonePermissionDialog()
                } else {
                    fragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE), 7)
                }
                // Nothing retries after a grant; the caller must call createCall again.
                return@create
            }

            // A number that already parses is kept. Otherwise formatPhoneNumber adds a prefix and
            // the result is checked again below, so "5551234567" can be rejected as it is but
            // accepted as "+15551234567".
            val phoneNumber = if (isValidPhoneNumber(phoneNumberToCall)) {
                phoneNumberToCall
            } else {
               formatPhoneNumber(phoneNumberToCall)
            }

            if (!isValidPhoneNumber(phoneNumber)) {
                activity.showSnackbarShort(R.string.invalidPhoneNumberError)
                return@create
            }

            // READ_PHONE_STATE is required here even when a device number is already stored,
            // because this check comes before resolvePhoneNumber.
            val phoneStatePermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            if (!phoneStatePermissionGranted) {
                showReadPhonePermissionDialog()
                return@create
            }

            var userDevicePhoneNumber = resolvePhoneNumber()
            if (userDevicePhoneNumber == null || userDevicePhoneNumber.isEmpty()) {

                Logger.log(Log.INFO, logTag, "No phone number stored and no phone number in Telephony Manager")
                Logger.log(Log.INFO, logTag, "Sending user to Settings to set their phone number")
                showSnackbar(R.string.no_device_phone_number)
                return@create
            }

            val rennotecApplication = (activity.application as RennotecApplication)
            if (!rennotecApplication.isNetworkAvailable()) {
                activity.showSnackbarShort(R.string.no_internet_to_make_call)
                return@create
            }

            val outgoingVoiceNumberId = prefs.getOutgoingVoiceNumber()

            // An id of 0 is treated as no outgoing voice number configured.
            if (outgoingVoiceNumberId == 0L) {
                showSnackbar(R.string.no_rennotec_voice_number_set)
                return@create
            }

            // The number passed isValidPhoneNumber above. The !! still throws if normalize returns
            // null for it.
            val normalizedPhoneNumber = PhoneNumberNormalizer.normalize(phoneNumber)!!
            Logger.log(Log.INFO, logTag, "Making call to $normalizedPhoneNumber")
            Logger.log(Log.INFO, logTag, "Calling from Rennotec DID $outgoingVoiceNumberId")

            // The inner Completable's outcome is forwarded to this emitter. phoneNumber is updated
            // only on success, and it is set to the raw argument.
            createCallRequest(outgoingVoiceNumberId, userDevicePhoneNumber, normalizedPhoneNumber)
                    .subscribe(Action {
                        this@PhoneCallHelper.phoneNumber = phoneNumberToCall
                        it.onComplete()
                    }, Consumer { error -> it.onError(error) })
        }
    }

    /**
     * The number saved in preferences wins. TelephonyManager.line1Number is read only when that
     * number is null or empty, and line1Number can itself be null or empty when the SIM reports no
     * number.
     */
    private fun resolvePhoneNumber(): String? {
        var userDevicePhoneNumber = prefs.getUserDevicePhoneNumber()

        if (userDevicePhoneNumber.isNullOrEmpty()) {
            Logger.log(Log.INFO, logTag, "No phone number stored in preferences, trying to get phone number from TelephonyManager")
            val telephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            userDevicePhoneNumber = telephonyManager?.line1Number
        }

        return userDevicePhoneNumber
    }

    /**
     * Valid means the application's parsePhoneNumber returns non-null for the string.
     */
    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        val application = activity.application as RennotecApplication
        return application.parsePhoneNumber(phoneNumber) != null
    }

    // Asks the API for the number to dial and starts the call to it
    private fun createCallRequest(outgoingVoiceNumberId: Long, devicePhoneNumber: String, normalizedPhoneNumber: String):
            Completable {
        // The request runs on the io scheduler and its result is observed on the main thread, so
        // startActivity and both emitter calls happen on the main thread. The dialer gets
        // outboundCall.numberToDial, not the number the user chose.
        return Completable.create { emitter ->

            val application = activity.application as RennotecApplication
            val apiService = application.apiService
            apiService
                    .createOutboundCall(prefs.getUserToken(), OutBoundCallRequest(outgoingVoiceNumberId, devicePhoneNumber, normalizedPhoneNumber))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<OutboundCall> {
                        override fun accept(outboundCall: OutboundCall) {
                            val callIntent = Intent(Intent.ACTION_CALL)
                            callIntent.data = Uri.parse("tel:" + outboundCall.numberToDial)

                            // A response that arrives after the fragment is detached starts no
                            // call, yet the emitter still completes.
                            if (fragment.isAdded) {
                                fragment.startActivity(callIntent)
                            }

                            emitter.onComplete()
                        }
                    },
                            object : Consumer<Throwable> {
                                override fun accept(t: Throwable) {
                                    Logger.log(Log.INFO, "Error", "Error while making phone call")
                                    Logger.log(Log.INFO, "Error", t.toString())
                                    // On a 401 this logs the user out and finishes the activity.
                                    // The error is still forwarded to the emitter in every case.
                                    HttpErrors.handleUnauthorized(activity, t)
                                    emitter.onError(t)
                                }
                            })
                    .addTo(disposables)
        }
    }

    /**
     * Returns RESULT_OK with a "Settings" extra and finishes the activity, so an activity that
     * started this one for a result can read that extra.
     */
    private fun returnSettingsResult() {
        val intent = Intent()
        intent.putExtra("Settings", "Settings")
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    private fun showCallPhonePermissionDialog() {
        // subscribeOn(mainThread) builds and shows the dialog on the main thread, whatever thread
        // subscribed to createCall. Only the positive button requests the permission; dismissing
        // the dialog requests nothing.
        Single.fromCallable(object : Callable<Unit> {
            override fun call() {
                showDialog()
            }

            private fun showDialog() {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(R.string.requestCallPhonePermission)
                        .setTitle(R.string.requestCallPermissionTitle)
                        .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int ->
                            PermissionHelper.companion.requestCallPhonePermission(activity)
                        }
                        .create().show()
            }

        }).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CallPermissionSuccessConsumer, CallPermissionErrorConsumer)
            .addTo(disposables)
    }

    /**
     * Same pattern as the call permission dialog, applied to READ_PHONE_STATE.
     */
    private fun showReadPhonePermissionDialog() {
        Single.fromCallable(object : Callable<Unit> {
            override fun call() {
                showDialog()
            }

            private fun showDialog() {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(R.string.requestReadPhonePermission)
                        .setTitle(R.string.requestReadPhonePermissionTitle)
                        .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int ->
                            PermissionHelper.companion.requestPhoneStatePermission(activity)
                        }
                        .create().show()
            }

        }).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReadStateSuccessConsumer, ReadStateErrorConsumer)
            .addTo(disposables)
    }

    /**
     * Anchored on the content view, which every activity has. The action opens settings in place
     * inside MainActivity, and otherwise hands back to the caller.
     */
    private fun showSnackbar(@StringRes messageId: Int) {

        val view = activity.findViewById<View>(android.R.id.content)
        // The text comes from the fragment's getString, so the fragment must still be attached
        // when the snackbar is built.
        val snackbar = Snackbar.make(view!!, fragment.getString(messageId), Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.setup) {
            val mainActivity = activity as? MainActivity
            if (mainActivity != null) {
                mainActivity.selectNavItem(R.id.nav_settings, null)
            } else {
                returnSettingsResult()
            }
        }
        snackbar.show()
    }
}
