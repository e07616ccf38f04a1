package com.rennotec

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.rennotec.api.model.OutboundMessageRequest
import com.rennotec.data.ConversationMessage
import com.rennotec.data.ThreadsDataManager
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity
import com.rennotec.messaging.compose.ConversationActivityFragment
import com.rennotec.messaging.history.ThreadRecyclerAdapter
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** J9: a conversation opened from the threads list, against the stand-in server. */
class ConversationTest : AppHost() {
    private val server = StubServer()

    @After
    fun stopServer() = server.close()

    private val token get() = app.getSharedPreferences("RennotecUser", 0).getString("UserToken", null)
    private fun serverMessages(id: String) = offMain { app.apiService.getMessageThreadPage(token, id, 100, 0).blockingFirst().messages }

    /** Signs in, waits for the threads list and taps the row of the thread, as a user would. */
    private fun openFromList(id: String): ActivityController<ComposeOrReplyTextMessageActivity> {
        val main = signIn()
        val rows = main.findViewById<RecyclerView>(R.id.threadRecyclerView)
        val listed = { ThreadsDataManager.getInstance(app).threadsLive.value.orEmpty().map { it.conversationId } }
        waitUntil { listed().size == 7 }
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 480, 4000)
        (rows.findViewHolderForAdapterPosition(listed().indexOf(id)) as ThreadRecyclerAdapter.ThreadViewHolder).itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(ComposeOrReplyTextMessageActivity::class.java, intent).setup()
    }

    private fun ComposeOrReplyTextMessageActivity.conversation() =
        supportFragmentManager.findFragmentByTag("Conversation") as ConversationActivityFragment

    /** The shown entries, newest first. */
    @Suppress("UNCHECKED_CAST")
    private fun ComposeOrReplyTextMessageActivity.shown(): List<ConversationMessage> {
        val items = MessagesListAdapter::class.java.getDeclaredField("items").apply { isAccessible = true }
        return items.get(findViewById<RecyclerView>(R.id.messagesList).adapter) as List<ConversationMessage>
    }

    @Test
    fun conversationLoadsShowsImagesRepliesAndIsMarkedReadOnLeave() {
        val id = "13125555988-13125550177"
        val screen = openFromList(id)
        val act = screen.get()
        waitUntil { act.shown().size == 5 }
        assertEquals("+1 312-555-0177", act.findViewById<android.widget.TextView>(R.id.toolbarConversationReplyOrTextTextView).text.toString())
        assertEquals(listOf("m1024:a3", "m1024:a2"), act.shown().take(2).map { it.imageUrl })
        assertEquals("Your quote is ready, want me to send it over?", act.shown().last().text)

        // The list binds the image entries, which downloads their attachments into the thread's cache.
        val list = act.findViewById<RecyclerView>(R.id.messagesList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        val cache = File(app.attachmentsDir + id)
        waitUntil { cache.list().orEmpty().size == 2 }
        assertEquals(setOf("m1024:a2.png", "m1024:a3.png"), cache.list()!!.toSet())

        // Leaving (the newest shown being unread) marks the thread read on the server and in the database.
        screen.pause()
        waitUntil { serverMessages(id).all { it.read } }
        waitUntil { offMain { app.database.threadDao().findByNumber(id) }!!.lastMessage.read }
        screen.resume()

        // Reply with text: it is sent to the server and shown as the newest entry.
        val input = act.findViewById<MessageInput>(R.id.input)
        input.inputEditText.setText("Thanks, got both")
        input.button.performClick()
        waitUntil { act.shown().size == 6 }
        assertEquals("Thanks, got both", act.shown().first().text)
        assertEquals("Thanks, got both", serverMessages(id).last().body)

        // A text for this thread arrives (push): the screen fetches and shows it.
        offMain { app.apiService.sendMessage(token, id, OutboundMessageRequest("Sent from the web", null)).blockingFirst() }
        LocalBroadcastManager.getInstance(act).sendBroadcast(Intent("newMessagesInThread").putExtra("conversationId", id))
        waitUntil { act.shown().first().text == "Sent from the web" }

    }
}
