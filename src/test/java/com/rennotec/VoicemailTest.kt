/*
 * Drives the voicemail list screen and the voicemail info screen under Robolectric, and checks
 * each action both on screen and in what the server and the local database hold afterwards. Each
 * test starts in openVoicemail, which signs in and waits for the seven rows. It then reaches rows
 * through the row helpers, which lay the RecyclerView out again before each lookup, so a view
 * holder exists for every position and reflects the last click. The @Before method binds the app's
 * real audio service and gives every media file a fixed length, so play and pause can be asserted.
 */
package com.rennotec

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.rennotec.api.model.Voicemail
import com.rennotec.binding.FragmentVoicemailInfoBinding
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity
import com.rennotec.services.VoicemailAudioService
import com.rennotec.voicemail.VoicemailActivityFragment
import com.rennotec.voicemail.VoicemailAdapter
import com.rennotec.voicemail.info.VoicemailInfoActivity
import com.rennotec.voicemail.info.VoicemailInfoActivityFragment
import androidx.databinding.DataBindingUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** The voicemail list and the voicemail info screen, against the stand-in server. */
class VoicemailTest : AppHost() {
    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * server. It is closed in stopServer, and the playback test closes it early to go offline.
     */
    private val server = StubServer()

    @After
    fun stopServer() = server.close()

