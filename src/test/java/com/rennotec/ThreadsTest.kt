/*
 * Covers the main screen's threads list against the stub server: loading and paging, rows with
 * their read markers and contact names, and filtering by outgoing number. It also covers pull to
 * refresh, the long-press actions for marking read and deleting one or several threads, and that
 * those actions finish after the screen is destroyed. Helpers read what the user sees from the
 * threads manager's LiveData, the stored rows from the database and the server's state through the
 * API, so assertions can compare all three. Each test starts a fresh server and closes it
 * afterwards.
 */
package com.rennotec

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rennotec.api.model.Call
import com.rennotec.api.model.OutboundMessageRequest
import com.rennotec.api.model.RennotecNumber
import com.rennotec.data.ConversationMessage
import com.rennotec.data.ThreadsDataManager
import com.rennotec.messaging.history.ThreadRecyclerAdapter
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.net.InetSocketAddress

/** The text threads list and its actions, against the stand-in server. */
class ThreadsTest : AppHost() {
    /**
     * One process per test instance, stopped in stopServer.
     */
    private val server = StubServer()
    /**
     * The six conversations the server seeds; the list shows them plus the welcome thread, which
     * is why counts of 7 are awaited.
     */
    private val seeded = listOf("13125555987-13125550142", "13125555987-17735550111", "13125555988-13125550177",
        "13125555988-16305550123", "13125555987-18475550190", "13125555988-13125550142")

    @After
    fun stopServer() = server.close()

    /**
     * The server's thread ids from the first page of 25, which holds the whole seed.
     */
    private fun serverThreads() = offMain { app.apiService.listMessageThreads(token, 25, 0, null).blockingFirst().threads.map { it.conversationId } }
    /**
     * Reads the LiveData's current value without observing it; a null value, before the manager
     * posts a list, reads as empty.
     */
    private fun listed() = ThreadsDataManager.getInstance(app).threadsLive.value.orEmpty().map { it.conversationId }
    private fun stored(id: String) = offMain { app.database.threadDao().findByConversationId(id) }

