package com.rennotec.messaging.compose

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rennotec.R
import com.rennotec.StringListener
import com.rennotec.RennotecApplication
import com.rennotec.attachments.AttachmentDisplay
import com.rennotec.contacts.Contact
import com.rennotec.logging.Logger
import com.rennotec.messaging.receivers.MessageReceiver
import com.rennotec.messaging.receivers.VoicemailReceiver
import com.rennotec.api.model.MessageThread
import com.rennotec.api.model.RennotecNumber
import com.rennotec.api.model.RennotecNumbersArray
import com.rennotec.util.NavDrawerSetup
import com.rennotec.util.NumberSelection
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.ArrayList

/**
 * Responsible for displaying either a new message compose UI or the conversation view
 */
class ComposeOrReplyTextMessageActivity : AppCompatActivity(), ConversationActivityFragment.OnMessageInteractionListener, AttachmentDisplay.OnViewNewMessageListener {

    private var toolbar: Toolbar? = null
    private var toolbarTextView: TextView? = null
    private var threadsInfoLayout: LinearLayout? = null
    private var messageReceiver: BroadcastReceiver? = null
    private var voicemailReceiver: BroadcastReceiver? = null
    // Track reference to fragments we've displayed
    private val fragmentsByTag: MutableMap<String, StringListener> = mutableMapOf()

    /**
     * Responsible for managing the backstack as user pops through views
     */
    override fun onSupportNavigateUp(): Boolean {
        Logger.log(Log.INFO, "ComposeOrReply", "onSupportNavigateUp")

        // With a count of exactly one, going up only hides the attachment display and consumes the
        // event, so the activity stays open. Any other count drops every tracked fragment before
        // the default up handling runs.
        val fragmentCount = supportFragmentManager.backStackEntryCount
        // Clear the tracked fragments unless exactly one entry is counted
        if (fragmentCount != 1) {
            fragmentsByTag.clear()
        } else {
            hideAttachmentDisplay()
            return true
        }

        return super.onSupportNavigateUp()
    }

    fun getThreadsInfoLayout(): LinearLayout {
        // Throws if called before onCreate has looked up the view, or if the layout has no view
        // with that id.
        return threadsInfoLayout!!
    }

    override fun onBackPressed() {
        Logger.log(Log.VERBOSE, "ComposeOrReply", "onBackPressed")
        // Back from the attachment display leaves it as Up does: untracked (so new-message ids
        // don't reach the detached fragment) and with the threads info button shown again.
        if (supportFragmentManager.backStackEntryCount == 1) {
            fragmentsByTag.remove("AttachmentDisplay")
            threadsInfoLayout?.visibility = View.VISIBLE
        }
        super.onBackPressed()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose_or_reply_text_message)

        toolbar = findViewById(R.id.composeOrReplyToolbar)
        threadsInfoLayout = findViewById(R.id.threadsInfoButton)
        toolbarTextView = findViewById(R.id.toolbarConversationReplyOrTextTextView)

