/*
 * Tests the reply mode of ComposeOrReplyTextMessageActivity for threads tapped in MainActivity's
 * list. It covers message loading and paging, attachment download, read marking on leave, text and
 * image replies, push refresh, deleted threads, the welcome thread and the full-screen attachment
 * view. openFromList signs in, waits for ThreadsDataManager to list 7 threads, lays the list out
 * so holders exist, taps the wanted row and builds the activity from the started intent. Results
 * are read from the message adapter's items, from the server through apiService and from the app
 * database. Top-level helpers at the end are shared with ComposeTest.
 */
package com.rennotec

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import android.view.Window
import org.robolectric.fakes.RoboMenuItem
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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

/** A conversation opened from the threads list, against the stand-in server. */
class ConversationTest : AppHost() {
    private val server = StubServer()

    @After
    fun stopServer() = server.close()

    /**
     * Returns the messages oldest first, since later checks take last() as the newest. A page of
     * 100 covers every thread used here, the largest having 53 messages.
     */
    private fun serverMessages(id: String) = offMain { app.apiService.getMessageThreadPage(token, id, 100, 0).blockingFirst().messages }

    /** Signs in, waits for the threads list and taps the row of the thread, as a user would. */
    private fun openFromList(id: String, before: () -> Unit = {}): ActivityController<ComposeOrReplyTextMessageActivity> {
        val main = signIn()
        before()
        val rows = main.findViewById<RecyclerView>(R.id.threadRecyclerView)
        // The lambda rereads the live data on each call, so the position is taken from the list as
        // it stands after the wait.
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
        // Reads the adapter's private items field by reflection, so these tests depend on that
        // field's name inside the chatkit adapter.
        val items = MessagesListAdapter::class.java.getDeclaredField("items").apply { isAccessible = true }
        return items.get(findViewById<RecyclerView>(R.id.messagesList).adapter) as List<ConversationMessage>
    }

