/*
 * Tests the compose mode of ComposeOrReplyTextMessageActivity, opened from MainActivity's
 * new-message button. It covers recipient entry by typing, pasting or picking a contact,
 * first-message validation, a camera attachment, and the hand-off to a conversation. openCompose
 * signs in, waits for the stored threads, and builds the activity from the intent MainActivity
 * started. Once a recipient resolves or a message is sent, the screen finishes itself and starts
 * the conversation; opened waits for the finish and returns that intent. Popup picking, snackbar
 * reading, FileProvider resets and the byte-limit check come from the top-level helpers in
 * ConversationTest.kt.
 */
package com.rennotec

import android.content.ClipData
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity
import com.rennotec.view.CutCopyPasteEditText
import com.stfalcon.chatkit.messages.MessageInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The new-message screen, opened by the threads list's new-message button. */
class ComposeTest : AppHost() {
    /**
     * One StubServer per test instance, closed by stopServer after each test.
     */
    private val server = StubServer()

    @After
    fun stopServer() = server.close()

    /**
     * Set by openCompose or directly by a test before any use.
     */
    private lateinit var main: MainActivity

    private fun openCompose(): ActivityController<ComposeOrReplyTextMessageActivity> {
        main = signIn()
        // The button is clicked only once the database holds all 7 threads.
        waitUntil { offMain { app.database.threadDao().getAll().size } == 7 }
        main.findViewById<View>(R.id.threadsNewButton).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The new-message button must start the activity with composing set to true.
        assertEquals(true, intent.getBooleanExtra("composing", false))
        return Robolectric.buildActivity(ComposeOrReplyTextMessageActivity::class.java, intent).setup()
    }

    private fun ComposeOrReplyTextMessageActivity.recipient() = findViewById<CutCopyPasteEditText>(R.id.composeMessageToNumber)

    /** The conversation the compose screen opened (and finished itself for). */
    private fun ComposeOrReplyTextMessageActivity.opened(): Intent {
        // Finishing and starting the conversation happen asynchronously, so isFinishing is polled
        // first. The next started intent is then the conversation, or null if nothing was started.
        waitUntil { isFinishing }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * A typed ten-digit number is formatted as (312) 555-0199, and the IME next action confirms
     * it. A camera photo is then attached: the activity creates the file, the test writes a JPEG
     * into it while the screen is paused, and the screen resumes. Sending creates thread
     * 13125555987-13125550199 on the server and in the database, and opens it.
     */
    @Test
    fun typedNumberWithTextAndCameraImageStartsANewThread() {
        val screen = openCompose()
        val act = screen.get()
        val recipient = act.recipient()
        recipient.setText("3125550199")
        assertEquals("(312) 555-0199", recipient.text.toString())
        recipient.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        // Runs the work that the editor action posted to the main looper before the attachment
        // steps begin.
        ShadowLooperIdle()

        // A photo from the camera: the app names the file, the camera fills it, the screen resumes.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        val input = act.findViewById<MessageInput>(R.id.composeInput)
        // Points FileProvider at this test's folders before the activity builds the capture's
        // output URI.
        freshFileProviderRoots(app)
        act.findViewById<View>(R.id.attachmentButton).performClick()
        pickFromPopup(app, act.getString(R.string.camera))
        screen.pause()
        ShadowLooperIdle() // the camera app runs meanwhile
        // The activity has created exactly one pending file for the capture; single fails
        // otherwise. The test then plays the camera by writing a 40 by 30 JPEG into that file.
        val capture = app.pendingAttachmentsDir!!.listFiles()!!.single()
        capture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        screen.resume()

        input.inputEditText.setText("Hello, new customer")
        input.button.performClick()
        val conversation = act.opened()
        val thread = conversation.getSerializableExtra("thread") as com.rennotec.api.model.MessageThread
        // The conversation id joins the account number and the recipient, both in 11-digit form,
        // with a hyphen.
        assertEquals("13125555987-13125550199", thread.conversationId)
        val sent = offMain { app.apiService.getMessageThread(token, thread.conversationId).blockingFirst().messages }.single()
        assertEquals("Hello, new customer", sent.body)
        assertEquals(1, sent.attachments!!.size)
        // The thread passed in the intent must equal the row stored for it.
        assertEquals(thread, offMain { app.database.threadDao().findByConversationId(thread.conversationId) })
        // The new thread opens as a conversation showing the photo and the text.
        val opened = Robolectric.buildActivity(ComposeOrReplyTextMessageActivity::class.java, conversation).setup().get()
        val list = opened.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.messagesList)
        // Two entries: the photo and the text are shown separately.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals("+1 312-555-0199", opened.findViewById<android.widget.TextView>(R.id.toolbarConversationReplyOrTextTextView).text.toString())
    }

