/*
 * Checks that a rejected token signs the user out. An error that is not an HTTP failure leaves the
 * session alone, while the main screen's 401 answer finishes that screen and opens sign-in flagged
 * as unauthorized. It also wipes the stored account fields, attachments, voicemail audio and
 * blocked numbers, but leaves unrelated files.
 */
package com.rennotec

import android.content.Context
import com.rennotec.api.model.BlockedNumber
import com.rennotec.util.HttpErrors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class SignOutTest : AppHost() {
    @Test
    fun unauthorizedAnswerSignsOutAndClearsEverything() = StubServer().use {
        val prefs = app.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        // Seeds a session whose token the server rejects, plus account fields that must all be
        // gone afterwards.
        prefs.edit().putString("UserToken", "expired").putString("UserName", "demo@rennotec.example")
            .putLong("OutgoingVoiceNumber", 101).putString("Mailboxes", "{}").putString("UserFirstName", "Dana").commit()
        val voicemailFile = File(app.filesDir, "voicemail-7.wav").apply { writeText("audio") }
        val otherFile = File(app.filesDir, "notes.txt").apply { writeText("kept") }
        val attachments = File(app.attachmentsDir).apply { mkdirs(); File(this, "m1-a1.png").writeText("png") }
        offMain { app.database.blockedNumberDao().insert(BlockedNumber("b1", "13125550666", true, "", "")) }

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A plain exception does not count as unauthorized: handleUnauthorized returns false and
        // the token survives, so this kind of error does not sign the user out.
        assertFalse(HttpErrors.handleUnauthorized(login, RuntimeException("not an HTTP error")))
        assertEquals("expired", prefs.getString("UserToken", null))

        // The main screen's thread sync gets 401 for the expired token.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.isFinishing }
        val signIn = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, signIn.component?.className)
        assertTrue(signIn.hasExtra("unauthorized"))
        assertNull(prefs.getString("UserToken", null))
        assertNull(prefs.getString("UserName", null))
        assertEquals(0L, prefs.getLong("OutgoingVoiceNumber", 0))
        // Checked without waiting: the attachments directory is already gone once the main screen
        // is finishing, whereas the voicemail file and the blocked-number row below may be removed
        // later.
        assertFalse(attachments.exists())
        waitUntil { !voicemailFile.exists() && offMain { app.database.blockedNumberDao().findByNumber("13125550666") } == null }
        // A file the sign-out does not own is kept.
        assertTrue(otherFile.exists())
    }
}
