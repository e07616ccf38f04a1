/*
 * A receiver bound to an activity and a view id. For each broadcast that carries extras, it
 * announces a new voicemail. From Jelly Bean on, it posts a notification whose text comes from a
 * matched contact name or a data extra; tapping it opens MainActivity with the voicemail action on
 * a built back stack. Older versions show a snack bar on the anchor view instead. A broadcast
 * without extras is only logged.
 */
package com.rennotec.messaging.receivers

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.app.NotificationCompat
import com.google.android.material.snackbar.Snackbar
import com.rennotec.MainActivity
import com.rennotec.R
import com.rennotec.contacts.ContactsHelper
import com.rennotec.logging.Logger

/**
 * Notifies the user of a new voicemail, with a notification or, on
 * older versions, a snack bar. The contents of the voicemail are
 * provided by the intent that kicks off the broadcast
 */
class VoicemailReceiver(activity: Activity, anchorViewId: Int) : BroadcastReceiver() {

    /**
     * When null, the snack bar branch looks the view up by anchorViewId in the activity.
     */
    private var anchorView: View? = null
    /**
     * The notification builder, the intent, the back stack and the notification manager all use
     * this activity, not the broadcast context, so it must be non-null when a broadcast arrives.
     */
    private var activity: Activity? = activity
    private var anchorViewId: Int? = anchorViewId

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.log(Log.INFO, "VoicemailNotificationReceiver", "New voicemail")

        // Any data that was appended to the broadcast Intent
        if (intent?.extras != null) {
            val extras: Bundle? = intent.getExtras()

            val notificationCompat = NotificationCompat.Builder(activity!!, "Push Notification")
            notificationCompat.setSmallIcon(R.drawable.ic_notification)
            notificationCompat.setContentTitle(context?.getString(R.string.new_voicemail))
            notificationCompat.setAutoCancel(true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // With a newVoicemailFromExtra that matches a contact, the text is "New voicemail
                // from" plus the name. With no match, or no from extra, it is the
                // newVoicemailDataExtra string, which may be null.
                val displayString =
                        if (intent.hasExtra("newVoicemailFromExtra")) {
                            ContactsHelper.companion.findContactByPhone(context, context?.contentResolver,
                                    intent.getStringExtra("newVoicemailFromExtra"))?.run {
                                "New voicemail from $displayName"
                            } ?: run {
                                extras?.getString("newVoicemailDataExtra") }
                        } else {
                            extras?.getString("newVoicemailDataExtra")
                        }

                // Set notification data
                notificationCompat.setContentText(displayString)
                val resultIntent = Intent(activity, MainActivity::class.java).apply {
                    // MainActivity receives this action when the notification is tapped.
                    action = "com.rennotec.android.OPEN_VOICEMAIL"
                    putExtra("Garbage", "Garbage") // TODO: what to do here?
                }

                // The parent stack puts MainActivity's declared parents under it; request code 0
                // with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
                TaskStackBuilder.create(activity).apply {
                    addParentStack(MainActivity::class.java)
                    addNextIntent(resultIntent)
                    val pendingIntent = getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                    notificationCompat.setContentIntent(pendingIntent)
                }

                val notificationManager = activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Id 0 is fixed, so each new voicemail notification replaces the previous one
                // posted with that id.
                notificationManager.notify(0, notificationCompat.build())
            } else {
                // Prefers the stored anchorView and otherwise searches the activity by
                // anchorViewId.
                val view: View? = anchorView ?: activity?.findViewById<View>(anchorViewId!!)!!
                if (view != null) {
                    Snackbar.make(view, "New voicemail", Snackbar.LENGTH_LONG).show()
                } else {
                    Logger.log(Log.INFO, "Push Notification", "No view to attach Snackbar to!")
                }
            }
        }
        // Logged for every broadcast, with or without extras.
        Logger.log(Log.INFO, "VoicemailNotificationReceiver", "End onReceive for broadcast receiver")
    }

}
