/*
 * Feeds push payloads straight into the messaging service's onMessageReceived while a signed-in
 * main screen exists. It then checks the stored thread, the unread badge and the posted
 * notification, together with the intent its tap would send. push builds the Bundle a
 * RemoteMessage reads, with gcm.n.e set, notification fields under the gcm.notification. prefix
 * and data entries as plain keys. stored reads the thread of the fixed conversation from the
 * database through offMain.
 */
package com.rennotec

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.rennotec.api.model.OutboundMessageRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Push messages delivered as FCM would, while the main screen is shown. */
class PushMessagesTest : AppHost() {
    private val server = StubServer()
    private val id = "13125555987-13125550142"

    @After
    fun stopServer() = server.close()

    private fun stored() = offMain { app.database.threadDao().findByConversationId(id) }

    /** FCM's message: notification keys under "gcm.notification.", the rest as data. */
    private fun push(clickAction: String, body: String, vararg data: Pair<String, String>) {
        val bundle = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.click_action", clickAction)
            putString("gcm.notification.body", body)
            data.forEach { putString(it.first, it.second) }
        }
        // Each push gets a freshly created and set-up service.
        Robolectric.setupService(RennotecFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
    }

    private fun shownNotification(): Notification =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(0)

    /**
     * The last saved intent of the content PendingIntent is what a tap would send.
     */
    private fun Notification.opens(): Intent = shadowOf(contentIntent).savedIntents.last()

    @Test
    fun textPushUpdatesTheThreadNotifiesAndShowsTheBadge() {
        val main = signIn()
        // Everything read and the missed calls seen (a visit of the call history): no badge.
        main.selectNavItem(R.id.nav_history, null)
        // Waiting for the stored thread and all seven voicemails before going back leaves nothing
        // that could keep a badge up.
        waitUntil { stored() != null && offMain { app.database.voicemailDao().getAll().size } == 7 }
        main.selectNavItem(R.id.nav_messages, null)
        waitUntil { readEverything(); !main.hasUnreadBadges() }

        // The message is sent to the server first, so the server's copy of the conversation
        // already holds it when the push arrives.
        offMain { app.apiService.sendMessage(token, id, OutboundMessageRequest("See you at 3:30", null)).blockingFirst() }
        push("com.rennotec.android.OPEN_TEXT_MESSAGES", "See you at 3:30", "conversation_id" to id)
        waitUntil { stored()!!.lastMessage.body == "See you at 3:30" && main.hasUnreadBadges() }
        // The pushed message is stored unread, which brings the badge back.
        assertFalse(stored()!!.lastMessage.read)

        val notification = shownNotification()
        assertEquals("New Text Message", notification.extras.getString(Notification.EXTRA_TITLE))
        // The sender is the second number of the conversation id, shown formatted.
        assertEquals("New text message from +1 312-555-0142", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("com.rennotec.android.OPEN_TEXT_MESSAGES", notification.opens().action)
        assertEquals(id, notification.opens().getStringExtra("conversation_id"))
    }

    @Test
    fun voicemailPushNotifiesWithItsBodyAndOpensVoicemail() {
        signIn()
        push("com.rennotec.android.OPEN_VOICEMAIL", "New voicemail from +1 847-555-0190", "from_phone_number" to "18475550190")
        // The notification is posted through the main looper, so it is idled before reading it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val notification = shownNotification()
        // The title comes from a resource, while the text is the push body as sent.
        assertEquals(app.getString(R.string.new_voicemail), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New voicemail from +1 847-555-0190", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("com.rennotec.android.OPEN_VOICEMAIL", notification.opens().action)
    }
}
