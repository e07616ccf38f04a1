/*
 * Shows the details screen for one message thread. It reads a MessageThread from the launching
 * intent, embeds a RelatedCallsFragment for it and offers a right-side navigation drawer of
 * actions. Picking a drawer item does not run the action here: it sends a local broadcast carrying
 * this screen's event source and an action name, then closes the drawer. Which items are visible
 * is worked out again on every resume and every drawer state change. The inputs are whether the
 * thread's number matches a contact, whether an outgoing voice number is stored and whether the
 * number is blocked.
 */
package com.rennotec.messaging.info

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
import com.rennotec.api.model.MessageThread
import com.rennotec.calls.RelatedCallsFragment
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.logging.Logger
import com.rennotec.util.BroadcastUtils
import com.rennotec.util.NavDrawerSetup

/**
 * The fragment calls back through updateTitle to set the text and visibility of the related-calls
 * heading.
 */
class ThreadInfoActivity : AppCompatActivity(), RelatedCallsFragment.ShouldUpdateTitleViewListener {
    private var toolbar: Toolbar? = null
    private var navigationView: NavigationView? = null
    private var contact: Contact? = null
    /**
     * Set only when the intent has extras; otherwise it stays null, and onResume passes a null
     * number to the contact lookup.
     */
    private var thread: MessageThread? = null
    /**
     * Sent as the source of every drawer broadcast, so receivers can tell these actions from those
     * sent by other screens.
     */
    private val eventSource = "EVENT_FROM_THREAD_DETAILS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thread_info)

        if (intent != null) {
            if (intent?.extras != null) {
                // The cast throws if extras exist without a MessageThread under "ThreadInfoExtra".
                // updateMenuItems casts the same extra again, so the screen depends on it being
                // present.
                thread = intent?.extras?.get("ThreadInfoExtra") as MessageThread
                Logger.log(Log.INFO, "ThreadInfo", "Received Call to use when finding related Calls")
                val fragment = RelatedCallsFragment.newInstance(thread!!, 1)
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.relatedCalls, fragment)
                transaction.commit()
            }
        }

        toolbar = findViewById(R.id.threadInfoToolbar)
        setSupportActionBar(toolbar)
        NavDrawerSetup.setBackChevron(supportActionBar, resources)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        navigationView = findViewById(R.id.thread_details_nav_view)
        val drawerLayout: DrawerLayout = findViewById(R.id.thread_details_drawer_layout)
        navigationView?.setNavigationItemSelectedListener(
            object : NavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item : MenuItem): Boolean {

                    // Each menu id maps to one action name; an id not listed returns false before
                    // anything is broadcast, and the drawer stays open.
                    val action =
                    when (item.itemId) {
                        R.id.nav_threads_add_number -> "addNumber"
                        R.id.nav_threads_block_caller -> "blockCaller"
                        R.id.nav_threads_call -> "call"
                        R.id.nav_threads_create_contact -> "createContact"
                        R.id.nav_threads_delete -> "delete"
                        R.id.nav_threads_text -> "text"
                        R.id.nav_threads_unblock_caller -> "unblockCaller"
                        else -> return false
                    }
                    BroadcastUtils.sendLocalBroadcast(eventSource, action, this@ThreadInfoActivity)
                    drawerLayout.closeDrawers()
                    // Returning false keeps the tapped item from being shown as the selected item
                    // in the NavigationView.
                    return false
                }
            }
        )

        drawerLayout.addDrawerListener(
            object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {
                    // Fires when dragging starts, while settling and at idle, so the contact and
                    // blocked state is reapplied each time the drawer moves, not only on resume.
                    updateMenuItems()
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

                override fun onDrawerOpened(drawerView: View) {}

                override fun onDrawerClosed(drawerView: View) {}
            }
        )

        val moreButton: AppCompatImageButton = findViewById(R.id.threadInfoMoreButton)
        val buttonListener =  MoreButtonClickListener(drawerLayout)
        moreButton.setOnClickListener(buttonListener)
    }

    override fun onResume() {
        super.onResume()
        // Looked up again on every resume, so a contact added or removed while the screen was in
        // the background changes the menu when the user returns.
        contact = ContactsHelper.companion.findContactByPhone(this, contentResolver, thread?.contactNumber)

        updateMenuItems()
    }

    /**
     * Needs contact to be set first, so onResume does the lookup before calling it. The add-number
     * and create-contact items show only when no contact matched.
     */
    private fun updateMenuItems() {
        if (contact != null){
            navigationView?.menu?.findItem(R.id.nav_threads_add_number)?.isVisible = false
            navigationView?.menu?.findItem(R.id.nav_threads_create_contact)?.isVisible = false
        } else {
            navigationView?.menu?.findItem(R.id.nav_threads_add_number)?.isVisible = true
            navigationView?.menu?.findItem(R.id.nav_threads_create_contact)?.isVisible = true
        }

        val preferences = this@ThreadInfoActivity.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        // The call item shows only when a non-zero OutgoingVoiceNumber is stored; a missing key
        // reads as 0L and hides it.
        navigationView?.menu?.findItem(R.id.nav_threads_call)
                ?.isVisible = (preferences.getLong("OutgoingVoiceNumber", 0L) != 0L)
        // The text item is hidden in every case.
        navigationView?.menu?.findItem(R.id.nav_threads_text)?.isVisible = false

        val contactPhoneNumber = (intent?.extras?.get("ThreadInfoExtra") as MessageThread).contactNumber

        // Exactly one of block and unblock is shown, chosen from the stored blocked state of the
        // extra's contact number.
        if (BlockedNumberDataManager.getInstance(this).isBlocked(contactPhoneNumber)) {
                navigationView?.menu?.findItem(R.id.nav_threads_unblock_caller)
                        ?.isVisible = true
                navigationView?.menu?.findItem(R.id.nav_threads_block_caller)
                        ?.isVisible = false
        } else {
            navigationView?.menu?.findItem(R.id.nav_threads_block_caller)
                    ?.isVisible = true
            navigationView?.menu?.findItem(R.id.nav_threads_unblock_caller)
                    ?.isVisible = false
        }
    }

    /**
     * Called by RelatedCallsFragment; visibility is a View constant such as View.VISIBLE or
     * View.GONE, applied as given.
     */
    override fun updateTitle(title: String, visibility: Int) {
        val titleView: TextView = findViewById(R.id.recentCallsTitle)
        titleView.text = title
        titleView.visibility = visibility
    }

    /**
     * Holds only the drawer layout. openDrawer(Gravity.RIGHT) needs a drawer view with right
     * gravity in the layout, or DrawerLayout throws.
     */
    private class MoreButtonClickListener(private val drawerLayout: DrawerLayout) : View.OnClickListener {
        override fun onClick(v: View?) {
            drawerLayout.openDrawer(Gravity.RIGHT)
        }
    }
}