    /**
     * A text with no recipient gives the invalid-number snackbar and keeps its text. A valid
     * recipient with empty text gives the empty-message snackbar. A three-digit recipient is
     * refused, and no thread is created or opened.
     */
    @Test
    fun emptyFirstTextAndShortNumberAreRefused() {
        val act = openCompose().get()
        // A text with no recipient is refused and kept for when one is given.
        val message = act.findViewById<MessageInput>(R.id.composeInput).inputEditText
        message.setText("See you at ten")
        act.findViewById<MessageInput>(R.id.composeInput).button.performClick()
        assertEquals(act.getString(R.string.invalidPhoneNumberError), act.snackbarText())
        assertEquals("See you at ten", message.text.toString())
        message.setText("")

        act.recipient().setText("3125550199")
        act.recipient().onEditorAction(EditorInfo.IME_ACTION_NEXT)
        act.findViewById<MessageInput>(R.id.composeInput).button.performClick()
        // The earlier message may still show until the thread lookup answers.
        waitUntil { act.snackbarText() == act.getString(R.string.text_message_empty) }

        act.recipient().setText("555")
        act.recipient().onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(act.getString(R.string.invalidPhoneNumberError), act.snackbarText())
        // Every send above was refused, so the screen stays open and no thread for 13125550199 is
        // stored.
        assertTrue(!act.isFinishing && offMain { app.database.threadDao().findByConversationId("13125555987-13125550199") } == null)
    }

    /**
     * The stored numbers are removed after signIn, so the compose screen built next finds none and
     * its toolbar shows unavailable_phone_number.
     */
    @Test
    fun openedWithNoStoredNumbersShowsNoneAvailable() {
        main = signIn()
        prefs.edit().remove("UserRennotecNumbers").commit()
        main.findViewById<View>(R.id.threadsNewButton).performClick()
        val act = Robolectric.buildActivity(ComposeOrReplyTextMessageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(act.getString(R.string.unavailable_phone_number),
            act.findViewById<TextView>(R.id.toolbarConversationReplyOrTextTextView).text.toString())
    }

    @Test
    fun overByteLimitEditsDropOnlyTheirOwnText() {
        val act = openCompose().get()
        checkByteLimit(act.findViewById<MessageInput>(R.id.composeInput).inputEditText, act.findViewById(R.id.outgoingMessageCharacterCount))
    }

    /**
     * Despite the capitalised name, this is a function that runs queued main-looper tasks at once.
     */
    private fun ShadowLooperIdle() = org.robolectric.shadows.ShadowLooper.idleMainLooper()

    /**
     * The clip has a tel: prefix and dots, and paste normalises it to +1 312-555-0142. A thread
     * with that number already exists, so confirming the recipient opens it as a conversation.
     */
    @Test
    fun pastedNumberOfAnExistingThreadOpensIt() {
        val act = openCompose().get()
        val clipboard = act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("number", "tel: 312.555.0142"))
        act.recipient().onTextContextMenuItem(android.R.id.paste)
        assertEquals("+1 312-555-0142", act.recipient().text.toString())
        act.recipient().onEditorAction(EditorInfo.IME_ACTION_NEXT)
        val conversation = act.opened()
        assertEquals(ComposeOrReplyTextMessageActivity::class.java.name, conversation.component?.className)
        assertEquals("13125555987-13125550142", (conversation.getSerializableExtra("thread") as com.rennotec.api.model.MessageThread).conversationId)
    }

    /**
     * The pick intent asks for phone data. The returned data URI resolves to the registered
     * contact, shown with its phone label, and the conversation receives both the thread and the
     * Contact.
     */
    @Test
    fun pickedContactOpensItsThreadWithTheContact() {
        val act = openCompose().get()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        DeviceContact("Dana Whitfield", "(773) 555-0111").register()
        act.findViewById<View>(R.id.openContactsCompose).performClick()
        val pick = shadowOf(act).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(Phone.CONTENT_TYPE, pick.intent.type)
        shadowOf(act).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")))
        assertEquals("Dana Whitfield (Mobile)", act.recipient().text.toString())
        val conversation = act.opened()
        assertEquals("13125555987-17735550111", (conversation.getSerializableExtra("thread") as com.rennotec.api.model.MessageThread).conversationId)
        assertEquals("Dana Whitfield", (conversation.getSerializableExtra("contact") as com.rennotec.contacts.Contact).displayName)
    }
}
