/*
 * Checks where the splash screen sends the user: with no stored token it opens sign-in and has
 * already registered the high-importance push channel, and with a token it opens the main screen.
 */
package com.rennotec

import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppHost() {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds and runs the splash activity, which must finish at once, and returns the class name
     * of the activity it asked to start, or null if it started none.
     */
    private fun startSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun withoutTokenSplashOpensLoginAndCreatesTheChannel() {
        assertEquals(LoginActivity::class.java.name, startSplash())
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel("Push Notification")
        assertNotNull(channel)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
    }

    @Test
    fun withTokenSplashOpensMain() {
        context.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE).edit().putString("UserToken", "token").commit()
        assertEquals(MainActivity::class.java.name, startSplash())
    }
}
