/*
 * Exercises MainActivity after a real sign-in against the stub server. It covers drawer navigation
 * and the unread badge, opening a conversation from a notification intent and returning from it to
 * settings, the setup dialog shown without an outgoing text number, and the local broadcast
 * receivers left after the screen is destroyed. JUnit builds a new instance per test, so each test
 * gets its own StubServer, closed afterwards. The ViewPager's currentItem shows the active
 * section, with settings as the last page.
 */
package com.rennotec

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen, and the setup dialog of the threads section. */
class MainScreenTest : AppHost() {
    private val server = StubServer()

    @After
    fun stopServer() = server.close()

    @Test
    fun drawerSwitchesSectionsAndShowsTheUnreadBadge() {
        val main = signIn()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertEquals(listOf(R.id.nav_messages, R.id.nav_history, R.id.nav_voicemail, R.id.nav_keyboard, R.id.nav_settings),
            (0 until menu.size()).map { menu.getItem(it).itemId })
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val pager = main.findViewById<ViewPager>(R.id.fragmentPager)
        drawer.openDrawer(Gravity.START)
        // Acting on the menu item works like a tap, which also closes the drawer.
        menu.performIdentifierAction(R.id.nav_settings, 0)
        waitUntil { !drawer.isDrawerOpen(Gravity.START) }
        assertEquals(pager.adapter!!.count - 1, pager.currentItem) // settings, the last section
        menu.performIdentifierAction(R.id.nav_messages, 0)
        assertEquals(0, pager.currentItem)

        // Sign-in loads the seeded threads, some unread; once all are read the badge goes.
        val rows = main.findViewById<RecyclerView>(R.id.threadRecyclerView)
        // Sign-in leaves seven threads in the list and at least one badge.
        waitUntil { rows.adapter!!.itemCount == 7 && main.hasUnreadBadges() }
        // A visit of the call history counts its missed calls as seen.
        main.selectNavItem(R.id.nav_history, null)
        main.selectNavItem(R.id.nav_messages, null)
        // The voicemail rows must all be stored before marking everything read can clear every
        // badge.
        waitUntil { offMain { app.database.voicemailDao().getAll().size } == 7 }
        // readEverything runs on every check, so items that land late are marked read too.
        waitUntil { readEverything(); !main.hasUnreadBadges() }
    }

    @Test
    fun textNotificationOpensItsConversationAndSettingsResultShowsSettings() {
        // The first screen only serves to sign in; a fresh MainActivity is then built from the
        // notification intent.
        signIn().finish()
        val open = Intent(app, MainActivity::class.java).setAction("com.rennotec.android.OPEN_TEXT_MESSAGES")
            .putExtra("conversation_id", "13125555988-16305550123")
        val main = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        // peekNextStartedActivity leaves the intent in place for the nextStartedActivity call
        // below.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val compose = shadowOf(main).nextStartedActivity
        assertEquals(ComposeOrReplyTextMessageActivity::class.java.name, compose.component?.className)
        assertEquals("13125555988-16305550123", compose.getStringExtra("threadInfo"))
        // The recipient is the second number of the hyphenated conversation id.
        assertEquals("16305550123", compose.getStringExtra("recipient"))

        // A result carrying the "Settings" extra sends the pager to the last page.
        shadowOf(main).receiveResult(compose, Activity.RESULT_OK, Intent().putExtra("Settings", "Settings"))
        val pager = main.findViewById<ViewPager>(R.id.fragmentPager)
        assertEquals(pager.adapter!!.count - 1, pager.currentItem)
    }

    @Test
    fun withoutTextNumberTheSetupDialogLeadsToSettings() {
        val main = signIn()
        // commit writes synchronously, so the removal is in place before the messages section is
        // shown again.
        app.getSharedPreferences("RennotecUser", 0).edit().remove("OutgoingTextNumber").commit()
        val pager = main.findViewById<ViewPager>(R.id.fragmentPager)
        main.selectNavItem(R.id.nav_settings, null)
        main.selectNavItem(R.id.nav_messages, null)
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.setup_outgoing_text_number_title), shadowOf(dialog).title)
        // The positive button leads to settings and records that the dialog was seen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { pager.currentItem == pager.adapter!!.count - 1 }
        assertEquals(true, app.getSharedPreferences("RennotecUser", 0).getBoolean("SawTextMessageSetupDialog", false))
    }

    /** The drawer icon's and the number pickers' receivers of a screen that is gone, by action. */
    private fun receivers(): Map<String, Int> {
        // Reads LocalBroadcastManager's private mActions map by reflection. The result counts
        // registrations for three actions only, and an action with no registrations has no entry.
        val actions = LocalBroadcastManager::class.java.getDeclaredField("mActions").apply { isAccessible = true }
        return (actions.get(LocalBroadcastManager.getInstance(app)) as Map<*, *>)
            .filterKeys { it in listOf("notificationChange", "voiceNumberChanged", "textNumberChanged") }
            .map { (action, records) -> action as String to (records as List<*>).size }.toMap()
    }

    @Test
    fun aClosedMainScreenLeavesNoReceiversBehind() {
        signIn().finish()
        val before = receivers()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().selectNavItem(R.id.nav_settings, null)
        // The elvis binds before the comparison, so a missing entry counts as zero; getValue
        // throws if settings registered no textNumberChanged receiver.
        assertEquals(true, receivers().getValue("textNumberChanged") > before["textNumberChanged"] ?: 0)
        // After a full destroy the counts must match those taken before the screen existed.
        main.pause().stop().destroy()
        assertEquals(before, receivers())
    }
}
