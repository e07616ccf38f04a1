package com.rennotec

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.rennotec.data.ThreadsDataManager
import com.rennotec.logging.Logger
import com.rennotec.messaging.history.ThreadsActivityFragment
import com.rennotec.messaging.receivers.ActionReceiver
import com.rennotec.messaging.receivers.MessageReceiver
import com.rennotec.messaging.receivers.VoicemailReceiver
import com.rennotec.settings.SettingsActivityFragment
import com.rennotec.util.PreferencesStore
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The main screen: a drawer whose items switch the sections of a pager. It keeps the unread badge
 * that the drawer icon shows, and opens the section that a notification asks for.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var drawer: DrawerLayout
    private lateinit var pager: ViewPager
    private lateinit var repository: PreferencesStore
    private var unreadBadges = false
    private val disposables = CompositeDisposable()
    private val badgeReceiver by lazy { ActionReceiver(this, R.id.drawer_layout) { updateBadges() } }
    private val messageReceiver by lazy { MessageReceiver(this, R.id.drawer_layout) }
    private val voicemailReceiver by lazy { VoicemailReceiver(this, R.id.drawer_layout) }

    /** The drawer's sections in menu order, with the fragment each shows. */
    private val sections: List<Pair<Int, () -> Fragment>> = listOf(
        R.id.nav_messages to { ThreadsActivityFragment().apply { arguments = threadArguments() } },
        R.id.nav_history to { com.rennotec.call.history.CallHistoryActivityFragment() },
        R.id.nav_voicemail to { com.rennotec.voicemail.VoicemailActivityFragment() },
        R.id.nav_keyboard to { com.rennotec.keypad.KeypadActivityFragment() },
        R.id.nav_settings to { SettingsActivityFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        repository = PreferencesStore(getSharedPreferences("RennotecUser", Context.MODE_PRIVATE))
        drawer = findViewById(R.id.drawer_layout)
        pager = findViewById(R.id.fragmentPager)
        // The fragments act in setUserVisibleHint, which this adapter behaviour calls.
        @Suppress("DEPRECATION")
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = sections.size
            override fun getItem(position: Int) = sections[position].second()
        }
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener {
            selectNavItem(it.itemId, null)
            true
        }
        // Sign-in asks for every thread; a later start fetches the newest page.
        ThreadsDataManager.getInstance(this).syncThreads(intent.getBooleanExtra("loadAllThreads", false))
        if (intent.action == "com.rennotec.android.OPEN_VOICEMAIL") {
            selectNavItem(R.id.nav_voicemail, null)
        }
    }

    /** A text notification's conversation_id reaches the threads section as "conversationId". */
    private fun threadArguments(): Bundle? =
        if (intent.action == "com.rennotec.android.OPEN_TEXT_MESSAGES") {
            Bundle().apply { putString("conversationId", intent.getStringExtra("conversation_id")) }
        } else null

    fun selectNavItem(itemId: Int, bundle: Bundle?) {
        val position = sections.indexOfFirst { it.first == itemId }
        if (position >= 0) {
            pager.currentItem = position
            findViewById<NavigationView>(R.id.nav_view).setCheckedItem(itemId)
        }
        drawer.closeDrawer(GravityCompat.START)
    }

    fun hasUnreadBadges(): Boolean = unreadBadges

    /**
     * Counts unread threads, unread voicemails and missed calls since the last visit of the call
     * history, then tells the drawer icons through "notificationChange".
     */
    private fun updateBadges() {
        val database = (application as RennotecApplication).database
        val lastVisit = repository.lastCallHistoryVisit
        disposables.add(Single.fromCallable {
            val missedCalls = if (lastVisit == null) database.callDao().countByStatus("missed", "hangup")
                else database.callDao().countByStatusSince("missed", "hangup", lastVisit)
            database.threadDao().countUnread(false) + database.voicemailDao().getUnreadVoicemails(false) + missedCalls > 0
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ unread ->
                unreadBadges = unread
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("notificationChange"))
            }, {
                Logger.log(Log.ERROR, "MainActivity", "Could not count unread items: $it")
            }))
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, IntentFilter("Update Badge"))
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, IntentFilter("newMessagesInThread"))
        LocalBroadcastManager.getInstance(this).registerReceiver(voicemailReceiver, IntentFilter("newVoicemailData"))
        updateBadges()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(voicemailReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data?.hasExtra("Settings") == true) {
            selectNavItem(R.id.nav_settings, null)
        }
    }

    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
}
