/*
 * Exercises the call features of MainActivity and CallAnalyticsActivity under Robolectric: the
 * history list and its filter by account number, call details and their drawer menu, placing a
 * call from the keypad through its checks, and the keypad's editing, paste and contact pick. Each
 * test signs in through AppHost, clicks views and menu items directly, and polls with waitUntil
 * until asynchronous loads settle. Results are read back from views, shared preferences, the
 * database's call DAO and apiService. Private helpers lay out the RecyclerView so its holders
 * exist, walk the view tree for snackbar texts and pick items from the latest popup window.
 */
package com.rennotec

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.navigation.NavigationView
import com.rennotec.call.analytics.CallAnalyticsActivity
import com.rennotec.call.history.CallHistoryAdapter
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Call history, call details, placing a call and the keypad, against the stand-in server. */
class CallsTest : AppHost() {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own StubServer.
     * stopServer closes it afterwards, and the offline test closes it early so that later requests
     * fail.
     */
    private val server = StubServer()

    @After
    fun stopServer() = server.close()

    /**
     * Measures and lays out the list at a fixed 480 by 4000 pixels on every read. Without a layout
     * pass the RecyclerView binds no view holders, and findViewHolderForAdapterPosition returns
     * null. The 4000-pixel height leaves room for every row these tests look up.
     */
    private fun MainActivity.callRows(): RecyclerView = findViewById<RecyclerView>(R.id.callHistoryRecyclerView).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    /**
     * Casts straight to CallViewHolder, so a position with no bound holder throws here instead of
     * returning null.
     */
    private fun MainActivity.callRow(position: Int) =
        callRows().findViewHolderForAdapterPosition(position) as CallHistoryAdapter.CallViewHolder