        val bundle = intent.extras
        // Without extras no fragment is added at all, yet the toolbar below is still set up.
        bundle?.let {
            // A missing flag defaults to false, so the conversation view is shown.
            val createMessageView = bundle.getBoolean("composing", false)

            val transaction = supportFragmentManager.beginTransaction()
            var fragmentTag: String
            var fragment: Fragment?
            if (createMessageView) {
                fragmentTag = "Compose"
                fragment = ComposeTextMessageActivityFragment()

                // Hide threads info layout so user does not tap it
                threadsInfoLayout?.visibility = View.GONE

                // Load the Rennotec numbers from prefs
                val prefs = getSharedPreferences("RennotecUser", MODE_PRIVATE)!!
                val userRennotecNumbers = prefs.getString("UserRennotecNumbers", null)

                val application = application as RennotecApplication

                val allRennotecNumbers: RennotecNumbersArray? = application.jsonSerializer.fromJson(userRennotecNumbers, RennotecNumbersArray::class.java)
                val userRennotecNumbersArray = allRennotecNumbers?.rennotecNumbers

                // Keep only the numbers with messaging active
                // No stored numbers give an empty list, which the selector shows as unavailable
                val messagingEnabledRennotecNumbers = userRennotecNumbersArray.orEmpty().filter { number ->
                    number.textMessagingStatus == "messaging_active"
                } as ArrayList<RennotecNumber>
                // Set up the toolbar with the messaging-enabled numbers
                NumberSelection.bindTextNumbers(this@ComposeOrReplyTextMessageActivity, toolbarTextView, messagingEnabledRennotecNumbers, true)
            } else {
                fragmentTag = "Conversation"
                fragment = ConversationActivityFragment()

                // A null contact makes the toolbar label fall back to the formatted phone number.
                val caller = bundle.getSerializable("contact") as Contact?
                val thread = bundle.getSerializable("thread") as? MessageThread
                if (thread == null) {
                    // Get mobile identifier from the bundle
                    val recipient = bundle.getString("recipient")
                    // With neither a thread nor a recipient, the toolbar label is left as the
                    // layout set it.
                    recipient?.let {
                        // Update label in toolbar for caller or recipient's name or number
                        updateCallerLabel(caller, recipient)
                    }
                } else {
                    // Prefer the phone number from the thread over the one in the contact
                    updateCallerLabel(caller, thread.contactNumber)
                }
            }

            // Track the fragment and show it in the container
            fragmentsByTag[fragmentTag] = fragment as StringListener
            // Both fragment classes must implement StringListener, or the cast into fragmentsByTag
            // throws. The "Conversation" tag is what onViewThread looks up later.
            transaction.replace(R.id.ComposeOrReplyFragmentContainer, fragment, fragmentTag)
            transaction.commit()
        }

