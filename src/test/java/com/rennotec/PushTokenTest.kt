/*
 * Checks what happens to a new push token from the messaging service. It is always stored in the
 * preferences, and it is sent to the server only once a user token exists, with the outcome kept
 * as a boolean. newToken runs onNewToken on its own thread and waits for that thread to end. Each
 * test opens a StubServer and closes it through use.
 */
package com.rennotec

import android.content.Context
import com.rennotec.api.dto.UserAuthenticationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PushTokenTest : AppHost() {

    /** FCM calls onNewToken on a worker thread. */
    private fun newToken(token: String) {
        val service = Robolectric.setupService(RennotecFirebaseMessagingService::class.java)
        val thread = Thread { service.onNewToken(token) }
        thread.start()
        waitUntil { !thread.isAlive }
    }

    @Test
    fun newTokenIsStoredAndRegisteredWhenSignedIn() = StubServer().use {
        newToken("before-sign-in")
        assertEquals("before-sign-in", prefs.getString("PushNotificationToken", null))
        // Without a user token no registration is attempted, so no outcome is stored.
        assertFalse(prefs.contains("RennotecPushNotificationSuccess"))

        prefs.edit().putString("UserToken", "not-a-live-token").commit()
        newToken("refused")
        waitUntil { prefs.contains("RennotecPushNotificationSuccess") }
        // A user token the server rejects is recorded as a false outcome.
        assertFalse(prefs.getBoolean("RennotecPushNotificationSuccess", true))

        val token = app.apiService.requestToken(UserAuthenticationInfo("demo@rennotec.example", "password123", "id"))
            .blockingFirst().token
        prefs.edit().putString("UserToken", token).commit()
        newToken("fcm-token")
        assertEquals("fcm-token", prefs.getString("PushNotificationToken", null))
        waitUntil { prefs.getBoolean("RennotecPushNotificationSuccess", false) }
    }

    @Test
    fun tokenGivenBeforeSignInIsRegisteredAtSignIn() = StubServer().use { server ->
        newToken("first-start")
        // The server log stays empty: nothing is sent before sign-in.
        assertTrue(server.printed.isEmpty())
        signIn()
        // Sign-in sends the earlier token, found in the server log by its prefix and the quoted
        // token.
        waitUntil { server.printed.any { it.startsWith("push registration") && "\"first-start\"" in it } }
    }
}