    /**
     * Steps through one thread in stages. The first load shows 5 entries, the newest two being
     * images. Binding downloads both attachments into the cache, pausing marks the thread read, a
     * reply is sent and shown, and a newMessagesInThread broadcast fetches a text sent elsewhere.
     */
    @Test
    fun conversationLoadsShowsImagesRepliesAndIsMarkedReadOnLeave() {
        val id = "13125555988-13125550177"
        val screen = openFromList(id)
        val act = screen.get()
        waitUntil { act.shown().size == 5 }
        assertEquals("+1 312-555-0177", act.findViewById<android.widget.TextView>(R.id.toolbarConversationReplyOrTextTextView).text.toString())
        // imageUrl joins the message id and the attachment id with a colon, the same form
        // replyWithAGalleryImageSendsItAndShowsIt builds from a sent message.
        assertEquals(listOf("m1024:a3", "m1024:a2"), act.shown().take(2).map { it.imageUrl })
        assertEquals("Your quote is ready, want me to send it over?", act.shown().last().text)

        // The list binds the image entries, which downloads their attachments into the thread's cache.
        val list = act.findViewById<RecyclerView>(R.id.messagesList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // The thread's cache folder path is attachmentsDir with the conversation id appended to
        // the string.
        val cache = File(app.attachmentsDir + id)
        waitUntil { cache.list().orEmpty().size == 2 }
        // Cached files are named after the imageUrl with a .png extension.
        assertEquals(setOf("m1024:a2.png", "m1024:a3.png"), cache.list()!!.toSet())

        // Leaving (the newest shown being unread) marks the thread read on the server and in the database.
        screen.pause()
        waitUntil { serverMessages(id).all { it.read } }
        waitUntil { offMain { app.database.threadDao().findByConversationId(id) }!!.lastMessage.read }
        screen.resume()

        // Reply with text: it is sent to the server and shown as the newest entry.
        val input = act.findViewById<MessageInput>(R.id.input)
        input.inputEditText.setText("Thanks, got both")
        input.button.performClick()
        // The reply raises the count from 5 to 6 and comes first, because shown lists the newest
        // first.
        waitUntil { act.shown().size == 6 }
        assertEquals("Thanks, got both", act.shown().first().text)
        assertEquals("Thanks, got both", serverMessages(id).last().body)

        // A text for this thread arrives (push): the screen fetches and shows it.
        offMain { app.apiService.sendMessage(token, id, OutboundMessageRequest("Sent from the web", null)).blockingFirst() }
        // The broadcast carries only the conversation id, so the message must already be on the
        // server for the screen to fetch it.
        LocalBroadcastManager.getInstance(act).sendBroadcast(Intent("newMessagesInThread").putExtra("conversationId", id))
        waitUntil { act.shown().first().text == "Sent from the web" }

    }

    /**
     * The screen is destroyed right after its messages load. The read marking must therefore
     * finish after the activity is gone and still update the database.
     */
    @Test
    fun leftForGoodTheThreadIsStillMarkedReadWhenTheServerAnswers() {
        val id = "13125555988-13125550177"
        val screen = openFromList(id)
        waitUntil { screen.get().shown().size == 5 }
        // The server's answer arrives only after the screen is gone.
        screen.pause().stop().destroy()
        waitUntil { offMain { app.database.threadDao().findByConversationId(id) }!!.lastMessage.read }
    }

    private fun swipeDown(act: ComposeOrReplyTextMessageActivity) {
        // SwipeRefreshLayout notifies its listener only for a user's drag, so the test sets
        // refreshing itself and calls the private mListener by reflection. It then waits for the
        // screen to clear refreshing, which marks the page load as done.
        val refresh = act.findViewById<SwipeRefreshLayout>(R.id.conversationSwipeRefresh)
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { !refresh.isRefreshing }
    }

    /**
     * Fifty notes are sent before the screen opens, giving the thread 53 messages. The first page
     * shows the newest 25 and the first swipe adds 25 more. The second swipe adds the last 3, and
     * a third swipe finds nothing and shows the start-of-thread snackbar.
     */
    @Test
    fun swipingLoadsEachOlderPageOnceThenTellsTheStart() {
        val id = "13125555987-18475550190"
        val act = openFromList(id) {
            offMain { (1..50).forEach { app.apiService.sendMessage(token, id, OutboundMessageRequest("Note $it", null)).blockingFirst() } }
        }.get()
        waitUntil { act.shown().size == 25 }
        assertEquals((50 downTo 26).map { "Note $it" }, act.shown().map { it.text })
        swipeDown(act)
        assertEquals(50, act.shown().size)
        swipeDown(act)
        assertEquals(53, act.shown().size)
        // After two swipes every server message appears exactly once, newest first, so no page was
        // loaded twice or skipped.
        assertEquals(serverMessages(id).map { it.id }.reversed(), act.shown().map { it.id })
        swipeDown(act)
        assertEquals("This is the start of the text message thread. No more messages to load.",
            act.snackbarText())
    }

    /** The user picks a picture from the gallery; the gallery hands back a content URI of it. */
    private fun pickFromGallery(act: ComposeOrReplyTextMessageActivity) {
        freshFileProviderRoots(app)
        // The picture is written into pendingAttachmentsDir and shared through the app's own
        // FileProvider authority, which gives a content URI like a gallery's.
        val picture = File(app.pendingAttachmentsDir, "beach.jpg").apply { parentFile!!.mkdirs() }
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val uri = androidx.core.content.FileProvider.getUriForFile(app, "com.rennotec.fileprovider", picture)
        // Registers a gallery activity so that ACTION_GET_CONTENT for images resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery.app"; name = "Gallery" } })
        act.findViewById<View>(R.id.attachmentButton).performClick()
        pickFromPopup(app, act.getString(R.string.gallery))
        val pick = shadowOf(act).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Answers the activity's pending request with the picture's URI, as the gallery would.
        shadowOf(act).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Sends an image with no text. The server message has an empty body and one attachment, and
     * the newest entry shows that attachment by message id and attachment id.
     */
    @Test
    fun replyWithAGalleryImageSendsItAndShowsIt() {
        val id = "13125555988-16305550123"
        val act = openFromList(id).get()
        waitUntil { act.shown().size == 3 }
        pickFromGallery(act)

        act.findViewById<MessageInput>(R.id.input).button.performClick()
        waitUntil { act.shown().size == 4 }
        val sent = serverMessages(id).last()
        assertEquals("", sent.body)
        assertEquals(1, sent.attachments!!.size)
        assertEquals("${sent.id}:${sent.attachments!!.single().id}", act.shown().first().imageUrl)
    }

    /** The camera stores its landscape pixels with a quarter-turn in the photo's metadata. */
    @Test
    fun replyWithACameraPhotoAndText() {
        val id = "13125555988-16305550123"
        val screen = openFromList(id)
        val act = screen.get()
        waitUntil { act.shown().size == 3 }
        freshFileProviderRoots(app)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        act.findViewById<View>(R.id.attachmentButton).performClick()
        pickFromPopup(app, act.getString(R.string.camera))
        val camera = shadowOf(act).nextStartedActivityForResult.intent
        // The capture intent's EXTRA_OUTPUT is a content URI from the app's FileProvider, which is
        // where the camera writes.
        assertEquals("com.rennotec.fileprovider", camera.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!.authority)
        screen.pause()
        org.robolectric.shadows.ShadowLooper.idleMainLooper() // the camera app runs meanwhile
        val capture = app.pendingAttachmentsDir!!.listFiles()!!.single()
        capture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The orientation tag is written after the pixels, because Bitmap.compress writes no EXIF.
        ExifInterface(capture).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        screen.resume()

        val input = act.findViewById<MessageInput>(R.id.input)
        input.inputEditText.setText("This one")
        input.button.performClick()
        waitUntil { act.shown().size == 5 }
        val sent = serverMessages(id).last()
        assertEquals("This one", sent.body)
        // The text and the image arrive as two entries: the newest has no image, and the one after
        // it holds the attachment.
        assertEquals(listOf(null, "${sent.id}:${sent.attachments!!.single().id}"), act.shown().take(2).map { it.imageUrl })
        // It is sent upright, in portrait size.
        val sentImage = offMain { app.apiService.downloadAttachment(token, sent.id, sent.attachments!!.single().id).map { it.bytes() }.blockingFirst() }
        // inJustDecodeBounds reads only the dimensions. The 40 by 30 capture turned a quarter
        // becomes 30 by 40, and 960 by 1280 is that upright shape scaled by 32.
        val options = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeByteArray(sentImage, 0, sentImage.size, options)
        assertEquals(listOf(960, 1280), listOf(options.outWidth, options.outHeight))
        // The capture is deleted once sent.
        waitUntil { !capture.exists() }
    }

    /**
     * Opening thread info and returning with a cancelled result must not stop later resumes from
     * refreshing. It also must not be taken for a gallery result.
     */
    @Test
    fun afterThreadInfoLaterVisitsRefreshAndAGalleryPickIsAttached() {
        val id = "13125555988-16305550123"
        val screen = openFromList(id)
        waitUntil { screen.get().shown().size == 3 }
        val act = screen.get()
        act.findViewById<View>(R.id.threadsInfoButton).performClick()
        val info = shadowOf(act).nextStartedActivityForResult
        assertEquals(com.rennotec.messaging.info.ThreadInfoActivity::class.java.name, info.intent.component?.className)
        screen.pause()
        // The result is delivered between pause and resume, in the order the platform calls
        // onActivityResult before onResume.
        shadowOf(act).receiveResult(info.intent, android.app.Activity.RESULT_CANCELED, null)
        screen.resume()

        // A text sent from elsewhere meanwhile shows on the next visit.
        offMain { app.apiService.sendMessage(token, id, OutboundMessageRequest("Sent from the web", null)).blockingFirst() }
        // A pause and resume alone must refresh the thread, bringing in the text sent meanwhile as
        // a fourth entry.
        screen.pause().resume()
        waitUntil { act.shown().size == 4 }
        // The thread info result did not take the gallery's place.
        pickFromGallery(act)
        act.findViewById<MessageInput>(R.id.input).button.performClick()
        waitUntil { act.shown().size == 5 }
        assertFalse(act.isFinishing)
    }

    /**
     * With the server closed the send fails. The text stays in the box, the retry snackbar shows,
     * and the list stays at 3 entries.
     */
    @Test
    fun failedSendKeepsTheTextAndOffersRetry() {
        val act = openFromList("13125555988-16305550123").get()
        waitUntil { act.shown().size == 3 }
        server.close()
        val input = act.findViewById<MessageInput>(R.id.input)
        input.inputEditText.setText("Are you there?")
        input.button.performClick()
        waitUntil { act.snackbarText() != null }
        assertEquals(act.getString(R.string.text_message_please_try_again), act.snackbarText())
        assertEquals("Are you there?", input.inputEditText.text.toString())
        assertEquals(3, act.shown().size)
    }

    /**
     * The thread is deleted on the server between sign-in and opening, so the screen finds no
     * thread. A dialog shows, the local thread is removed, and OK finishes the screen.
     */
    @Test
    fun threadDeletedOnTheServerShowsTheDialogAndOkCloses() {
        val id = "13125555988-13125550142"
        val screen = openFromList(id) {
            offMain { app.apiService.deleteMessageThread(token, id, null).blockingAwait() }
        }
        val act = screen.get()
        // Read right after setup, so the dialog must already be showing once the activity has been
        // built.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(act.getString(R.string.messageNotFoundBody), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        waitUntil { offMain { app.database.threadDao().findByConversationId(id) } == null }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { act.isFinishing }
    }

    /**
     * The welcome thread's 4 entries come from string resources, newest first. Input, attachments
     * and swipe refresh are disabled, and pausing sets TextWelcomeMessageRead in the RennotecUser
     * preferences.
     */
    @Test
    fun welcomeThreadShowsItsMessagesLocallyAndIsMarkedReadOnLeave() {
        val screen = openFromList(app.getString(R.string.welcome_message_conversationID))
        val act = screen.get()
        waitUntil { act.shown().size == 4 }
        assertEquals(listOf(R.string.last_welcome_message, R.string.third_welcome_message, R.string.second_welcome_message, R.string.first_welcome_message).map { act.getString(it) },
            act.shown().map { it.text })
        val input = act.findViewById<MessageInput>(R.id.input)
        assertFalse(input.inputEditText.isEnabled)
        assertFalse(act.findViewById<View>(R.id.attachmentButton).isEnabled)
        assertFalse(act.findViewById<SwipeRefreshLayout>(R.id.conversationSwipeRefresh).isEnabled)
        screen.pause()
        assertTrue(app.getSharedPreferences("RennotecUser", 0).getBoolean("TextWelcomeMessageRead", false))
    }

    @Test
    fun overByteLimitEditsDropOnlyTheirOwnText() {
        val act = openFromList("13125555988-16305550123").get()
        checkByteLimit(act.findViewById<MessageInput>(R.id.input).inputEditText, act.findViewById(R.id.conversationOutgoingMessageCharacterCount))
    }

    /**
     * The same fixed 480 by 4000 layout pass, returning the list so calls can be chained. It is
     * run again before each holder lookup.
     */
    private fun RecyclerView.layOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    /** An image tapped in the conversation opens full screen; it is saved to Pictures and shared. */
    @Test
    fun attachmentFullScreenSavesAndShares() {
        val id = "13125555988-13125550177"
        val act = openFromList(id).get()
        waitUntil { act.shown().size == 5 }
        val list = act.findViewById<RecyclerView>(R.id.messagesList).layOut()
        waitUntil { File(app.attachmentsDir + id).list().orEmpty().size == 2 }
        // Position 1 is the older image, whose file m1024:a2.png is checked below.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { act.supportFragmentManager.findFragmentByTag("AttachmentDisplay")?.isResumed == true }
        // The info button is hidden while an attachment is full screen, and shows again after
        // leaving it.
        assertEquals(View.GONE, act.findViewById<View>(R.id.threadsInfoButton).visibility)

        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Triggers the save action through onMenuItemSelected with a RoboMenuItem of that id.
        act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_save_attachment))
        // Saving copies the cached file byte for byte into rennotecPublicDir under the same name,
        // then broadcasts a media scan.
        val saved = File(app.rennotecPublicDir, "m1024:a2.png")
        assertTrue(saved.exists())
        assertTrue(File(app.attachmentsDir + id, "m1024:a2.png").readBytes().contentEquals(saved.readBytes()))
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).broadcastIntents.last().action)

        // Sharing builds a FileProvider URI for the saved picture, so the roots are reset to this
        // test's folders first.
        freshFileProviderRoots(app)
        act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_share_attachment))
        val chooser = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/png", share.type)
        val stream = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.rennotec.fileprovider", stream.authority)
        // The saved file sits under the rennotec_pictures root, with the colon in its name
        // percent-encoded as %3A.
        assertEquals("/rennotec_pictures/m1024%3Aa2.png", stream.encodedPath)

        // Up leaves the full screen for the conversation.
        act.onSupportNavigateUp()
        waitUntil { act.supportFragmentManager.findFragmentByTag("Conversation")?.isResumed == true }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.threadsInfoButton).visibility)

        // Back leaves it the same way; a text arriving afterwards only refreshes the conversation.
        list.layOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { act.supportFragmentManager.findFragmentByTag("AttachmentDisplay")?.isResumed == true }
        act.onBackPressed()
        waitUntil { act.supportFragmentManager.findFragmentByTag("Conversation")?.isResumed == true }
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.threadsInfoButton).visibility)
        offMain { app.apiService.sendMessage(token, id, OutboundMessageRequest("One more", null)).blockingFirst() }
        LocalBroadcastManager.getInstance(act).sendBroadcast(Intent("newMessagesInThread").putExtra("conversationId", id))
        waitUntil { act.shown().first().text == "One more" }
    }
}