        setSupportActionBar(toolbar)
        // Show the back chevron on the toolbar
        NavDrawerSetup.setBackChevron(
                supportActionBar, resources)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onPause() {
        super.onPause()

        // Unregister message receiver
        messageReceiver?.let {
            Logger.log(Log.INFO, "ComposeOrReply", "Unregistering local broadcast receiver for text message notifications")
            LocalBroadcastManager.getInstance(this@ComposeOrReplyTextMessageActivity).unregisterReceiver(it)
        }

        // Unregister voicemail receiver
        voicemailReceiver?.let {
            Logger.log(Log.INFO, "ComposeOrReply", "Unregistering local broadcast receiver for voicemail notifications")
            LocalBroadcastManager.getInstance(this@ComposeOrReplyTextMessageActivity).unregisterReceiver(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results without data (a cancel, a camera capture to a file) are passed on too, so the
        // fragment that asked gets each result under its own request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * User wants to view the new message they received
     */
    override fun onViewNewMessage() {
        Logger.log(Log.INFO, "ComposeOrReply", "User wants to view the new message they received")
        hideAttachmentDisplay()
        // Returns null in compose mode, because only the conversation view is added under this
        // tag, and the scroll below is then skipped.
        val conversationFragment = supportFragmentManager.findFragmentByTag("Conversation")
        conversationFragment?.let {
            // Popping the attachment display resumes the conversation, which refreshes its messages;
            // this makes that refresh scroll to the newest one.
            (conversationFragment as ConversationActivityFragment).scrollToMostRecentMessage()
        }
    }

    override fun onResume() {
        super.onResume()

        // Listen for new messages and voicemails while this activity is resumed
        val localBroadcastManager = LocalBroadcastManager.getInstance(this@ComposeOrReplyTextMessageActivity)

        // Must match the action the sender broadcasts, or new-message notifications are dropped
        // without error.
        val newMessagesInThread = "newMessagesInThread"
        // Register our receiver to listen for incoming new message intents
        messageReceiver = MessageReceiver(this, R.id.composeOrReplyLayout) { threadIdNotificationIsFor: String ->
            // Pass the thread id on to every tracked fragment
            Logger.log(Log.INFO, "ComposeOrReply", "new message received")
            // Every tracked fragment gets the thread id, including compose and attachment display,
            // so each must ignore ids that are not its own.
            fragmentsByTag.forEach { entry -> entry.value.onStringReceived(threadIdNotificationIsFor) }
        }

        Logger.log(Log.INFO, "ComposeOrReply", "Registering local broadcast receiver for text message notifications")
        // Register the receiver with the LocalBroadcastManager Singleton
        localBroadcastManager.registerReceiver(messageReceiver!!, IntentFilter(newMessagesInThread))

        // Must match the action the sender uses for voicemail broadcasts.
        val newVoicemailData = "newVoicemailData"
        // Register our receiver to listen for incoming new voicemail intents
        voicemailReceiver = VoicemailReceiver(this, R.id.composeOrReplyLayout)

        Logger.log(Log.INFO, "ComposeOrReply", "Registering local broadcast receiver for voicemail notifications")
        // Register the receiver with the LocalBroadcastManager Singleton
        localBroadcastManager.registerReceiver(voicemailReceiver!!, IntentFilter(newVoicemailData))
    }

    fun updateCallerLabel(caller: Contact?, mobile: String) {
        // Update label in toolbar for caller name or number
        if (caller == null) {
            // Parse the number as a US number and show it in international format
            try {
                val application = application as RennotecApplication
                val phoneUtil = application.phoneUtil

                // "US" applies only to numbers without a leading +, so "4155550123" formats as "+1
                // 415-555-0123". A number with + keeps its own country code.
                val number = phoneUtil.parse(mobile, "US")
                val numberToDisplay = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

                toolbarTextView?.text = numberToDisplay
                toolbarTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } catch (e: NumberParseException) {
                // When parsing fails, the raw string is shown unformatted.
                Logger.log(Log.INFO, "ComposeOrReply", "Failed to parse caller number : $mobile")
                toolbarTextView?.text = mobile
                toolbarTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        } else {
            val name = caller.displayName
            val label = caller.phoneNumberLabel
            // For example, display name "Front Desk" with label "work" gives "Front Desk (work)".
            val callerAlias = "$name ($label)"
            toolbarTextView?.text = callerAlias

            // Clear any compound drawables around the text
            toolbarTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    private fun hideAttachmentDisplay() {
        // The attachment display was shown
        // Remove it from our activitys fragments
        fragmentsByTag.remove("AttachmentDisplay")
        // Removing a tag that is not tracked does nothing, so this can run when no attachment
        // display is present.
        supportFragmentManager.popBackStack()
        // Show the threads info button again
        threadsInfoLayout?.visibility = View.VISIBLE
    }

    override fun onAttachmentInteraction(threadId: String, attachmentIdentifier: String) {
        Logger.log(Log.VERBOSE, "ComposeOrReply", "onAttachmentInteraction")
        Logger.log(Log.VERBOSE, "ComposeOrReply", "Called with threadId: $threadId and attachmentIdentifier: $attachmentIdentifier")
        // Add an attachment display fragment to our backstack
        val createdFragment = AttachmentDisplay.newInstance(threadId, attachmentIdentifier)
        val transaction = supportFragmentManager.beginTransaction()
        // Setup replacement of current fragment and add addition to backstack
        transaction.replace(R.id.ComposeOrReplyFragmentContainer, createdFragment, "AttachmentDisplay")
        transaction.addToBackStack("AttachmentDisplay")
        // Tracked under the same tag that hideAttachmentDisplay removes. While tracked, it also
        // receives new-message thread ids.
        fragmentsByTag["AttachmentDisplay"] = createdFragment
        // Disable viewing attachments on this view as user is already on it
        threadsInfoLayout?.visibility = View.GONE
        transaction.commit()
    }
}