    /**
     * Gives the list a fixed 480 by 4000 size so every row is bound and
     * findViewHolderForAdapterPosition can reach it.
     */
    private fun MainActivity.rows(): RecyclerView = findViewById<RecyclerView>(R.id.threadRecyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    private fun MainActivity.row(id: String) =
        rows().findViewHolderForAdapterPosition(listed().indexOf(id)) as ThreadRecyclerAdapter.ThreadViewHolder

    /** Long-presses a row and picks an item of its popup menu. */
    private fun MainActivity.rowAction(id: String, title: String) {
        row(id).itemView.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Picks the item by its visible title, so first throws if no entry carries that title.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // Calls the popup's listener directly, as a tap on the item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun threadsLoadShowFilterAndRefresh() {
        val main = signIn()
        // Seven is the six seeded threads plus the welcome thread, which the list puts first.
        waitUntil { listed().size == 7 }
        assertEquals(main.getString(R.string.welcome_message_conversationID), listed().first())
        assertEquals(seeded.toSet(), listed().drop(1).toSet())
        val unread = main.row("13125555987-13125550142")
        assertEquals("+1 312-555-0142", unread.contactNumber.text.toString())
        assertEquals("Never mind, running late, can we make it 3:30?", unread.lastMessage.text.toString())
        // The unread marker is visible for a thread whose last message is unread and invisible,
        // keeping its space, once read.
        assertEquals(View.VISIBLE, unread.readImage.visibility)
        assertEquals(View.INVISIBLE, main.row("13125555987-18475550190").readImage.visibility)
        // A last message with only an attachment shows a photo label instead of its body.
        assertEquals("Photo Attachment", main.row("13125555988-13125550177").lastMessage.text.toString())

        // Filter by outgoing number: the menu offers "All messages" and the messaging-active numbers.
        val title = main.findViewById<TextView>(R.id.toolbarThreadsTextView)
        title.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals(listOf("All messages", "+1 312-555-5987", "+1 312-555-5988"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // Item 102 is the entry for the second number; three seeded threads use it and the welcome
        // thread drops out, so 3 rows remain.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.findItem(102))
        waitUntil { listed().size == 3 }
        assertTrue(listed().all { it.startsWith("13125555988-") })
        assertEquals("+1 312-555-5988", title.text.toString())
        title.performClick()
        // Item 0, All messages, clears the filter and brings back all seven rows.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.findItem(0))
        waitUntil { listed().size == 7 }

        // A text sent from elsewhere starts a thread on the server; pulling to refresh brings it in.
        offMain { app.apiService.sendMessage(token, "13125555987-15550001111", OutboundMessageRequest("Hello from the web", null)).blockingFirst() }
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.threadsSwipeRefresh)
        // setRefreshing(true) does not call the listener, so the private mListener is read by
        // reflection and called, as a swipe would.
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Eight rows means the new server thread was added, and the spinner must be off once the
        // fetch finishes.
        waitUntil { listed().size == 8 && !refresh.isRefreshing }
        assertEquals("Hello from the web", stored("13125555987-15550001111")!!.lastMessage.body)
    }

    @Test
    fun rowsShowTheContactNameOnlyWithContactsPermission() {
        // The device contact exists before sign-in, but without READ_CONTACTS the row still shows
        // the formatted number.
        DeviceContact("Pat Smith", "+13125550142").register()
        val main = signIn()
        waitUntil { listed().size == 7 }
        assertEquals("+1 312-555-0142", main.row("13125555987-13125550142").contactNumber.text.toString())
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Rebinding after the grant makes the adapter look names up again; a number with no
        // contact keeps its formatted form.
        main.rows().adapter!!.notifyDataSetChanged()
        assertEquals("Pat Smith", main.row("13125555987-13125550142").contactNumber.text.toString())
        assertEquals("+1 773-555-0111", main.row("13125555987-17735550111").contactNumber.text.toString())
    }

    @Test
    fun pagesAreFetchedUntilTheServerTotal() {
        prefsSignedIn()
        // With the first argument 2, six stored rows show the manager kept requesting pages until
        // it reached the server's total of 6.
        ThreadsDataManager.getInstance(app).fetchThreadsFromApi(2, 0, 0)
        waitUntil { offMain { app.database.threadDao().getAll().size } == 6 }
        assertEquals(6, ThreadsDataManager.getInstance(app).totalThreads)
    }

    private fun prefsSignedIn() {
        // Gets a token straight from the API and stores it without going through any screen.
        val login = offMain { app.apiService.requestToken(com.rennotec.api.dto.UserAuthenticationInfo("demo@rennotec.example", "password123", "")).blockingFirst() }
        app.getSharedPreferences("RennotecUser", 0).edit().putString("UserToken", login.token).commit()
    }

    @Test
    fun markReadDeleteOneAndDeleteSeveral() {
        val main = signIn()
        waitUntil { listed().size == 7 }

        main.rowAction("13125555987-13125550142", "Mark as Read")
        // Marking read is confirmed in three places: the stored last message, every message on the
        // server and the row's marker.
        waitUntil { stored("13125555987-13125550142")!!.lastMessage.read }
        val messages = offMain { app.apiService.getMessageThread(token, "13125555987-13125550142").blockingFirst().messages }
        assertTrue(messages.all { it.read })
        assertEquals(View.INVISIBLE, main.row("13125555987-13125550142").readImage.visibility)

        main.rowAction("13125555988-16305550123", "Delete")
        confirm()
        waitUntil { stored("13125555988-16305550123") == null && "13125555988-16305550123" !in listed() }
        assertFalse("13125555988-16305550123" in serverThreads())

        // Select several: the first through the popup, the others by tapping their rows' overlays.
        val rest = listed()
        main.rowAction(rest[0], main.getString(R.string.selectMultiple))
        rest.drop(1).forEach { main.row(it).deleteView.performClick() }
        main.findViewById<View>(R.id.imv_threads_multi_delete_button).performClick()
        // After one delete, 6 threads remain and all are selected, so the prompt names 6.
        assertEquals(main.getString(R.string.delete_n_threads, 6), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        confirm()
        waitUntil { listed().isEmpty() }
        assertTrue(serverThreads().isEmpty())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyThread).visibility)
        // Deleting everything also removes the welcome thread from the database.
        assertNull(stored(main.getString(R.string.welcome_message_conversationID)))
    }

    @Test
    fun aLastMessageWithoutTheUserEmailKeyIsStored() {
        // The last message has no user email key, which is the case this test stores.
        val json = """{"threads": [{"conversation_id": "13125555987-13125550199", "contact_number": "13125550199",
            "rennotec_number": "13125555987", "last_message_at": "2026-12-14T22:10:00+0000", "last_message": {"id": "m9",
            "body": "Hello", "read": false, "created_at_micro_seconds": 1.7E15, "rennotec_number": "13125555987",
            "contact_number": "13125550199", "message_direction": "incoming", "created_at": "2026-12-14T22:10:00+0000",
            "updated_at": "2026-12-14T22:10:00+0000", "attachments": null}}],
            "pagination": {"limit": 25, "offset": 0, "count": 1, "total": 1}}"""
        // A local HTTP server on a free port answers every path with this JSON and replaces the
        // stub server's URL for this fetch.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(json.toByteArray()) } }
        http.start()
        System.setProperty("rennotec.api.url", "http://127.0.0.1:${http.address.port}/api/")
        ThreadsDataManager.getInstance(app).fetchThreadsFromApi(25, 0, 25)
        waitUntil { stored("13125555987-13125550199") != null }
        // The missing key is stored as an empty email address rather than rejected.
        assertEquals("", stored("13125555987-13125550199")!!.lastMessage.emailAddress)
        http.stop(0)
    }

    @Test
    fun refreshedCopiesFindTheirEntryInHashSets() {
        prefsSignedIn()
        val id = "13125555987-13125550142"
        fun thread() = offMain { app.apiService.listMessageThreads(token, 25, 0, null).blockingFirst().threads.first { it.conversationId == id } }
        fun voicemail() = offMain { app.apiService.listVoicemails(token).blockingFirst().voicemails.first { it.voicemailId == 301L } }
        fun mailbox() = offMain { app.apiService.listVoicemailBoxes(token).blockingFirst().mailboxes.first { it.id == 201L } }
        // Copies taken before the server changes them: a thread, its last message, the wrapper
        // built from it, a voicemail and a mailbox.
        val old = listOf(thread(), thread().lastMessage, ConversationMessage(thread().lastMessage), voicemail(), mailbox())
        offMain {
            // These server changes make each refreshed copy differ from its old one, which the
            // first assertion below checks.
            app.apiService.markThreadRead(token, id, null).blockingFirst()
            app.apiService.markVoicemailRead(token, 301L).blockingFirst()
            app.apiService.deleteVoicemail(token, 302L).blockingAwait()
        }
        val call = offMain { app.apiService.getCallHistory(token).blockingFirst().calls.first() }
        // A call copy with a different result, and a number with only its id set, are compared the
        // same way.
        val pairs = old.zip(listOf(thread(), thread().lastMessage, ConversationMessage(thread().lastMessage), voicemail(), mailbox())) +
            listOf(call to Call(call.id, call.type, call.duration, call.date, call.callerCName, call.callerNumber, call.calledNumber, "missed", null),
                // The form NumberSelection looks a stored number up with.
                RennotecNumber(101, "13125555987", true, true, true, "messaging_active") to RennotecNumber(101, "", false, false, false, null))
        for ((stale, fresh) in pairs) {
            // Each pair must differ in content yet be found in a hash set holding the other, so
            // equality and hashing must ignore the fields that changed.
            assertFalse(stale.toString() == fresh.toString())
            assertTrue("$fresh", fresh in hashSetOf(stale))
        }
    }

    @Test
    fun recycledRowsShowTheirOwnThreadsSelection() {
        val main = signIn()
        waitUntil { listed().size == 7 }
        val selected = listed()[0]
        main.rowAction(selected, main.getString(R.string.selectMultiple))
        // A short list, scrolled to its end and back, recycles each row for other threads.
        val rows = main.rows().apply {
            // A 100-pixel-tall list shows only a few rows, so scrolling 4000 down and back rebinds
            // recycled holders to other threads.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 100)
        }
        // Reflection reaches the adapter's private selection LiveData and its observer map, so
        // registered observers can be counted.
        val deleteMode = ThreadRecyclerAdapter::class.java.getDeclaredField("isInDeleteMode").apply { isAccessible = true }.get(rows.adapter) as LiveData<*>
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(deleteMode)
        fun observerCount() = observers.javaClass.getMethod("size").invoke(observers) as Int
        fun scrollDownAndBack() = listOf(4000, -4000).forEach { dy ->
            rows.scrollBy(0, dy)
            for (i in 0 until rows.childCount) {
                val holder = rows.getChildViewHolder(rows.getChildAt(i)) as ThreadRecyclerAdapter.ThreadViewHolder
                // Only the selected thread's overlay is at 0.2 alpha; every other bound row must
                // be reset to 0.
                assertEquals(if (listed()[holder.adapterPosition] == selected) 0.2f else 0f, holder.deleteView.alpha)
            }
        }
        scrollDownAndBack()
        // Each row registers one observer of selection mode, however often it is bound.
        val registered = observerCount()
        scrollDownAndBack()
        assertEquals(registered, observerCount())
    }

    @Test
    fun deleteAndMarkReadFinishAfterTheUserLeavesTheScreen() {
        prefsSignedIn()
        // Built from a stored token instead of signIn, so the controller can later drive the
        // lifecycle.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { listed().size == 7 }
        screen.get().rowAction("13125555987-17735550111", "Delete")
        val prompt = ShadowDialog.getLatestDialog()
        confirm()
        // The tap runs before the dialog closes; the server's answer comes later.
        while (prompt.isShowing) shadowOf(Looper.getMainLooper()).runOneTask()
        // Mark as read is issued while the delete is under way, and both must finish after the
        // activity is destroyed.
        screen.get().rowAction("13125555987-13125550142", "Mark as Read")
        screen.pause().stop().destroy()
        waitUntil { stored("13125555987-17735550111") == null && stored("13125555987-13125550142")!!.lastMessage.read }
        assertFalse("13125555987-17735550111" in serverThreads())
    }

    @Test
    fun aDeletedWelcomeThreadStaysDeletedWhenTheAppComesBack() {
        prefsSignedIn()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val welcome = app.getString(R.string.welcome_message_conversationID)
        waitUntil { welcome in listed() }
        screen.get().rowAction(welcome, "Delete")
        confirm()
        waitUntil { stored(welcome) == null }
        // Pausing, stopping and restarting the screen is the user returning to the app; resuming
        // must not bring the deleted welcome thread back.
        screen.pause().stop().start().resume()
        // Gives background work time to run, then runs the main looper, before checking the row is
        // still absent.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(stored(welcome))
    }
}
