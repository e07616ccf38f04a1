/*
 * Shows one voicemail taken from the intent extra "voicemailInfoExtra", hosts a
 * RelatedCallsFragment for its related calls, and offers actions through a drawer that opens from
 * the right. Each drawer item sends a local broadcast under one event name with its own action
 * string and closes the drawer; read and unread also flip the voicemail's messageRead flag here.
 * Which items show is recomputed in onResume, after the caller's contact is looked up, and again
 * on every drawer state change. The inputs are stored preferences, the blocked-number store, the
 * read flag and whether a contact was found.
 */
package com.rennotec.voicemail.info

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.rennotec.R
import com.rennotec.ViewIds
import com.rennotec.api.model.Voicemail
import com.rennotec.calls.RelatedCallsFragment
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.logging.Logger
import com.rennotec.util.BroadcastUtils
import com.rennotec.util.NavDrawerSetup

class VoicemailInfoActivity : AppCompatActivity(), RelatedCallsFragment.ShouldUpdateTitleViewListener {

    /**
     * Opens the drawer from the right edge; with a null DrawerLayout a click does nothing.
     */
    private class DrawerToggleClickListener(private val drawerLayout: DrawerLayout?) : View.OnClickListener {
        override fun onClick(view: View) {
            this.drawerLayout?.openDrawer(Gravity.RIGHT)
        }
    }

    private var navView: NavigationView? = null
    /**
     * Every drawer action is broadcast under this one event name, and the second argument
     * ("addNumber", "delete", "read" and so on) tells the actions apart.
     */
    private val eventName = "EVENT_FROM_VOICEMAIL_DETAILS"
    private var toolbar: Toolbar? = null
    /**
     * Set in onCreate from the intent extra; its messageRead flag is changed here by the read and
     * unread items.
     */
    private var voicemail: Voicemail? = null
    /**
     * Stays null until onResume looks up the caller's number; null means the add-number and
     * create-contact items are shown.
     */
    private var contact: Contact? = null

