/*
 * Exercises the thread info screen against the stub server, reaching it as a user does: from the
 * threads list, through the conversation, then its title. The tests check the details, the related
 * calls, the drawer's block, unblock, contact and delete actions, and that deletes and unblocks
 * finish even after the screen is gone. State is shared through the server, the app database and
 * the data managers, so each test starts its own server and closes it afterwards.
 */
package com.rennotec

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.rennotec.api.model.MessageThread
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.data.ThreadsDataManager
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity
import com.rennotec.messaging.history.ThreadRecyclerAdapter
import com.rennotec.messaging.info.ThreadInfoActivity
import com.rennotec.related.calls.RelatedCallsRecyclerViewAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Thread info, opened from a conversation, with its related calls and drawer actions. */
class ThreadInfoTest : AppHost() {
    /**
     * Started per test instance; JUnit creates a new instance for every test, so each test talks
     * to its own server process.
     */
    private val server = StubServer()
    /**
     * The conversation whose info is opened; the assertions show it joins the line's number and
     * the contact's number.
     */
    private val id = "13125555987-13125550142"

    @After
    fun stopServer() = server.close()

    /**
     * Ids in the order the threads list currently holds them, used as adapter positions to find
     * rows.
     */
    private fun listed() = ThreadsDataManager.getInstance(app).threadsLive.value.orEmpty().map { it.conversationId }

    private lateinit var compose: ComposeOrReplyTextMessageActivity
    private lateinit var infoIntent: Intent

    /** Signs in, taps the thread's row, then the conversation's title to open its info. */
    private fun openInfo(): ActivityController<ThreadInfoActivity> {
        val main = signIn()
        // Calls are fetched when the call history section is shown; here the server's calls are stored as it would store them.
        offMain { app.apiService.getCallHistory(token).blockingFirst().calls.forEach { app.database.callDao().insert(it) } }
        waitUntil { id in listed() }
        // A tall fixed layout lets every row get a view holder, since
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        val rows = main.findViewById<RecyclerView>(R.id.threadRecyclerView).apply {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 4000)
        }
        (rows.findViewHolderForAdapterPosition(listed().indexOf(id)) as ThreadRecyclerAdapter.ThreadViewHolder).itemView.performClick()
        // Robolectric only records started intents, so the conversation is built from the intent
        // the row tap queued.
        compose = Robolectric.buildActivity(ComposeOrReplyTextMessageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        compose.getThreadsInfoLayout().performClick()
        infoIntent = shadowOf(compose).nextStartedActivity
        assertEquals(ThreadInfoActivity::class.java.name, infoIntent.component?.className)
        // Returns the controller rather than the activity, so a caller can drive its lifecycle.
        return Robolectric.buildActivity(ThreadInfoActivity::class.java, infoIntent).setup()
    }

    /**
     * Each info line is an included layout whose value sits in its txv_info child.
     */
    private fun ThreadInfoActivity.line(lineId: Int) = findViewById<View>(lineId).findViewById<TextView>(R.id.txv_info).text.toString()
    private fun ThreadInfoActivity.drawer() = findViewById<NavigationView>(R.id.thread_details_nav_view).menu