    /** The host's part of binding the app's own service, which Robolectric leaves to the test; any audio plays 3 s. */
    @Before
    fun audioHost() {
        val service = Robolectric.setupService(VoicemailAudioService::class.java)
        // Robolectric does not connect bindService to a service by itself. The service is
        // therefore created here and its binder registered under the service's component name, so
        // a later bind by the app connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VoicemailAudioService::class.java), service.onBind(Intent()))
        // Every data source reports a duration of 3000 ms and no preparation delay. Playback
        // started by a test is then still running when isPlaying is checked.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    /**
     * Reads the list as the server now gives it, so a test can tell that an action reached the
     * server and not only the screen.
     */
    private fun serverVoicemails() = offMain { app.apiService.listVoicemails(token).blockingFirst().voicemails }
    /**
     * Gives the stored voicemail with that id, or null when the database has none; the delete
     * checks rely on the null.
     */
    private fun stored(id: Long) = offMain { app.database.voicemailDao().getAll().firstOrNull { it.voicemailId == id } }

    /**
     * The tests read the bound audio service from this fragment.
     */
    private fun MainActivity.list() = supportFragmentManager.fragments.filterIsInstance<VoicemailActivityFragment>().first()
    private fun MainActivity.rows(): RecyclerView = findViewById<RecyclerView>(R.id.voicemailRecyclerView).apply {
        // The list is measured and laid out at 480 by 6000 px on every call, tall enough for all
        // seven rows. A bare main.rows() after a click is just this pass, run so the clicked rows
        // are rebound before they are read.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 6000)
    }
    /**
     * The cast has no null check, so a position past the list, or one with no laid-out holder,
     * throws instead of giving null.
     */
    private fun MainActivity.row(i: Int) = rows().findViewHolderForAdapterPosition(i) as VoicemailAdapter.VoicemailViewHolder
    /**
     * Caller names of all rows in adapter order, each read after a fresh layout.
     */
    private fun MainActivity.rowTexts() = (0 until rows().adapter!!.itemCount).map { row(it).numberView.text.toString() }

    private fun openVoicemail(): MainActivity {
        val main = signIn()
        main.selectNavItem(R.id.nav_voicemail, null)
        // Seven rows means the welcome voicemail plus six from the server (301 to 306). After the
        // deletes in deleteOneAndSeveral, the server keeps four of them.
        waitUntil { main.rows().adapter!!.itemCount == 7 }
        return main
    }

    private fun confirm() {
        // The wait covers a confirmation dialog that appears only after the click that asks for it
        // has been handled.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun pickFilter(main: MainActivity, title: String) {
        main.findViewById<TextView>(R.id.toolbarVoicemailTextView).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Picks the menu item whose title matches; first throws if none does.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // Calls the popup's click listener directly, which the shadow exposes, instead of clicking
        // a menu view.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    @Test
    fun listLoadsWithWelcomeFiltersByMailboxAndExpandingMarksRead() {
        val main = openVoicemail()
        // The welcome row always comes first, and its mailbox line reads All voicemails.
        assertEquals(listOf("Welcome to Voicemail", "ALICE NGUYEN", "WIRELESS CALLER", "ACME SUPPLY", "BOB MARTIN", "UNKNOWN", "CAROL DIAZ"), main.rowTexts())
        assertEquals("All voicemails", main.row(0).additionalInfoView.text.toString())
        val alice = main.row(1)
        assertEquals("Main office", alice.additionalInfoView.text.toString())
        assertEquals("0:34", alice.durationNoCollapseView.text.toString())
        // Row 1 is unread, so its mark shows. Row 2 is already read, so its mark is invisible.
        assertEquals(View.VISIBLE, alice.readImage.visibility)
        assertEquals(View.INVISIBLE, main.row(2).readImage.visibility)

        // Expanding a row shows its options and marks it read on the server and in the database.
        alice.itemView.performClick()
        // Waiting on both copies checks that the read mark is stored locally and also sent to the
        // server.
        waitUntil { stored(301)!!.messageRead && serverVoicemails().first { it.voicemailId == 301L }.messageRead }
        assertEquals(View.VISIBLE, main.row(1).optionsLayout.visibility)
        assertEquals(View.INVISIBLE, main.row(1).readImage.visibility)
        // Expanding another collapses the first.
        main.row(3).itemView.performClick()
        main.rows()
        // Only one row stays expanded, so expanding row 3 closes row 1.
        assertEquals(View.GONE, main.row(1).optionsLayout.visibility)

        pickFilter(main, "Sales")
        // The Sales mailbox holds two of the six voicemails.
        waitUntil { main.rowTexts() == listOf("ACME SUPPLY", "BOB MARTIN") }
        assertEquals("Sales", main.findViewById<TextView>(R.id.toolbarVoicemailTextView).text.toString())
        // With a single mailbox chosen, rows hide their mailbox line.
        assertEquals(View.GONE, main.row(0).additionalInfoView.visibility)
        pickFilter(main, "All voicemails")
        waitUntil { main.rows().adapter!!.itemCount == 7 }

        // The info button opens the details of that voicemail.
        main.row(4).infoLayout.performClick()
        val info = shadowOf(main).nextStartedActivity
        assertEquals(VoicemailInfoActivity::class.java.name, info.component?.className)
        // Row i shows voicemail 300 + i while the full list is shown. Row 4 therefore sends 304 as
        // a Serializable extra.
        assertEquals(304L, (info.getSerializableExtra("voicemailInfoExtra") as Voicemail).voicemailId)
    }

    @Test
    fun callBackDialsTheNumberTheServerGives() {
        val main = openVoicemail()
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE)
        // As chosen in Settings: the outgoing voice number and this phone's own number.
        app.getSharedPreferences("RennotecUser", 0).edit().putLong("OutgoingVoiceNumber", 101).putString("UserDevicePhoneNUmber", "13125550100").commit()
        main.row(1).itemView.performClick()
        main.rows()
        main.row(1).callBackButton.performClick()
        val call = nextStarted { it.action == Intent.ACTION_CALL }
        assertEquals(Intent.ACTION_CALL, call.action)
        // This number differs from the device number saved above, so the assertion shows which of
        // the two was dialed.
        assertEquals("tel:13125555987", call.dataString)
    }

    @Test
    fun playDownloadsOnceThenPlaysFromTheFileWithSpeaker() {
        val main = openVoicemail()
        main.row(2).itemView.performClick()
        main.rows()
        main.row(2).speakerButton.performClick()
        // The speaker colour changes at once, before the audio service is even waited for.
        assertEquals(main.getColor(R.color.voicemailSpeakerOn), main.row(2).speakerButton.currentTextColor)
        waitUntil { main.list().getAudioService() != null }
        main.row(2).playButton.performClick()
        val file = File(app.filesDir, "voicemail-302.wav")
        waitUntil { file.exists() && main.list().getAudioService()!!.isPlaying }
        // The first four bytes must be a RIFF header. This shows the saved voicemail-302.wav holds
        // WAV data rather than some other response body.
        assertTrue(file.readBytes().copyOfRange(0, 4).contentEquals("RIFF".toByteArray()))
        // The same button pauses, then resumes.
        main.row(2).playButton.performClick()
        assertFalse(main.list().getAudioService()!!.isPlaying)
        main.row(2).playButton.performClick()
        assertTrue(main.list().getAudioService()!!.isPlaying)

        // Offline, a downloaded voicemail still plays from its file; one never downloaded does not.
        server.close()
        main.row(1).itemView.performClick()
        main.rows()
        main.row(1).playButton.performClick()
        // The download progress hiding marks the end of the attempt for 301, which leaves no file
        // behind.
        waitUntil { main.row(1).itemView.findViewById<View>(R.id.voicemailDownloadProgress).visibility == View.GONE }
        assertFalse(File(app.filesDir, "voicemail-301.wav").exists())
        main.row(2).itemView.performClick()
        main.rows()
        main.row(2).playButton.performClick()
        // Voicemail 302 plays again with the server closed, so it comes from the file saved
        // earlier.
        waitUntil { main.list().getAudioService()!!.isPlaying }
    }

    @Test
    fun welcomeAudioIsNotOnTheServerSoAnErrorShows() {
        val main = openVoicemail()
        // The service is bound first so that isPlaying can be read after the failed attempt.
        waitUntil { main.list().getAudioService() != null }
        main.row(0).itemView.performClick()
        main.rows()
        main.row(0).playButton.performClick()
        waitUntil { main.row(0).itemView.findViewById<View>(R.id.voicemailDownloadProgress).visibility == View.GONE }
        assertFalse(main.list().getAudioService()!!.isPlaying)
        // Expanding the welcome voicemail marked it read locally; it is never sent to the server.
        assertTrue(app.getSharedPreferences("RennotecUser", 0).getBoolean("VoicemailWelcomeMessageRead", false))
    }

    @Test
    fun deleteOneAndSeveral() {
        val main = openVoicemail()
        main.row(4).itemView.performClick()
        main.rows()
        main.row(4).deleteButton.performClick()
        confirm()
        // Row 4 is 304. After confirming, it must be gone from the database, the list and the
        // server.
        waitUntil { stored(304) == null && main.rows().adapter!!.itemCount == 6 }
        assertFalse(serverVoicemails().any { it.voicemailId == 304L })

        // A long press starts delete mode; the rows tapped are deleted together, the welcome one locally.
        main.row(3).itemView.performLongClick()
        main.rows()
        val deleteSelected = main.findViewById<View>(R.id.imv_voicemail_multi_delete_button)
        assertEquals(View.VISIBLE, deleteSelected.visibility)
        // The long-pressed row shows its selection view at once.
        assertEquals(View.VISIBLE, main.row(3).multiDeleteView.visibility)
        main.row(0).multiDeleteView.performClick()
        main.row(3).multiDeleteView.performClick()
        main.row(5).multiDeleteView.performClick()
        // The second tap on row 5 (306) unselects it. Only rows 0 and 3 go, that is the welcome
        // row and 303, leaving 6 - 2 = 4 rows.
        main.row(5).multiDeleteView.performClick()
        deleteSelected.performClick()
        confirm()
        waitUntil { main.rows().adapter!!.itemCount == 4 }
        assertEquals(listOf("ALICE NGUYEN", "WIRELESS CALLER", "UNKNOWN", "CAROL DIAZ"), main.rowTexts())
        assertEquals(listOf(301L, 302L, 305L, 306L), serverVoicemails().map { it.voicemailId })
        assertEquals(View.GONE, deleteSelected.visibility)
        // Deleting the welcome row sets the same local flag that expanding it sets, although this
        // test never expanded it.
        assertTrue(app.getSharedPreferences("RennotecUser", 0).getBoolean("VoicemailWelcomeMessageRead", false))
    }

    @Test
    fun infoShowsDetailsAndDrawerActions() {
        val main = openVoicemail()
        main.row(3).infoLayout.performClick()
        // Robolectric only records startActivity, so the recorded intent is used to build and
        // start the info activity by hand.
        val controller = Robolectric.buildActivity(VoicemailInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val info = controller.get()
        val fragment = info.supportFragmentManager.fragments.filterIsInstance<VoicemailInfoActivityFragment>().first()
        // Details are read through the fragment's data binding. Row 3 is voicemail 303, which is
        // in the Sales mailbox.
        val binding = DataBindingUtil.getBinding<FragmentVoicemailInfoBinding>(fragment.requireView())!!
        assertEquals("Caller phone number", binding.thirdInfoLine.secondView.text.toString())
        assertEquals("+1 847-555-0190", binding.thirdInfoLine.firstView.text.toString())
        assertEquals("Sales", binding.fourthInfoLine.firstView.text.toString())
        assertEquals("0:58", binding.secondInfoLine.firstView.text.toString())
        assertEquals("Not blocked", binding.fifthInfoLine.firstView.text.toString())
        assertEquals("Unread", binding.sixthInfoLine.firstView.text.toString())

        val menu = info.findViewById<NavigationView>(R.id.voicemail_details_nav_view).menu
        info.findViewById<DrawerLayout>(R.id.voicemail_details_drawer_layout).openDrawer(android.view.Gravity.RIGHT)
        // Sign-in chose the outgoing voice and text numbers; the voicemail is unread and the caller no contact.
        assertEquals(listOf(true, true, true, false, true, true), listOf(R.id.nav_voicemail_call, R.id.nav_voicemail_text,
            R.id.nav_mark_as_read, R.id.nav_mark_as_unread, R.id.nav_voicemail_block_caller, R.id.nav_voicemail_add_number).map { menu.findItem(it).isVisible })
        menu.performIdentifierAction(R.id.nav_mark_as_read, 0)
        // Marking read must reach the server, the database and the status line.
        waitUntil { serverVoicemails().first { it.voicemailId == 303L }.messageRead && stored(303)!!.messageRead &&
            binding.sixthInfoLine.firstView.text.toString() == "Read" }
        menu.performIdentifierAction(R.id.nav_mark_as_unread, 0)
        waitUntil { !serverVoicemails().first { it.voicemailId == 303L }.messageRead && !stored(303)!!.messageRead }

        menu.performIdentifierAction(R.id.nav_voicemail_block_caller, 0)
        // Blocking and unblocking are checked only through the status line.
        waitUntil { binding.fifthInfoLine.firstView.text.toString() == "Blocked" }
        menu.performIdentifierAction(R.id.nav_voicemail_unblock_caller, 0)
        waitUntil { binding.fifthInfoLine.firstView.text.toString() == "Not blocked" }

        menu.performIdentifierAction(R.id.nav_voicemail_text, 0)
        val text = nextStarted { it.component?.className == ComposeOrReplyTextMessageActivity::class.java.name }
        // The conversation id joins the outgoing text number and the caller's number with a dash.
        assertEquals("13125555987-18475550190", (text.getSerializableExtra("thread") as com.rennotec.api.model.MessageThread).conversationId)
        menu.performIdentifierAction(R.id.nav_voicemail_create_contact, 0)
        // peek leaves the recorded start in place for the next line to take.
        waitUntil { shadowOf(info).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_INSERT, shadowOf(info).nextStartedActivity.action)
        menu.performIdentifierAction(R.id.nav_voicemail_add_number, 0)
        waitUntil { shadowOf(info).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(info).nextStartedActivity.action)

        menu.performIdentifierAction(R.id.nav_voicemail_delete, 0)
        confirm()
        // Deleting closes the info screen and removes 303 from the server and the database.
        waitUntil { info.isFinishing }
        assertFalse(serverVoicemails().any { it.voicemailId == 303L })
        assertEquals(null, stored(303))
        // The screen finishes with a result code other than 0, RESULT_CANCELED.
        assertNotEquals(0, shadowOf(info).resultCode)
    }

    @Test
    fun rowsBoundAgainKeepOneDeleteModeObserverEach() {
        val main = openVoicemail()
        // Reaches the fragment's isInDeleteMode LiveData and its private observer map by
        // reflection. The observers are counted through the map's size method.
        val deleteMode = VoicemailActivityFragment::class.java.getDeclaredField("isInDeleteMode").apply { isAccessible = true }.get(main.list())
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(deleteMode)
        fun count() = observers.javaClass.getMethod("size").invoke(observers) as Int
        val shown = count()
        repeat(2) {
            pickFilter(main, "Sales")
            waitUntil { main.rows().adapter!!.itemCount == 2 }
            pickFilter(main, "All voicemails")
            waitUntil { main.rows().adapter!!.itemCount == 7 }
        }
        // After two rounds of filter changes, each of which rebinds every row, the observer count
        // must equal the count before. Rebinding therefore adds no observers on net.
        assertEquals(shown, count())
    }

    @Test
    fun thePlayerIsReleasedWithTheService() {
        val main = openVoicemail()
        waitUntil { main.list().getAudioService() != null }
        val service = main.list().getAudioService()!!
        main.row(2).itemView.performClick()
        main.rows()
        main.row(2).playButton.performClick()
        waitUntil { service.isPlaying }
        // As Android does once the service's last client has gone.
        service.onDestroy()
        // Destroying the service stops the playback it holds.
        assertFalse(service.isPlaying)
    }
}