    private fun updateMenuVisibility() {
        // The blocked check uses the caller number from the intent extra, not from the voicemail
        // field; the non-null cast throws if the extra is absent.
        val incomingVoicemail = intent?.extras?.getSerializable("voicemailInfoExtra") as Voicemail
        val isBlocked = BlockedNumberDataManager.getInstance(this).isBlocked(incomingVoicemail.callerNumber)

        // The call item shows only when a nonzero OutgoingVoiceNumber is stored; a missing key
        // reads as 0L and hides it.
        navView?.menu?.findItem(R.id.nav_voicemail_call)?.isVisible =
            getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)!!.getLong("OutgoingVoiceNumber", 0L) != 0L
        navView?.menu?.findItem(R.id.nav_voicemail_text)?.isVisible =
            getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)?.getString("OutgoingTextRennotecNumber", null) != null

        // Exactly one of each pair is visible. For example, messageRead true shows "mark as
        // unread" and hides "mark as read"; false or a null voicemail shows the reverse.
        if (voicemail?.messageRead == true) {
            navView?.menu?.findItem(R.id.nav_mark_as_unread)?.isVisible = true
            navView?.menu?.findItem(R.id.nav_mark_as_read)?.isVisible = false
        } else {
            navView?.menu?.findItem(R.id.nav_mark_as_read)?.isVisible = true
            navView?.menu?.findItem(R.id.nav_mark_as_unread)?.isVisible = false
        }

        if (isBlocked) {
            navView?.menu?.findItem(R.id.nav_voicemail_unblock_caller)?.isVisible = true
            navView?.menu?.findItem(R.id.nav_voicemail_block_caller)?.isVisible = false
        } else {
            navView?.menu?.findItem(R.id.nav_voicemail_unblock_caller)?.isVisible = false
            navView?.menu?.findItem(R.id.nav_voicemail_block_caller)?.isVisible = true
        }

        // A found contact hides both the add-number and create-contact items; no contact shows
        // both.
        if (contact != null) {
            navView?.menu?.findItem(R.id.nav_voicemail_add_number)?.isVisible = false
            navView?.menu?.findItem(R.id.nav_voicemail_create_contact)?.isVisible = false
        } else {
            navView?.menu?.findItem(R.id.nav_voicemail_add_number)?.isVisible = true
            navView?.menu?.findItem(R.id.nav_voicemail_create_contact)?.isVisible = true
        }
    }

    /**
     * Called by RelatedCallsFragment through ShouldUpdateTitleViewListener; visibility is passed
     * straight to the view, so it must be a View visibility constant.
     */
    override fun updateTitle(title: String, visibility: Int) {
        val sharedCallsTitle = findViewById<TextView>(ViewIds.recentCallsTitle)
        sharedCallsTitle.text = title
        sharedCallsTitle.visibility = visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voicemail_info)

        if (intent != null && intent?.extras != null) {
            // The fragment is built from the voicemail in the intent and is added only when extras
            // exist.
            val incomingVoicemail = intent?.extras?.getSerializable("voicemailInfoExtra") as Voicemail

            Logger.log(Log.INFO, "VoicemailInfo", "Received Call to use when finding related Calls")
            val fragment = RelatedCallsFragment.newInstance(incomingVoicemail, 1)
            supportFragmentManager.beginTransaction().add(R.id.relatedCalls, fragment).commit()
        }

        // Runs even when the guard above was skipped, so the non-null cast requires the extra to
        // be present.
        voicemail = intent?.extras?.getSerializable("voicemailInfoExtra") as Voicemail

        toolbar = findViewById<Toolbar>(R.id.voicemailInfoToolbar)
        setSupportActionBar(toolbar)
        NavDrawerSetup.setBackChevron(supportActionBar, resources)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is hidden on the toolbar; the back chevron is the only up affordance set here.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        navView = findViewById(R.id.voicemail_details_nav_view)
        val drawerLayout = findViewById<DrawerLayout>(R.id.voicemail_details_drawer_layout)

        navView?.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.nav_voicemail_add_number -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "addNumber", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                    }
                    R.id.nav_voicemail_block_caller -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "blockCaller", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                    }
                    R.id.nav_voicemail_call -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "call", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                    }
                    R.id.nav_voicemail_create_contact -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "createContact", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                    }
                    R.id.nav_voicemail_delete -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "delete", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                    }
                    R.id.nav_voicemail_text -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "text", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                    }
                    R.id.nav_voicemail_unblock_caller -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "unblockCaller", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                    }
                    R.id.nav_mark_as_unread -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "unread", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                        // Only the local flag changes after the broadcast. The next drawer state
                        // change reruns updateMenuVisibility, which then swaps the read and unread
                        // items.
                        voicemail?.messageRead = false
                    }
                    R.id.nav_mark_as_read -> {
                        BroadcastUtils.sendLocalBroadcast(eventName, "read", this@VoicemailInfoActivity)
                        drawerLayout?.closeDrawers()
                        voicemail?.messageRead = true
                    }
                }
                // Returning false means the tapped item is not shown as the selected one.
                return false
            }
        })

        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            // Fires on each state change (dragging, settling, idle), so the menu is refreshed as
            // the drawer starts to move, before it is fully open.
            override fun onDrawerStateChanged(drawerState: Int) {
                updateMenuVisibility()
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // No op
            }

            override fun onDrawerClosed(drawerView: View) {
                // No op
            }

            override fun onDrawerOpened(drawerView: View) {
                // No op
            }
        })

        val moreButton = findViewById<AppCompatImageButton>(R.id.voicemailInfoMoreButton)
        // The more button is the tap path into the drawer.
        moreButton.setOnClickListener(DrawerToggleClickListener(drawerLayout))
    }

    override fun onResume() {
        super.onResume()
        // The lookup is repeated on every resume, so a contact added while this screen was in the
        // background changes which items show.
        contact = ContactsHelper.companion.findContactByPhone(this, contentResolver, voicemail?.callerNumber)
        updateMenuVisibility()
    }
}
