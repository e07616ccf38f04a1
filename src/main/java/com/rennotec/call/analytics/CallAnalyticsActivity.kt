/*
 * Shows the details of one call, passed in as a serialized "Call" extra, with related calls in a
 * RelatedCallsFragment. A side drawer turns user choices into local broadcasts tagged with a fixed
 * event source. Menu visibility depends on whether the number is a stored contact, the saved
 * outgoing numbers, and the blocked list. onCreate builds the preference store and views, and
 * onResume looks up the contact. The drawer listener re-applies visibility whenever the drawer
 * moves.
 */
package com.rennotec.call.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.rennotec.R
import com.rennotec.ViewIds
import com.rennotec.calls.RelatedCallsFragment
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.logging.Logger
import com.rennotec.api.model.Call
import com.rennotec.util.BroadcastUtils
import com.rennotec.util.NavDrawerSetup
import com.rennotec.util.PreferencesStore
import org.joda.time.DateTime
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CallAnalyticsActivity : AppCompatActivity(), RelatedCallsFragment.ShouldUpdateTitleViewListener {
    private var toolbar: Toolbar? = null
    private var navigationView: NavigationView? = null
    private var contact: Contact? = null
    /**
     * Set once in onCreate from the intent. onResume reads it to look up the contact.
     */
    private var call: Call? = null
    private lateinit var repository: PreferencesStore
    /**
     * Every drawer action broadcast carries this source together with an action name such as
     * "call" or "blockCaller".
     */
    private val eventSource = "EVENT_FROM_CALL_DETAILS"

    /**
     * Reads the contact found in onResume and the repository built in onCreate. Calling it before
     * onCreate sets the lateinit repository throws UninitializedPropertyAccessException.
     */
    private fun refreshMenuAfterDrawer() {
        if(contact != null) {
            // Already a stored contact on this phone, so no need to add the contact
            navigationView?.menu?.findItem(R.id.nav_add_number)?.isVisible = false
            navigationView?.menu?.findItem(R.id.nav_create_contact)?.isVisible = false
        } else {
            navigationView?.menu?.findItem(R.id.nav_add_number)?.isVisible = true
            navigationView?.menu?.findItem(R.id.nav_create_contact)?.isVisible = true
        }

        // Call is offered only when a nonzero outgoing voice number is saved, and text only when
        // an outgoing text number exists.
        navigationView?.menu?.findItem(R.id.nav_call)?.isVisible = repository.getOutgoingVoiceNumber() != 0L
        navigationView?.menu?.findItem(R.id.nav_text)?.isVisible = repository.getOutgoingTextRennotecNumber() != null

        val bundle = intent?.extras

        // As in onCreate, an intent without a "Call" extra leaves call null.
        val call = bundle?.getSerializable("Call") as? Call
        val isInbound = call?.type == "inbound"
        // An inbound call checks the caller, and any other type checks the called number. For
        // example, type "outbound" uses calledNumber. With no call or a null number, the literal
        // "1" is checked.
        val numberToCheck = (if (isInbound) call?.callerNumber else call?.calledNumber) ?: "1"
        // Exactly one of block and unblock is visible after this.
        if (BlockedNumberDataManager.getInstance(this).isBlocked(numberToCheck)) {
            navigationView?.menu?.findItem(R.id.nav_unblock_caller)?.isVisible = true
            navigationView?.menu?.findItem(R.id.nav_block_caller)?.isVisible = false
        } else {
            navigationView?.menu?.findItem(R.id.nav_block_caller)?.isVisible = true
            navigationView?.menu?.findItem(R.id.nav_unblock_caller)?.isVisible = false
        }
    }

    override fun updateTitle(title: String, visibility: Int) {
        val callRecentTitle = findViewById<TextView>(ViewIds.recentCallsTitle)
        callRecentTitle.text = title
        callRecentTitle.visibility = visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_analytics)

        val prefs = getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        repository = PreferencesStore(prefs)

        if (intent != null && intent.extras != null) {
            call = intent.extras?.getSerializable("Call") as? Call

            Logger.log(Log.INFO, "CallAnalytics", "Received Call to use when finding related Calls")

            // The pattern expects a numeric zone offset such as "+0000". The device time zone only
            // applies when the text carries none.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            formatter.timeZone = Calendar.getInstance().timeZone

            try {
                val startDate = formatter.parse(call?.date)

                val cutoff = DateTime(2018, 2, 7, 0,0,0)

                // The warning shows for calls starting before the fixed cutoff. It is hidden
                // otherwise, and also when parsing throws ParseException.
                if (DateTime(startDate).isBefore(cutoff)) {
                    // Found older call, inform user about analytics availability
                    findViewById<TextView>(ViewIds.analyticsAvailabilityWarning)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(ViewIds.analyticsAvailabilityWarning)?.visibility = View.GONE
                }

            } catch (e: ParseException) {
                findViewById<TextView>(ViewIds.analyticsAvailabilityWarning)?.visibility = View.GONE
            }


            // The fragment replaces whatever sits in the relatedCalls container, so recreating the
            // activity does not stack copies.
            val frag: RelatedCallsFragment = RelatedCallsFragment.newInstance(call!!, 1)
            supportFragmentManager.beginTransaction().replace(R.id.relatedCalls, frag).commit()
        }

        toolbar = findViewById<Toolbar>(R.id.callAnalyticsToolbar)
        toolbar?.title = getString(R.string.call_details_title)
        setSupportActionBar(toolbar)

        NavDrawerSetup.setBackChevron(supportActionBar, resources)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        navigationView = findViewById<NavigationView>(R.id.call_details_nav_view)
        val drawerLayout = findViewById<DrawerLayout>(R.id.call_details_drawer_layout)

        // Known items broadcast and close the drawer. Unknown ids return false without closing it.
        // Returning false also keeps the item from showing as selected.
        navigationView?.setNavigationItemSelectedListener { menuItem ->

            when (menuItem.itemId) {
                R.id.nav_call -> BroadcastUtils.Helpers.sendLocalBroadcast(eventSource, "call", this)
                R.id.nav_text -> BroadcastUtils.Helpers.sendLocalBroadcast(eventSource, "text", this)
                R.id.nav_add_number -> BroadcastUtils.Helpers.sendLocalBroadcast(eventSource, "addNumber", this)
                R.id.nav_create_contact -> BroadcastUtils.Helpers.sendLocalBroadcast(eventSource, "createContact", this)
                R.id.nav_block_caller -> BroadcastUtils.Helpers.sendLocalBroadcast(eventSource, "blockCaller", this)
                R.id.nav_unblock_caller -> BroadcastUtils.Helpers.sendLocalBroadcast(eventSource, "unblockCaller", this)
                else -> return@setNavigationItemSelectedListener false
            }

            drawerLayout.closeDrawers()
            false
        }

        // Setup a listener so we can set the menu items before they are visible
        drawerLayout.addDrawerListener(object: DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {
            }

            // Fires on each drag, settle and idle change, so visibility is current as soon as the
            // drawer starts moving.
            override fun onDrawerStateChanged(newState: Int) {
                refreshMenuAfterDrawer()
            }
        })

        // The info button opens the same drawer whose listener is registered above.
        findViewById<AppCompatImageButton>(R.id.calHistoryInfoMoreButton).setOnClickListener(OpenDrawerClickListener(drawerLayout))

    }

    override fun onResume() {
        super.onResume()
        // Repeated on every resume, so after the user saves the number as a contact elsewhere, the
        // add items disappear on return.
        contact = ContactsHelper.companion.findContactByPhone(this, this.contentResolver, call?.displayNumber)
        refreshMenuAfterDrawer()
    }
}