/**
 * The message box of [input] at its 1000-byte limit: an insert mid-text, and a replacement with
 * fewer characters but more bytes, each drop only the characters they put in.
 */
fun checkByteLimit(input: android.widget.EditText, count: TextView) {
    // In UTF-8 the two a's take 1 byte each and é takes 2, so 2 + 499 × 2 = 1000 bytes, exactly
    // the limit.
    val atLimit = "aa" + "é".repeat(499)
    input.setText(atLimit)
    // Three more bytes would make 1003, so the insert is dropped and the text is unchanged.
    input.text.insert(10, "xyz")
    assertEquals(atLimit, input.text.toString())
    // Replacing the two a's (2 bytes) with € (3 bytes) would give 1001 bytes. The euro is dropped,
    // the removed a's stay removed, and 998 bytes remain.
    input.text.replace(0, 2, "€")
    assertEquals("é".repeat(499), input.text.toString())
    // The counter shows bytes, not characters: 499 characters read as 998.
    assertEquals("998/1000", count.text.toString())
}

/** Taps the item of an AppCompat popup menu (the attachment button's) with this title. */
fun pickFromPopup(app: RennotecApplication, title: String) {
    // Idles first so that the popup opened by the last click is showing.
    org.robolectric.shadows.ShadowLooper.idleMainLooper()
    // Collects every ListView in the popup's tree, and single requires exactly one.
    fun lists(v: View): List<ListView> = if (v is ListView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } }.orEmpty()
    val list = lists(shadowOf(app).latestPopupWindow.contentView).single()
    // Matches on each item's toString, which for menu items gives their title.
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
    list.performItemClick(null, position, 0)
}