    /** Taps a drawer item; its action arrives as a local broadcast on the main looper. */
    private fun ThreadInfoActivity.act(item: Int) {
        drawer().performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun ThreadInfoActivity.visible(item: Int) = drawer().findItem(item).isVisible

    @Test
    fun showsDetailsAndRelatedCallsThenBlocksUnblocksAndAddsContact() {
        val info = openInfo().get()
        // Waits on the message count, which is filled after the screen is built; the other lines
        // are then read directly.
        waitUntil { info.line(R.id.totalMessageCountLine) == "4" }
        assertEquals("+1 312-555-0142", info.line(R.id.toLine))
        assertEquals("+1 312-555-5987", info.line(R.id.virtualPhoneNumberLine))
        assertEquals(info.getString(R.string.unblocked), info.line(R.id.blockingStatusLine))
        val thread = infoIntent.getSerializableExtra("ThreadInfoExtra") as MessageThread
        assertEquals(thread.lastMessage.body, info.line(R.id.messageLine))
        assertEquals("+1 312-555-0142", info.line(R.id.sentByLine))
        // Two seeded calls were with this number on this line.
        val title = info.findViewById<TextView>(R.id.recentCallsTitle)
        waitUntil { title.visibility == View.VISIBLE }
        assertEquals("Recent calls", title.text.toString())
        // Only the shape of the date and time is compared, so the check holds in any local time
        // zone.
        assertTrue(Regex("""\d\d/\d\d/\d{4} \d{1,2}:\d\d:\d\d [AP]M""").matches(info.line(R.id.sentAtLine)))
        // The count and the list are separate queries: the list may arrive after the title.
        val calls = info.findViewById<ViewGroup>(R.id.relatedCalls).getChildAt(0) as RecyclerView
        waitUntil { calls.adapter?.itemCount == 2 }
        calls.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        calls.layout(0, 0, 480, 2000)
        val newest = calls.findViewHolderForAdapterPosition(0) as RelatedCallsRecyclerViewAdapter.ViewHolder
        // Position 0 is the newer call; an answered call shows minutes and seconds, while a missed
        // one shows the zero-length form.
        assertEquals(listOf("Answered", "3:05"), listOf(newest.result.text.toString(), newest.duration.text.toString()))
        val older = calls.findViewHolderForAdapterPosition(1) as RelatedCallsRecyclerViewAdapter.ViewHolder
        assertEquals(listOf("Missed", "0:00 seconds"), listOf(older.result.text.toString(), older.duration.text.toString()))
        // Sign-in chose an outgoing voice number: call offered; no contact: create / add offered.
        assertTrue(info.visible(R.id.nav_threads_call))
        assertFalse(info.visible(R.id.nav_threads_text))
        assertTrue(info.visible(R.id.nav_threads_create_contact) && info.visible(R.id.nav_threads_add_number))
        assertTrue(info.visible(R.id.nav_threads_block_caller) && !info.visible(R.id.nav_threads_unblock_caller))

        // Block with the seeded "edit" permission: the server and the screen agree.
        info.act(R.id.nav_threads_block_caller)
        // Waits for the status line, then checks that the server and the local manager agree on
        // the block.
        waitUntil { info.line(R.id.blockingStatusLine) == info.getString(R.string.blocked) }
        assertTrue(serverBlocked("13125550142"))
        assertTrue(BlockedNumberDataManager.getInstance(app).isBlocked("13125550142"))
        // Drawer visibility is read again only after the more button is tapped.
        info.findViewById<View>(R.id.threadInfoMoreButton).performClick()
        assertTrue(info.visible(R.id.nav_threads_unblock_caller) && !info.visible(R.id.nav_threads_block_caller))

        info.act(R.id.nav_threads_unblock_caller)
        waitUntil { info.line(R.id.blockingStatusLine) == info.getString(R.string.unblocked) }
        assertFalse(serverBlocked("13125550142"))

        info.act(R.id.nav_threads_create_contact)
        // The contact actions only leave intents behind; nextStartedActivity takes them off
        // Robolectric's queue in order.
        val insert = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.type)
        assertEquals("13125550142", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        info.act(R.id.nav_threads_add_number)
        val edit = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.action)
        assertEquals("13125550142", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    /**
     * A number counts as blocked only while its server entry is enabled, so an unblocked entry
     * that stays listed reads as false.
     */
    private fun serverBlocked(number: String) = offMain {
        app.apiService.listBlockedNumbers(token, null).blockingFirst().blockedNumbers.any { it.number == number && it.enabled }
    }

    @Test
    fun deleteRemovesTheThreadAndClosesTheConversation() {
        val info = openInfo().get()
        info.act(R.id.nav_threads_delete)
        // The delete action asks first, and its prompt is the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(info.getString(R.string.deleteThreadPrompt), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { info.isFinishing }
        assertNull(offMain { app.database.threadDao().findByConversationId(id) })
        // The thread must be gone both from the database and from the server's first page of 25.
        val threads = offMain { app.apiService.listMessageThreads(token, 25, 0, null).blockingFirst().threads.map { it.conversationId } }
        assertFalse(id in threads)
        // The conversation that opened the info closes on its result.
        shadowOf(compose).receiveResult(infoIntent, shadowOf(info).resultCode, shadowOf(info).resultIntent)
        assertTrue(compose.isFinishing)
    }

    @Test
    fun aDeleteFinishesAfterTheUserLeavesTheScreen() {
        val screen = openInfo()
        screen.get().act(R.id.nav_threads_delete)
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The tap runs before the dialog closes; the server's answer comes after the user is gone.
        while (prompt.isShowing) shadowOf(Looper.getMainLooper()).runOneTask()
        screen.pause().stop().destroy()
        waitUntil { offMain { app.database.threadDao().findByConversationId(id) } == null }
    }

    @Test
    fun aPhotoOnlyLastMessageIsShownAsPhotoAttachment() {
        signIn()
        waitUntil { "13125555988-13125550177" in listed() }
        val thread = offMain { app.database.threadDao().findByConversationId("13125555988-13125550177") }
        // Opens info directly with the stored thread as its extra, skipping the list and the
        // conversation.
        val info = Robolectric.buildActivity(ThreadInfoActivity::class.java,
            Intent(app, ThreadInfoActivity::class.java).putExtra("ThreadInfoExtra", thread)).setup().get()
        assertEquals("Photo Attachment", info.line(R.id.messageLine))
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.footerLayout).visibility)
    }

    @Test
    fun unblockCompletesForANumberWithNoLocalRow() {
        // Blocked on the server (seed) but not yet synced to this device's database.
        val login = offMain { app.apiService.requestToken(com.rennotec.api.dto.UserAuthenticationInfo("demo@rennotec.example", "password123", "")).blockingFirst() }
        prefs.edit().putString("UserToken", login.token).commit()
        var done = false
        // The test passes once the subscribe callback runs, showing the unblock completes without
        // a local row.
        BlockedNumberDataManager.getInstance(app).unblockNumber("13125550666").subscribe { done = true }
        waitUntil { done }
    }
}
