/*
 * Drives the login screen through its form checks, a refused and an accepted sign-in against a
 * StubServer, the unauthorized start with its links, and a pause during sign-in. login builds and
 * sets up the activity, optionally from an intent. signIn fills both fields, clicks the button and
 * drains the main looper so validation and posted work have run before the asserts. Only tests
 * that talk to the server create one, and stopServer closes it after each test.
 */
package com.rennotec

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class LoginActivityTest : AppHost() {
    private var server: StubServer? = null

    @After
    fun stopServer() {
        server?.close()
    }

    private fun login(intent: Intent? = null) =
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    private fun LoginActivity.signIn(email: String, password: String) {
        findViewById<EditText>(R.id.email).setText(email)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<TextView>(R.id.email_sign_in_button).performClick()
        // Without this idle, work the click posts to the main looper would not yet show when the
        // assertions run.
        ShadowLooper.idleMainLooper()
    }

    private fun LoginActivity.snackbarText(): String? =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun formChecksGiveTheirMessagesAndFocus() {
        val activity = login()
        val email = activity.findViewById<EditText>(R.id.email)
        val password = activity.findViewById<EditText>(R.id.password)

        // An empty email and a short password both get errors, and focus lands on the email field.
        activity.signIn("", "short")
        assertEquals(activity.getString(R.string.error_field_required), email.error)
        assertEquals(activity.getString(R.string.error_invalid_password), password.error)
        assertTrue(email.hasFocus())

        // A malformed email is flagged while an ordinary password passes.
        activity.signIn("not-an-email", "password123")
        assertEquals(activity.getString(R.string.error_invalid_email), email.error)
        assertNull(password.error)

        // The email now passes but a seven-character password is still refused, so focus moves to
        // the password field.
        activity.signIn("demo@rennotec.example", "1234567")
        assertNull(email.error)
        assertEquals(activity.getString(R.string.error_invalid_password), password.error)
        assertTrue(password.hasFocus())
        // No activity was started, so none of these attempts got past the checks.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun wrongPasswordIsRefused() {
        server = StubServer()
        val activity = login()
        activity.signIn("demo@rennotec.example", "wrong-password")
        // The refusal arrives later than the click, so the test waits for the snackbar before
        // reading it.
        waitUntil { activity.snackbarText() != null }
        assertEquals(activity.getString(R.string.invalid_usernameOrPassword), activity.snackbarText())
        // A refused sign-in stores no token.
        assertNull(prefs.getString("UserToken", null))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun signInStoresTheAccountSyncsAndOpensMain() {
        server = StubServer()
        val activity = login()
        activity.signIn("demo@rennotec.example", "password123")
        // Finishing marks the end of a successful sign-in; only then is the started activity
        // inspected.
        waitUntil { activity.isFinishing }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("loadAllThreads", false))
        assertNotNull(prefs.getString("UserToken", null))
        assertEquals("Dana", prefs.getString("UserFirstName", null))
        assertEquals("Demo Plumbing Co.", prefs.getString("CompanyName", null))
        assertEquals("demo@rennotec.example", prefs.getString("UserName", null))
        assertTrue(prefs.getString("UserRennotecNumbers", "")!!.contains("17735550100"))
        assertTrue(prefs.getString("Mailboxes", "")!!.contains("voicemail_boxes"))
        // Several numbers: the first voice-enabled one and the first "messaging_active" one.
        assertEquals(101L, prefs.getLong("OutgoingVoiceNumber", 0))
        assertEquals(101L, prefs.getLong("OutgoingTextNumber", 0))
        assertEquals("13125555987", prefs.getString("OutgoingTextRennotecNumber", null))

        // The blocked numbers and the permissions reach the database.
        waitUntil { offMain { app.database.blockedNumberDao().findByNumber("18885550100") } != null }
        waitUntil { offMain { app.database.settingDao().findByKey("demo@rennotec.example") } != null }
        // The settings row is keyed by the user's email, and its blockedNumber field holds the
        // permission string.
        assertEquals("edit", offMain { app.database.settingDao().findByKey("demo@rennotec.example") }.blockedNumber)
        assertNotNull(prefs.getString("LastBlockedNumberFetch", null))
    }

    @Test
    fun unauthorizedMessageAndLinks() {
        // Only the presence of the "unauthorized" extra matters here; its value is empty.
        val activity = login(Intent(app, LoginActivity::class.java).putExtra("unauthorized", ""))
        // The snackbar is shown through the main looper, so it is idled before reading it.
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.unauthorized_login_message), activity.snackbarText())

        activity.findViewById<TextView>(R.id.sign_up).performClick()
        val signUp = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, signUp.action)
        assertEquals(Uri.parse("https://app.example/sign-up"), signUp.data)
        activity.findViewById<TextView>(R.id.forgot_password).performClick()
        assertEquals(Uri.parse("https://cp.app.example/resetting/request"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun leavingDuringSignInShowsTheFormAgain() {
        server = StubServer()
        // The controller is kept so the lifecycle can be driven after the click.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.email).setText("demo@rennotec.example")
        activity.findViewById<EditText>(R.id.password).setText("password123")
        // The looper is not idled after this click, so sign-in is still in flight and the progress
        // view shows.
        activity.findViewById<TextView>(R.id.email_sign_in_button).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.login_progress).visibility)
        // A pause and resume mid sign-in must bring the form back: the button visible and the
        // progress INVISIBLE rather than GONE.
        controller.pause().resume()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.email_sign_in_button).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.login_progress).visibility)
    }
}