/** The text of the newest snackbar the screen shows, if any. */
fun android.app.Activity.snackbarText(): String? {
    // Idles first so that snackbars posted by the last action are attached. The last match in tree
    // order is returned, or null when none is shown.
    org.robolectric.shadows.ShadowLooper.idleMainLooper()
    fun texts(v: View): List<TextView> = if (v is TextView && v.id == com.google.android.material.R.id.snackbar_text) listOf(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty()
    return texts(window.decorView).lastOrNull()?.text?.toString()
}

/**
 * FileProvider keeps the roots it read in a static cache, which outlives Robolectric's per-test
 * folders; and Robolectric keeps the public Pictures folder outside its external storage root,
 * which on a device holds it. This puts both right for the running test.
 */
fun freshFileProviderRoots(app: RennotecApplication) {
    // The external storage root is set two levels above rennotecPublicDir, so the public pictures
    // folder lies inside it.
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(app.rennotecPublicDir.parentFile!!.parentFile!!.toPath())
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    // Creates the provider again from its registered ProviderInfo, read with meta data, so it is
    // attached for the running test.
    Robolectric.buildContentProvider(androidx.core.content.FileProvider::class.java)
        .create(app.packageManager.resolveContentProvider("com.rennotec.fileprovider", android.content.pm.PackageManager.GET_META_DATA)!!)
}