    /**
     * Selects the history section, then waits until the adapter holds exactly rows entries, so
     * assertions see the fully loaded list. Callers pass 8 for the server's history, or 9 once one
     * more call exists.
     */
    private fun MainActivity.openHistory(rows: Int) {
        selectNavItem(R.id.nav_history, null)
        waitUntil { callRows().adapter!!.itemCount == rows }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The texts of the snackbars shown on the activity's window. */
    private fun Activity.snackbars(): List<String> {
        // Depth-first walk from the decor view that collects every snackbar_text view in tree
        // order. The result may hold several snackbars, or none.
        val found = ArrayList<String>()
        fun walk(view: View) {
            if (view.id == com.google.android.material.R.id.snackbar_text) found.add((view as TextView).text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(window.decorView)
        return found
    }

    /** Picks an item of the menu popup shown last (an androidx PopupMenu). */
    private fun pickFromPopup(title: String) {
        // Returns the first ListView found at or below view, searching children in order, because
        // the list may be nested inside the popup's containers.
        fun list(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { list(group.getChildAt(it)) } }
        val items = list(shadowOf(app).latestPopupWindow.contentView)!!
        // first throws NoSuchElementException when no item has this title, so a renamed menu entry
        // fails the test here.
        val position = (0 until items.adapter.count).first { (items.adapter.getItem(it) as MenuItem).title == title }
        // performItemClick with a null view still invokes the list's item click listener for that
        // position, which is how the popup reports the choice.
        items.performItemClick(null, position, 0)
    }

    /** The keys of the keypad, typed one after the other. */
    private fun MainActivity.typeOnKeypad(digits: String) {
        // getValue throws for any character outside 0 to 9, so callers may pass digits only.
        val keys = mapOf('0' to R.id.keyZero, '1' to R.id.keyOne, '2' to R.id.keyTwo, '3' to R.id.keyThree, '4' to R.id.keyFour,
            '5' to R.id.keyFive, '6' to R.id.keySix, '7' to R.id.keySeven, '8' to R.id.keyEight, '9' to R.id.keyNine)
        digits.forEach { findViewById<View>(keys.getValue(it)).performClick() }
    }

    /** A phone that may call and knows its own number. */
    private fun allowCalls() {
        // Grants the permission and supplies a line number, the first two conditions that
        // callChecksStopWithAPromptAndTheirSetupLeadsToSettings shows the keypad checks before it
        // dials.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("16305550100")
    }

    /** The device's contacts: one contact, Alice Nguyen of 13125550142. */
    private fun addContact() {
        // The permission is granted before the entry is registered, so contact lookups in the test
        // can read it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        DeviceContact("Alice Nguyen", "13125550142").register()
    }

    /**
     * Opens the history, narrows it through the toolbar popup to the calls of one account number,
     * then taps a row to dial it. Finally it checks the last-visit preference and the missed-call
     * counts derived from it.
     */
    @Test
    fun callHistoryLoadsFiltersStoresTheVisitAndDialsACallOnTheKeypad() {
        val main = signIn()
        main.openHistory(8)
        // The first row shows a name in capitals, not a formatted number.
        assertEquals("ALICE NGUYEN", main.callRow(0).callNumberView.text.toString())

        // Filter by one of the account's numbers
        main.findViewById<View>(R.id.toolbarCallHistoryTextView).performClick()
        pickFromPopup("+1 312-555-5987")
        // Filtering on +1 312-555-5987 leaves 5 of the 8 calls.
        waitUntil { main.callRows().adapter!!.itemCount == 5 }
        assertEquals("+1 312-555-5987", main.text(R.id.toolbarCallHistoryTextView))

        // A tap dials the call's number on the keypad; leaving the history stores the visit in the API's date form.
        main.callRow(2).itemView.performClick()
        // Row 2 of the filtered list carries 17735550111, which lands in the keypad field
        // unformatted, with its country code.
        waitUntil { main.findViewById<EditText>(R.id.numberToCall).text.toString() == "17735550111" }
        assertEquals(R.id.nav_keyboard, main.findViewById<NavigationView>(R.id.nav_view).checkedItem?.itemId)
        // The stored visit has the form yyyy-MM-dd'T'HH:mm:ss+0000: UTC, with no colon in the
        // offset. This is the same string form the DAO compares against below.
        assertTrue(prefs.getString("LastCallHistoryVisit", "")!!.matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\+0000""")))
        // Counting missed or hangup calls since the visit just stored gives 0, because every call
        // is older than that visit. From an earlier fixed instant the count is 3, so the stored
        // string works as a lower bound.
        assertEquals(0, offMain { app.database.callDao().countByStatusSince("missed", "hangup", prefs.getString("LastCallHistoryVisit", null)) })
        assertEquals(3, offMain { app.database.callDao().countByStatusSince("missed", "hangup", "2026-12-12T00:00:00+0000") })
    }

    /**
     * Opens the second call's details, checks each field, then uses the details drawer to block
     * the caller, start a text and start a call.
     */
    @Test
    fun callDetailsShowTheCallAndItsDrawerActsOnTheCaller() {
        allowCalls()
        val main = signIn()
        main.openHistory(8)
        main.callRow(1).infoLayout.performClick()
        // Robolectric records started activities without launching them. The intent MainActivity
        // started is read back from its shadow, and setup runs the details activity through
        // create, start and resume.
        val details = Robolectric.buildActivity(CallAnalyticsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("+1 312-555-0142", details.text(R.id.callerOrCalledNumberField))
        assertEquals("+1 312-555-5987", details.text(R.id.rennotecNumberField))
        assertEquals(details.getString(R.string.inbound), details.text(R.id.callDirectionField))
        assertEquals(details.getString(R.string.missed), details.text(R.id.callStatusField))
        assertEquals("0:00 seconds", details.text(R.id.callDurationField))
        assertEquals(details.getString(R.string.unblocked), details.text(R.id.callBlockingField))
        // Polled rather than asserted, because the recent-calls title becomes visible only after
        // setup has returned.
        waitUntil { details.findViewById<View>(R.id.recentCallsTitle).visibility == View.VISIBLE }

        details.findViewById<View>(R.id.calHistoryInfoMoreButton).performClick()
        val menu = details.findViewById<NavigationView>(R.id.call_details_nav_view).menu
        menu.performIdentifierAction(R.id.nav_block_caller, 0)
        waitUntil { details.text(R.id.callBlockingField) == details.getString(R.string.blocked) }
        // The block is also checked on the server: the caller's unformatted 11-digit number must
        // be among the blocked numbers.
        assertTrue(offMain { app.apiService.listBlockedNumbers(token, null).blockingFirst().blockedNumbers.any { it.number == "13125550142" } })

        menu.performIdentifierAction(R.id.nav_text, 0)
        // generateSequence pops started intents until one is null, so any consumes the queue up to
        // a match. The wait repeats until the compose activity has been started.
        waitUntil { generateSequence { shadowOf(details).nextStartedActivity }
            .any { it.component?.className == ComposeOrReplyTextMessageActivity::class.java.name } }

        menu.performIdentifierAction(R.id.nav_call, 0)
        waitUntil { generateSequence { shadowOf(details).nextStartedActivity }.any { it.action == Intent.ACTION_CALL } }
    }

    /**
     * With the permissions but no line number, calling from the details drawer shows the
     * device-number snackbar. Its action finishes the details screen with a result that makes
     * MainActivity select settings.
     */
    @Test
    fun setupAskedForOnCallDetailsOpensTheSettingsOnTheMainScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        val main = signIn()
        main.openHistory(8)
        main.callRow(0).infoLayout.performClick()
        // Other intents may be queued first, so the queue is scanned for the one carrying a Call
        // extra. That same intent is later handed to receiveResult to match the request.
        val open = generateSequence { shadowOf(main).nextStartedActivity }.first { it.hasExtra("Call") }
        val details = Robolectric.buildActivity(CallAnalyticsActivity::class.java, open).setup().get()
        details.findViewById<NavigationView>(R.id.call_details_nav_view).menu.performIdentifierAction(R.id.nav_call, 0)
        waitUntil { details.getString(R.string.no_device_phone_number) in details.snackbars() }
        details.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(details.isFinishing)
        // Robolectric does not pass results between activities, so the finished details activity's
        // result code and intent are delivered to MainActivity by hand.
        shadowOf(main).receiveResult(open, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        assertEquals(R.id.nav_settings, main.findViewById<NavigationView>(R.id.nav_view).checkedItem?.itemId)
    }

    /**
     * Dials 7735550111 from the keypad. The server answers with the number to dial, and the new
     * call then heads the history as a ninth row.
     */
    @Test
    fun aCallFromTheKeypadDialsTheNumberTheServerGivesAndShowsInTheHistory() {
        allowCalls()
        val main = signIn()
        main.selectNavItem(R.id.nav_keyboard, null)
        main.typeOnKeypad("7735550111")
        main.findViewById<View>(R.id.btn_main_keypad_action).performClick()
        var dial: Intent? = null
        waitUntil {
            dial = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CALL }
            dial != null
        }
        // The dialled URI uses the server's number, not the typed one.
        assertEquals("tel:13125555987", dial!!.dataString)

        main.openHistory(9)
        assertEquals("+1 773-555-0111", main.callRow(0).callNumberView.text.toString())
    }

    /**
     * Walks the keypad call's checks in the order they stop it: permission, device number,
     * outgoing voice number, number validity, and finally the server's refusal.
     */
    @Test
    fun callChecksStopWithAPromptAndTheirSetupLeadsToSettings() {
        val main = signIn()
        main.selectNavItem(R.id.nav_keyboard, null)
        val call = main.findViewById<View>(R.id.btn_main_keypad_action)
        main.typeOnKeypad("7735550111")

        // Without the permission it is asked for; once granted the call goes on to the next check.
        call.performClick()
        // The first click only requests CALL_PHONE. Granting the permission afterwards plays the
        // user's consent, and the second click then reaches the next check.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CALL_PHONE))
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        call.performClick()
        waitUntil { main.getString(R.string.no_device_phone_number) in main.snackbars() }

        // The snackbar's Setup opens the settings on the main screen.
        main.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(R.id.nav_settings, main.findViewById<NavigationView>(R.id.nav_view).checkedItem?.itemId)

        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("16305550100")
        // An OutgoingVoiceNumber of 0 makes the call stop at the voice-number check.
        prefs.edit().putLong("OutgoingVoiceNumber", 0L).commit()
        call.performClick()
        waitUntil { main.getString(R.string.no_rennotec_voice_number_set) in main.snackbars() }

        // Advances the main looper's clock by five seconds, so the earlier snackbar is dismissed
        // before the next one is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the last snackbar goes
        // A two-digit number is too short and must give the invalid-number snackbar.
        main.findViewById<EditText>(R.id.numberToCall).setText("12")
        call.performClick()
        waitUntil { main.getString(R.string.invalidPhoneNumberError) in main.snackbars() }

        // A number the server refuses to call from (not voice enabled) dials nothing.
        prefs.edit().putLong("OutgoingVoiceNumber", 102L).commit()
        main.findViewById<EditText>(R.id.numberToCall).setText("7735550111")
        call.performClick()
        // When nothing is dialled there is no event to wait for. The test lets 1.5 seconds of
        // wall-clock time pass, so any asynchronous answer can arrive, then checks that no
        // ACTION_CALL intent was started.
        val end = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > end }
        assertFalse(generateSequence { shadowOf(main).nextStartedActivity }.any { it.action == Intent.ACTION_CALL })
    }

    /**
     * Covers the keypad toolbar and drawer button, the delete key's visibility and its short and
     * long press, paste normalisation with contact naming, and picking a contact.
     */
    @Test
    fun keypadDeletesPastesPicksAContactAndNamesTheCaller() {
        addContact()
        val main = signIn()
        main.selectNavItem(R.id.nav_keyboard, null)
        assertEquals("From +1 312-555-5987", main.text(R.id.toolbarSelectNumber))
        // The toolbar's navigation button starts the drawer sliding open, as in the other sections.
        val toolbar = main.findViewById<Toolbar>(R.id.keypadToolbar)
        // The listener keeps the last drawer state. Clicking the navigation button starts the open
        // animation, which has not finished, so the recorded state is SETTLING.
        var drawerState = DrawerLayout.STATE_IDLE
        main.findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) { drawerState = newState }
        })
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState)
        val field = main.findViewById<EditText>(R.id.numberToCall)
        val delete = main.findViewById<View>(R.id.keypadDelete)
        assertFalse(delete.visibility == View.VISIBLE)

        main.typeOnKeypad("312")
        // The asterisk key appends *, and one delete click removes only that character, leaving
        // 312.
        main.findViewById<View>(R.id.keyAsterisk).performClick()
        delete.performClick()
        assertEquals("312", field.text.toString())
        assertTrue(delete.visibility == View.VISIBLE)
        // A long press on delete clears the whole field.
        delete.performLongClick()
        assertEquals("", field.text.toString())

        // A pasted number is written in the international form, and its contact named.
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("number", "(312) 555-0142"))
        // Pastes through the field's context-menu path, which rewrites (312) 555-0142 as +1
        // 312-555-0142 and looks up the name shown in callerName.
        field.onTextContextMenuItem(android.R.id.paste)
        assertEquals("+1 312-555-0142", field.text.toString())
        assertEquals("Alice Nguyen", main.text(R.id.callerName))

        field.setText("")
        main.findViewById<View>(R.id.openContactsKeypad).performClick()
        val pick = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The contact comes back as a content data URI. The field then takes the contact's number
        // in its unformatted 11-digit form.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/1")))
        assertEquals("13125550142", field.text.toString())
    }

    @Test
    fun aCallerWhoseNumberCannotBeReadShowsTheirNumberNotOursAndDetailsOpenWithoutACall() {
        // The call is written straight into the database before sign-in, so the history loads 9
        // rows. It sorts first and shows Restricted instead of a number.
        offMain { app.database.callDao().insert(com.rennotec.api.model.Call(499, "inbound", 0, "2026-12-14T18:00:00+0000",
            null, "Restricted", "13125555987", "missed", "13125555987")) }
        val main = signIn()
        main.openHistory(9)
        assertEquals("Restricted", main.callRow(0).callNumberView.text.toString())

        // Started with no call at all, the details screen shows what it can instead of closing.
        val details = Robolectric.buildActivity(CallAnalyticsActivity::class.java, Intent(app, CallAnalyticsActivity::class.java)).setup().get()
        assertEquals(details.getString(R.string.not_available), details.text(R.id.rennotecNumberField))
    }

    /**
     * After the history has loaded 8 rows, the server is closed and the activity is cycled through
     * pause, stop, restart, start and resume. The refresh this triggers fails, and the list must
     * still hold 8 rows, none of them duplicated.
     */
    @Test
    fun comingBackToTheHistoryOfflineShowsEachCallOnce() {
        val main = signIn()
        main.openHistory(8)
        server.close()
        // The user leaves the app and comes back to it; the refresh then fails.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(main); callActivityOnStop(main); callActivityOnRestart(main); callActivityOnStart(main); callActivityOnResume(main)
        }
        // There is no view change to poll for, so the test waits 1.5 seconds of wall-clock time
        // for the failed refresh to finish.
        val end = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > end }
        assertEquals(8, main.callRows().adapter!!.itemCount)
    }
}
