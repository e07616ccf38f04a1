package com.rennotec

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J5: the main screen, from a sign-in as the user makes it. */
class MainScreenTest : AppHost() {
    private val server = StubServer()

    @After
    fun stopServer() = server.close()

    /** Signs in through the login screen and starts the screen it opens. */
    fun signIn(): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email).setText("demo@rennotec.example")
        login.findViewById<EditText>(R.id.password).setText("password123")
        login.findViewById<View>(R.id.email_sign_in_button).performClick()
        waitUntil { login.isFinishing }
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    @Test
    fun drawerAndUnreadBadge() {
        val main = signIn()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertEquals(listOf(R.id.nav_messages, R.id.nav_history, R.id.nav_voicemail, R.id.nav_keyboard, R.id.nav_settings),
            (0 until menu.size()).map { menu.getItem(it).itemId })

        // The seeded threads include unread ones: the badge shows once they are stored.
        val rows = main.findViewById<RecyclerView>(R.id.threadRecyclerView)
        waitUntil { rows.adapter!!.itemCount >= 7 }
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("Update Badge"))
        waitUntil { main.hasUnreadBadges() }

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(NavigationView::class.java.let { android.view.Gravity.START })
        main.selectNavItem(R.id.nav_messages, null)
        waitUntil { !drawer.isDrawerOpen(android.view.Gravity.START) }
    }
}
