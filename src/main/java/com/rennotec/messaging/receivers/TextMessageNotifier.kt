package com.rennotec.messaging.receivers

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.rennotec.MainActivity
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.contacts.ContactsHelper
import com.rennotec.logging.Logger
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class TextMessageNotifier {
    companion object {

        /**
         * Shows a local notification for a new text message in the thread with the given id.
         */
        fun showTextMessageNotification(activity: Activity, threadId: String) {
            // On API 26 and later the notification is only shown if a channel with this id exists.
            val notificationCompat = NotificationCompat.Builder(activity, "Push Notification")
            notificationCompat.setSmallIcon(R.drawable.ic_notification)
            notificationCompat.setContentTitle("New Text Message")
            notificationCompat.setAutoCancel(true)

            // Use the contact's name, else the number formatted internationally
            // Will return a default "Unknown Sender"
            // The thread id is "<rennotec number>-<contact number>": the contact is the part after
            // the "-". A missing contact or a null displayName falls through to the formatted number.
            val fromNumber = threadId.substringAfter("-")
            val fromText = ContactsHelper.companion.findContactByPhone(activity.applicationContext,
                    activity.applicationContext.contentResolver, fromNumber)?.displayName
                    ?: run {
                        // Only NumberParseException is caught and turned into "Unknown Sender"; any other exception
                        // from these calls propagates.
                        try {
                            val phoneNumber = (activity.application as RennotecApplication).phoneUtil.parse(fromNumber, "US")
                            (activity.application as RennotecApplication).phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                        } catch (e: NumberParseException) {
                            Logger.log(Log.INFO, "LocalNotification", "Error parsing phone number")
                            "Unknown Sender"
                        }
                    }

            // Set notification that new text message was delivered
            notificationCompat.setContentText("New text message from $fromText")
            val resultIntent = Intent(activity, MainActivity::class.java).apply {
                // The extra carries threadId as received, dashes included.
                putExtra("conversation_id", threadId)
                action = "com.rennotec.android.OPEN_TEXT_MESSAGES"
            }

            // The parent stack lets Back from the opened screen return through MainActivity's
            // declared parents.
            val pendingIntent = TaskStackBuilder.create(activity).run {
                addParentStack(MainActivity::class.java)
                addNextIntent(resultIntent)
                // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused
                // and its extras replaced, so every tap opens the newest conversation_id.
                getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            notificationCompat.setContentIntent(pendingIntent)
            val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Id 0 replaces whatever notification is already shown with id 0, including the
            // voicemail one.
            notificationManager.notify(0, notificationCompat.build())
        }
    }
}
