/*
 * Builds and posts a system notification for a text-message thread. The sender's number is the
 * part of the thread id after its first hyphen. That number is looked up in contacts for a display
 * name; if no contact is found, it is parsed as a US number and formatted internationally. If
 * parsing fails, the text falls back to "Unknown Sender". Tapping the notification opens
 * MainActivity with the thread id, on a back stack built from MainActivity's parent stack.
 */
package com.rennotec.notification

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
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.log.RennotecLog
import io.michaelrocks.libphonenumber.android.NumberParseException

class LocalNotification {

    companion object {

        private const val TAG = "LocalNotification"

        fun sendNotificationForThread(activity: Activity, threadId: String) {

            val nBuilder = NotificationCompat.Builder(activity, "Push Notification")
            nBuilder.setSmallIcon(R.drawable.ic_notification)
            nBuilder.setContentTitle("New Text Message")
            // dismiss the notification once the user pulls it down and clicks it
            nBuilder.setAutoCancel(true)

            // find number from thread id
            val incomingPhoneNumberString = threadId.substringAfter("-", "");

            // For a thread id such as "abc-5551234" the number looked up is "5551234"; an id with
            // no hyphen yields an empty string here.
            val contact: Contact? = ContactsHelper.getContactForPhoneNumber(activity.applicationContext, activity.applicationContext.contentResolver, incomingPhoneNumberString)

            if (contact != null) {
                nBuilder.setContentText("New text message from ${contact.displayName}")
            } else {

                // A parse failure is logged and turns into null, which the elvis below maps to
                // "Unknown Sender".
                val incomingPhoneNumber = try {
                    (activity.application as RennotecApplication).phoneNumberUtil.parse(incomingPhoneNumberString, "US")
                } catch (e: NumberParseException) {
                    RennotecLog.log(Log.INFO, TAG, "Error parsing phone number")
                    null
                }
                val formattedPhoneNumber = incomingPhoneNumber?.let {
                    (activity.application as RennotecApplication).phoneNumberUtil.format(it, io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                } ?: "Unknown Sender"
                nBuilder.setContentText("New text message from ${formattedPhoneNumber}")
            }

            val resultIntent = Intent(activity, MainActivity::class.java)
            // The thread id travels as the "conversation_id" extra, alongside the custom action
            // set next.
            resultIntent.putExtra("conversation_id", threadId)
            resultIntent.action = "com.rennotec.android.OPEN_TEXT_MESSAGES"

            val stackBuilder = TaskStackBuilder.create(activity)
            stackBuilder.addParentStack(MainActivity::class.java)
            stackBuilder.addNextIntent(resultIntent)

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
            // replaces its extras, so it always carries the latest thread id.
            val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            nBuilder.setContentIntent(resultPendingIntent)
            val mNotificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notification id 0 is fixed, so each new message replaces the previous notification
            // instead of stacking.
            mNotificationManager.notify(0, nBuilder.build())
        }
    }
}
