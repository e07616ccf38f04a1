/*
 * Handles new-voicemail broadcasts, and only acts when the intent has extras. On Jelly Bean and
 * later it posts a system notification that opens MainActivity with a voicemail action. On older
 * versions it shows a Snackbar on the view found by the stored view id. Notification text prefers
 * the contact name for the number in "newVoicemailFromExtra"; otherwise it uses the
 * "newVoicemailDataExtra" string.
 */
package com.rennotec.notification

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import androidx.core.app.NotificationCompat
import com.google.android.material.snackbar.Snackbar
import com.rennotec.MainActivity
import com.rennotec.R
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.log.RennotecLog

class VoicemailNotificationReceiver(activity: Activity, viewId: Int) : BroadcastReceiver() {

    private var currentView: View? = null
    private var currentActivity: Activity? = activity
    private var currentViewId: Int? = viewId

    override fun onReceive(context: Context?, intent: Intent?) {
        RennotecLog.log(Log.INFO, "VoicemailNotificationReceiver", "New voicemail")

        if(intent?.extras != null) {

            val extras = intent.extras

            // The builder uses the stored activity rather than the broadcast context; the !!
            // relies on currentActivity, which this class never reassigns.
            val nBuilder = NotificationCompat.Builder(currentActivity!!, "Push Notification")
            nBuilder.setSmallIcon(R.drawable.ic_notification)
            // A null context leaves the title null.
            nBuilder.setContentTitle(context?.getString(R.string.new_voicemail))
            // dismiss the notification once the user pulls it down and clicks it
            nBuilder.setAutoCancel(true)

            // Only devices below Jelly Bean take the Snackbar branch; all others get the system
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (intent.hasExtra("newVoicemailFromExtra")) {
                    // find number from extra
                    val voicemailPhoneNumberString = intent.getStringExtra("newVoicemailFromExtra")

                    // see if contact exists
                    val contact: Contact? = ContactsHelper.getContactForPhoneNumber(context, context?.contentResolver, voicemailPhoneNumberString)
                    // With no matching contact, the text falls back to the voicemail data extra,
                    // which is null if that extra is absent.
                    if(contact != null) {
                        nBuilder.setContentText("New voicemail from ${contact.displayName}")
                    } else {
                        // fall back to the text sent with the voicemail
                        nBuilder.setContentText(extras?.getString("newVoicemailDataExtra"))
                    }
                } else {
                    // fall back to the text sent with the voicemail
                    nBuilder.setContentText(extras?.getString("newVoicemailDataExtra"))
                }

                val resultIntent = Intent(currentActivity, MainActivity::class.java)
                resultIntent.action = "com.rennotec.android.OPEN_VOICEMAIL"
                resultIntent.putExtra("Garbage", "Garbage")

                val stackBuilder = TaskStackBuilder.create(currentActivity)
                stackBuilder.addParentStack(MainActivity::class.java)
                stackBuilder.addNextIntent(resultIntent)

                // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates the same
                // PendingIntent on each voicemail.
                val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                nBuilder.setContentIntent(resultPendingIntent)
                val mNotificationManager = currentActivity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Id 0 is also the id LocalNotification posts text-message notifications under, so
                // a voicemail notification replaces a showing text-message one and vice versa.
                mNotificationManager.notify(0, nBuilder.build())

            } else {
                // now display the notification in a snackbar
                val viewToSnack = currentView ?: currentActivity?.findViewById<View>(currentViewId!!)
                // When no view matches currentViewId, nothing is shown and only a log line is
                // written.
                if(viewToSnack != null) {
                    val snackbar = Snackbar.make(viewToSnack, "New voicemail", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    RennotecLog.log(Log.INFO, "Push Notification", "No view to attach Snackbar to!")
                }
            }
        }
        // Logged on every broadcast, including ones without extras that did nothing.
        RennotecLog.log(Log.INFO, "VoicemailNotificationReceiver", "End onReceive for broadcast receiver")
    }
}
