/*
 * Tests the settings section after sign-in. It covers refreshing the stored number list from the
 * server, picking outgoing voice and text numbers from popups, validating the device number, the
 * help and feedback links, sign-out on an expired token, and dropping pending refreshes when
 * settings is left. storedNumbers parses the JSON list kept in the preferences. pick taps a number
 * view and calls the popup's listener for the named item directly, returning every offered title.
 */
package com.rennotec

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.rennotec.api.model.RennotecNumbersArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

/** The settings section of the main screen. */
class SettingsTest : AppHost() {
    private val server = StubServer()

    @After
    fun stopServer() = server.close()

    private fun storedNumbers() = app.jsonSerializer.fromJson(prefs.getString("UserRennotecNumbers", null), RennotecNumbersArray::class.java)

    /** Taps a number view and picks the popup item with the given title; returns all titles. */
    private fun pick(view: TextView, title: String): List<String> {
        view.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val items = (0 until menu.size()).map { menu.getItem(it) }
        // first throws if no item has the given title.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(items.first { it.title == title })
        return items.map { it.title.toString() }
    }

    @Test
    fun numbersRefreshedAndChosenDeviceNumberSavedAndLinksOpened() {
        val main = signIn()
        // A stale stored list (one number) is replaced by the server's when settings is shown.
        val all = storedNumbers()
        // Keeping only the first number makes the refresh show up as a count change from 1 to 3.
        prefs.edit().putString("UserRennotecNumbers", app.jsonSerializer.toJson(RennotecNumbersArray(all.rennotecNumbers.take(1)))).commit()
        main.selectNavItem(R.id.nav_settings, null)
        waitUntil { storedNumbers().rennotecNumbers.size == 3 }

        val voice = main.findViewById<TextView>(R.id.outgoingVoiceNumberTextView)
        val text = main.findViewById<TextView>(R.id.outgoingTextNumberTextView)
        assertEquals("+1 312-555-5987", voice.text.toString())
        assertEquals("+1 312-555-5987", text.text.toString())
        // The voice popup offers two of the three stored numbers.
        assertEquals(listOf("+1 312-555-5987", "+1 773-555-0100"), pick(voice, "+1 773-555-0100"))
        assertEquals(103L, prefs.getLong("OutgoingVoiceNumber", 0))
        assertEquals("+1 773-555-0100", voice.text.toString())
        assertEquals(listOf("+1 312-555-5987", "+1 312-555-5988"), pick(text, "+1 312-555-5988"))
        assertEquals(102L, prefs.getLong("OutgoingTextNumber", 0))
        // A text number choice stores both its id and its digits.
        assertEquals("13125555988", prefs.getString("OutgoingTextRennotecNumber", null))

        val device = main.findViewById<EditText>(R.id.devicePhoneNumberEditText)
        // Too short a number gets the field error once Done is pressed.
        device.setText("555")
        device.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(main.getString(R.string.invalid_device_phone_number), device.error)
        device.setText("(312) 555-0199")
        device.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A formatted entry is saved as digits with the leading 1, here 13125550199.
        assertEquals("13125550199", prefs.getString("UserDevicePhoneNUmber", null))

        main.findViewById<TextView>(R.id.helpAndSupport).performClick()
        val help = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals(main.getString(R.string.helpUrl), help.dataString)
        main.findViewById<TextView>(R.id.feedbackAndSuggestions).performClick()
        assertEquals(main.getString(R.string.feedbackUrl), shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun anExpiredTokenOnRefreshSignsOut() {
        val main = signIn()
        // A token the stub server refuses makes the settings refresh fail.
        prefs.edit().putString("UserToken", "expired").commit()
        main.selectNavItem(R.id.nav_settings, null)
        nextStarted { it.component?.className == LoginActivity::class.java.name }
        // Signing out also clears the stored token.
        assertEquals(null, prefs.getString("UserToken", null))
    }

    @Test
    fun leavingSettingsDropsBothRefreshes() {
        signIn().finish()
        // The stale one-number list is stored before the new screen exists, so any refresh would
        // replace it.
        val stale = app.jsonSerializer.toJson(RennotecNumbersArray(storedNumbers().rennotecNumbers.take(1)))
        prefs.edit().putString("UserRennotecNumbers", stale).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Settings resumes beside the keypad, then becomes visible: each starts a refresh.
        main.get().selectNavItem(R.id.nav_keyboard, null)
        main.get().selectNavItem(R.id.nav_settings, null)
        // Pausing before either refresh answers must cancel both.
        main.pause()
        // The sleep gives any reply real time to arrive, and the idle applies anything posted; the
        // stale list surviving shows that both refreshes were dropped.
        Thread.sleep(1000)
        ShadowLooper.idleMainLooper()
        assertEquals(stale, prefs.getString("UserRennotecNumbers", null))
    }
}
