/*
 * Handles incoming Firebase pushes by reading the notification's click action and body, and the
 * data payload. It turns them into local broadcasts that other screens listen for. A text-message
 * action sends a thread-list refresh and a per-conversation refresh. A voicemail action sends the
 * voicemail text and the caller number. A badge-update broadcast follows every message. New
 * registration tokens are handed to the application object.
 */
package com.rennotec

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.rennotec.logging.Logger

class RennotecFirebaseMessagingService: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.log(Log.INFO, "TRFirebase", "onMessageReceived")

        val notification = remoteMessage.notification
        // Action and body come only from the notification part, so a data-only push leaves both
        // null; no branch of the when below matches, and only the badge broadcast goes out.
        var action = notification?.clickAction
        var body = notification?.body

        if (notification != null) {
            Logger.log(Log.INFO, "TRFirebase", "Push notification contained notification")
            Logger.log(Log.INFO, "TRFirebase", "tag = ${notification.tag}")
            Logger.log(Log.INFO, "TRFirebase", "title = ${notification.title}")
            Logger.log(Log.INFO, "TRFirebase", "body = ${notification.body}")
            Logger.log(Log.INFO, "TRFirebase", "click_action = ${notification.clickAction}")
            Logger.log(Log.INFO, "TRFirebase", "End push notification")
        } else {
            Logger.log(Log.INFO, "TRFirebase", "Push notificaiton contained no notification")
        }

        val data = remoteMessage.data
        var conversationId: String? = null
        var fromPhoneNumber: String? = null
        if (!data.isEmpty()) {
            Logger.log(Log.INFO, "TRFirebase", "Push notification contained data")
            // Every key and value is logged. The id lookups use fixed keys, not the loop key, so
            // each pass repeats the same assignment and the result equals one lookup; a missing
            // key yields null.
            for (key in data.keys) {
                Logger.log(Log.INFO, "Data", key)
                Logger.log(Log.INFO, "Data", data[key])
                if (action == "com.rennotec.android.OPEN_TEXT_MESSAGES") {
                    conversationId = data["conversation_id"]
                } else if (action == "com.rennotec.android.OPEN_VOICEMAIL") {
                    fromPhoneNumber = data["from_phone_number"]
                }
            }
            Logger.log(Log.INFO, "TRFirebase", "End push notification data")
        } else {
            Logger.log(Log.INFO, "TRFirebase", "Push notification contained no data")
        }

        when (action) {
            "com.rennotec.android.OPEN_TEXT_MESSAGES" -> {
                // A missing or empty conversation id suppresses both broadcasts; a text-message
                // push without "conversation_id" only updates the badge.
                if (conversationId != null && conversationId.isNotEmpty()) {
                    Logger.log(Log.INFO, "TRFirebase", "Broadcasting message for ThreadsActivityFragment")
                    // This intent carries no extras; only the second one names the conversation.
                    val threadsIntent = Intent("newThreadData")
                    LocalBroadcastManager.getInstance(application).sendBroadcast(threadsIntent)

                    Logger.log(Log.INFO, "TRFirebase", "Broadcasting message for ConversationActivityFragment")
                    val messageIntent = Intent("newMessagesInThread")
                    messageIntent.putExtra("conversationId", conversationId)
                    LocalBroadcastManager.getInstance(application).sendBroadcast(messageIntent)
                }
            }
            "com.rennotec.android.OPEN_VOICEMAIL" -> {
                Logger.log(Log.INFO, "TRFirebase", "Broadcasting message for VoicemailActivityFragment")
                val intent = Intent("newVoicemailData")
                // A voicemail push with no notification body falls back to a localized "unknown"
                // text resource, so the extra is never null.
                if (body != null) {
                    intent.putExtra("newVoicemailDataExtra", body)
                } else {
                    intent.putExtra("newVoicemailDataExtra", getString(R.string.voicemail_from_unknown))
                }
                // Unlike the text extra, this may be null when the data had no
                // "from_phone_number".
                intent.putExtra("newVoicemailFromExtra", fromPhoneNumber)
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
                Logger.log(Log.INFO, "TRFirebase", "End broadcasting message for VoicemailActivityFragment")
            }
        }

        // Always update the badge.
        val intent = Intent("Update Badge")
        // Sent after any action broadcast, whatever the payload held.
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        Logger.log(Log.INFO, "TRFirebase", "onMessageReceived completed")
    }

    /**
     * Only logs; no cached state is cleared here.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Logger.log(Log.INFO, "TRFirebase", "onDeletedMessages")
    }

    override fun onNewToken(token: String) {
        // Throws ClassCastException unless the application is a RennotecApplication. The token is
        // registered before super runs.
        val app = application as RennotecApplication
        app.registerPushToken(token)

        super.onNewToken(token)
    }
}
