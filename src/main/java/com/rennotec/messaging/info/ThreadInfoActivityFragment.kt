/*
 * Shows details for one message thread taken from the host activity's intent extras: both
 * formatted numbers, the block status, a server-reported message total and a footer for the last
 * message. onCreate reads the thread and builds the CallActionHandler and the action receiver.
 * onCreateView binds the text views and renders once. onResume syncs blocked numbers, renders
 * again, fetches the total and registers the message and voicemail receivers that onPause removes.
 * Action broadcasts, received between onStart and onStop, go to the handler or to deleteThread,
 * which confirms, deletes on the server, then locally, and finishes the activity with a result.
 */
package com.rennotec.messaging.info

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.binding.FragmentThreadInfoBinding
import com.rennotec.api.model.MessageThread
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.data.ThreadsDataManager
import com.rennotec.logging.Logger
import com.rennotec.messaging.receivers.MessageReceiver
import com.rennotec.messaging.receivers.VoicemailReceiver
import com.rennotec.util.ActionType
import com.rennotec.util.CallActionHandler
import com.rennotec.util.HttpErrors
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Callable

class ThreadInfoActivityFragment : Fragment() {
    /**
     * Captured once in onCreate; deleteThread, threadDeletionSuccess and finishWithThreadResult
     * read these fields, while the other methods call getActivity() or getContext() each time.
     */
    private var activity: FragmentActivity? = null
    private var context: Context? = null

    /**
     * Set from the "ThreadInfoExtra" extra in onCreate and onCreateView; stays null when the
     * activity has no extras, and then the optional-chained reads in refreshDetails put null text
     * into the views.
     */
    private var thread: MessageThread? = null
    private var contact: Contact? = null

    private var phoneNumberText: TextView? = null
    private var alternatePhoneText: TextView? = null
    private var paginationText: TextView? = null
    private var detailsLayout: LinearLayout? = null
    private var messageBodyText: TextView? = null
    private var dateText: TextView? = null
    private var contactNumberText: TextView? = null
    private var blockStatusText: TextView? = null

    /**
     * Built in onCreate; onRequestPermissionsResult, the action receiver and onDestroy all touch
     * it without a check, so none of them may run before onCreate.
     */
    private lateinit var rightMenuManager: CallActionHandler

    private var messageReceiver: MessageReceiver? = null
    private var voicemailReceiver: VoicemailReceiver? = null
    /**
     * Created in onCreate and registered in onStart, so it routes actions only while the fragment
     * is started.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver

    /**
     * Falls back to "1" when there is no thread or no contact number, so isBlocked and the
     * CallActionHandler built in onCreate get that value rather than null.
     */
    private val contactNumber: String
        get() = thread?.contactNumber ?: "1"

    /**
     * requireActivity throws when the fragment is not attached, so this is only read from
     * refreshDetails while the fragment is attached.
     */
    private val isBlocked: Boolean
        get() {
            return BlockedNumberDataManager.getInstance(requireActivity()).isBlocked(contactNumber)
        }

    /**
     * Fills every bound view from thread. Each number is parsed by the application's
     * PhoneNumberUtil with "US" as the default region and shown in INTERNATIONAL form, so
     * "2025550143" becomes "+1 202-555-0143"; a NumberParseException shows the raw string instead.
     * If the application is not a RennotecApplication, phoneUtil is null and the safe calls set
     * the text to null.
     */
    private fun refreshDetails() {
        try {
            val application = getActivity()?.application as? RennotecApplication
            val phoneUtil = application?.phoneUtil
            val number = phoneUtil?.parse(thread?.contactNumber, "US")

            if (phoneNumberText != null) {
                phoneNumberText!!.text = phoneUtil?.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            }
        } catch (e: NumberParseException) {
            Logger.log(Log.INFO, "ThreadInfo", "Failed to parse phone number : " + thread?.contactNumber)
            phoneNumberText?.text = thread?.contactNumber
        }

        try {
            val application = getActivity()?.application as? RennotecApplication
            val phoneUtil = application?.phoneUtil
            val rennotecNumber = phoneUtil?.parse(thread?.rennotecNumber, "US")

            if (alternatePhoneText != null) {
                alternatePhoneText!!.text = phoneUtil?.format(rennotecNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            }
        } catch (e: NumberParseException) {
            Logger.log(Log.INFO, "ThreadInfo", "Failed to parse phone number : " + thread?.rennotecNumber)
            alternatePhoneText?.text = thread?.rennotecNumber
        }

        // Cleared before loadPagination fills it; onResume calls refreshDetails first, so the
        // count is blank until the request completes.
        paginationText?.text = ""

        // Read from BlockedNumberDataManager on each refresh, so the label reflects the latest
        // sync started in onResume.
        val blocked = isBlocked
        if (blockStatusText != null) {
            blockStatusText!!.text = activity?.resources?.getString(if (blocked) R.string.blocked else R.string.unblocked)
        }

        val body = thread?.lastMessage?.body
        // The footer shows when there is a non-empty body or the attachment flag is true; an
        // attachment with an empty body gets the fixed label instead of the body.
        if (!body.isNullOrEmpty() || thread?.lastMessageHasAttachment == true) {
            detailsLayout?.visibility = View.VISIBLE
            if (thread?.lastMessageHasAttachment == true && body.isNullOrEmpty()) {
                messageBodyText?.text = "Photo Attachment"
            } else {
                messageBodyText?.text = body
            }

            // The zone in the parsed string sets the instant; the date is then printed in the
            // device's default zone. On a ParseException the line shows only the current date,
            // without a time.
            val createdAtFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            val calCreatedAt = Calendar.getInstance()
            createdAtFormat.timeZone = calCreatedAt.timeZone
            try {
                val date = createdAtFormat.parse(thread?.lastMessageAt)
                dateText?.text = DateFormat.format("MM/dd/yyyy h:mm:ss a", date)
            } catch (ex: ParseException) {
                val cal1 = Calendar.getInstance()
                dateText?.text = DateFormat.format("MM/dd/yyyy", cal1.time)
            }

            val messageDirection = thread?.lastMessage?.messageDirection
            // For outgoing messages the sender is the email address when present, otherwise the
            // Rennotec number; incoming messages show the formatted contact number.
            if ("outgoing".equals(messageDirection, ignoreCase = true)) {
                contactNumberText?.text = if (thread?.lastMessage?.emailAddress != null) {
                    thread?.lastMessage?.emailAddress
                } else {
                    thread?.rennotecNumber
                }
            } else {
                try {
                    val application = getActivity()?.application as? RennotecApplication
                    val phoneUtil = application?.phoneUtil
                    val number = phoneUtil?.parse(thread?.contactNumber, "US")

                    if (contactNumberText != null) {
                        contactNumberText!!.text = phoneUtil?.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    }
                } catch (e: NumberParseException) {
                    Logger.log(Log.INFO, "ThreadInfo", "Failed to parse phone number : " + thread?.contactNumber)
                    contactNumberText?.text = thread?.contactNumber
                }

            }
        } else {
            // With no last message body or attachment the footer is hidden and its fields cleared,
            // so values from an earlier refresh do not linger.
            detailsLayout?.visibility = View.GONE
            messageBodyText?.text = ""
            dateText?.text = ""
            contactNumberText?.text = ""
        }
    }

    /**
     * Only pagination.total from the getMessageThread response is used. The token comes from the
     * "RennotecUser" preferences under "UserToken" and is passed on even when null. conversationId
     * is asserted non-null, so a null thread or id throws here. The request runs on the io
     * scheduler and the views are updated on the main thread.
     */
    private fun loadPagination() {
        if (getActivity() != null && getActivity()?.application != null) {
            val application = getActivity()?.application as RennotecApplication
            val apiService = application.apiService
            val prefs = getActivity()!!.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
            val token = prefs.getString("UserToken", null)
            val id = thread?.conversationId!!

            apiService.getMessageThread(token, id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        Logger.log(Log.INFO, "ThreadInfo", "Pagination info retrieved")
                        paginationText?.text = response.pagination.total.toString()
                    }) { throwable ->
                        Logger.log(Log.INFO, "ThreadInfo", "Error while getting pagination info")
                        Logger.log(Log.ERROR, "ThreadInfo", throwable.toString())
                        // On failure the count shows "-", and the error is handed to
                        // HttpErrors.handleUnauthorized while an activity is still attached.
                        paginationText?.text = "-"

                        getActivity()?.let { HttpErrors.handleUnauthorized(it, throwable) }
                    }
        }
    }

    /**
     * Only request code 7 is handled: the call is placed when the first permission was granted; a
     * denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 7) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                rightMenuManager.placeCall()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        BlockedNumberDataManager.getInstance(requireContext()).sync()

        // Looked up on each resume by the thread's contact number; contact is replaced when it is
        // null or differs from the result, including when the lookup returns null.
        val newContact = ContactsHelper.companion.findContactByPhone(getContext(), getActivity()?.contentResolver, thread?.contactNumber)

        if(this.contact == null || this.contact != newContact) {
            Logger.log(Log.INFO, "ThreadInfo", "Contacts are not equal")
            this.contact = newContact
        } else {
            Logger.log(Log.INFO, "ThreadInfo", "Contact has not changed")
        }

        refreshDetails()
        loadPagination()

        // Both receivers are rebuilt on every call and unregistered in onPause, which checks each
        // one for null first.
        messageReceiver = MessageReceiver(getActivity()!!, R.id.threadInfoFragmentContainer)
        Logger.log(Log.INFO, "ThreadInfo", "Registering local broadcast receiver for text message notifications")
        LocalBroadcastManager.getInstance(getActivity()!!).registerReceiver(messageReceiver!!, IntentFilter("newMessagesInThread"))

        voicemailReceiver = VoicemailReceiver(getActivity()!!, R.id.threadInfoFragmentContainer)
        Logger.log(Log.INFO, "ThreadInfo", "Registering local broadcast receiver for voicemail notifications")
        LocalBroadcastManager.getInstance(getActivity()!!).registerReceiver(voicemailReceiver!!, IntentFilter("newVoicemailData"))
    }

    /**
     * Pairs with onStop, so action broadcasts sent while the fragment is stopped are not received.
     */
    override fun onStart() {
        super.onStart()

        LocalBroadcastManager.getInstance(getContext()!!).registerReceiver(broadcastReceiver, IntentFilter("EVENT_FROM_THREAD_DETAILS"))
    }

    override fun onStop() {
        super.onStop()

        // Must stay paired with onStart: both use the same broadcastReceiver instance, which is
        // lateinit and set in onCreate.
        LocalBroadcastManager.getInstance(getContext()!!).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Whenever the activity has extras, "ThreadInfoExtra" must hold a MessageThread, because the
     * non-null cast fails otherwise; the contact extra is optional through as?.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity()
        context = getContext()

        val startIntent = getActivity()?.intent?.extras
        if (startIntent != null) {
            thread = startIntent.get("ThreadInfoExtra") as MessageThread
            contact = startIntent.getSerializable("ThreadInfoContact") as? Contact
        }

        // This must come after thread is read from the extras, because contactNumber is evaluated once
        // here and the handler keeps that value.
        rightMenuManager = CallActionHandler(this, "ThreadInfo", contactNumber)

        // The action string is read from the extras under ActionType.ACTION.value and compared
        // with each ActionType value in turn; a missing or unmatched action does nothing.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.extras?.getString(ActionType.ACTION.value)

                if(action == ActionType.CALL.value) {
                    rightMenuManager.placeCall()
                } else if(action == ActionType.BLOCK_CALLER.value) {
                    // blockStatusText is passed so the handler can update the label; it is
                    // asserted non-null, so the view must have been created.
                    rightMenuManager.blockNumber(blockStatusText!!)
                } else if(action == ActionType.UNBLOCK_CALLER.value) {
                    rightMenuManager.unblockNumber(blockStatusText!!)
                } else if(action == ActionType.CREATE_CONTACT.value) {
                    rightMenuManager.createNewContact()
                } else if(action == ActionType.ADD_NUMBER.value) {
                    rightMenuManager.addToExistingContact()
                } else if(action == ActionType.DELETE.value) {
                    deleteThread()
                }
            }
        }
    }

    /**
     * Each row of the binding exposes its value view as firstView, and these are kept in fields
     * for refreshDetails. The first render happens here, before onResume renders again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentThreadInfoBinding.inflate(inflater, container, false)

        phoneNumberText = binding.toLine.firstView
        alternatePhoneText = binding.virtualPhoneNumberLine.firstView
        paginationText = binding.totalMessageCountLine.firstView
        detailsLayout = binding.footerLayout
        messageBodyText = binding.messageLine.firstView
        dateText = binding.sentAtLine.firstView
        contactNumberText = binding.sentByLine.firstView
        blockStatusText = binding.blockingStatusLine.firstView

        val startIntent = getActivity()?.intent?.extras
        if (startIntent != null) {
            // thread and contact are read from the intent again here, with the same cast rules as
            // in onCreate.
            thread = startIntent.get("ThreadInfoExtra") as MessageThread
            contact = startIntent.getSerializable("ThreadInfoContact") as? Contact
        }

        // Lets the fragment take part in the activity's options menu.
        setHasOptionsMenu(true)

        refreshDetails()

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases whatever the handler holds; it is lateinit, so this relies on onCreate having
        // run.
        rightMenuManager.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The receiver fields keep their instances after unregistering; onResume replaces them with
     * new ones.
     */
    override fun onPause() {
        super.onPause()

        // Unregister App Event Receivers
        if (messageReceiver != null) {
            Logger.log(Log.INFO, "ThreadInfo", "Unregistering local broadcast receiver for text message notifications")
            LocalBroadcastManager.getInstance(getActivity()!!).unregisterReceiver(messageReceiver!!)
        }
        if (voicemailReceiver != null) {
            Logger.log(Log.INFO, "ThreadInfo", "Unregistering local broadcast receiver for voicemail notifications")
            LocalBroadcastManager.getInstance(getActivity()!!).unregisterReceiver(voicemailReceiver!!)
        }
    }

    /**
     * Does nothing, and shows nothing, when the network is unavailable or thread is null. The
     * dialog is shown only while the cached activity is not finishing.
     */
    private fun deleteThread() {
        Logger.log(Log.INFO, "ThreadInfo", "DeleteThread")
        val application = activity?.application as RennotecApplication
        if (application.isNetworkAvailable()) {
            val threadToDelete = thread
            if (threadToDelete != null) {
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(activity?.resources?.getString(R.string.deleteThreadPrompt))
                builder.setPositiveButton(activity?.resources?.getString(R.string.delete)) { _, _ ->
                    val tApplication = getActivity()?.application as RennotecApplication
                    val apiService = tApplication.apiService

                    // The positive-button work reads getActivity() at click time, while the
                    // enclosing method uses the activity cached in onCreate.
                    val prefs = getActivity()!!.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
                    val token = prefs.getString("UserToken", null)

                    val id = threadToDelete.conversationId
                    // The microsecond timestamp is sent with five decimals in the US locale, so
                    // 12.3456789 becomes "12.34568" with a dot separator whatever the device
                    // locale.
                    val date = String.format(Locale.US, "%.5f", threadToDelete.lastMessage.createdAtMicroSeconds)

                    apiService.deleteMessageThread(token, id, date)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Action { threadDeletionSuccess(threadToDelete) }
                            ) { throwable ->
                                Logger.log(Log.INFO, "Error", "Error deleting thread")
                                Logger.log(Log.INFO, "Error", throwable.toString())
                                getActivity()?.let {
                                    if (HttpErrors.handleUnauthorized(it, throwable)) {
                                        Logger.log(Log.INFO, "ThreadsFragment", "Unauthorized response!")
                                    } else {
                                        Logger.log(Log.INFO, "Error", "Error deleting thread")
                                    }
                                }

                            }
                }
                // The listener does nothing; the dialog dismisses itself on either button.
                builder.setNegativeButton(android.R.string.cancel, NoOpOnClickListener())
                if (activity != null && !activity!!.isFinishing) {
                    builder.show()
                }
            }
        }
    }

    private fun threadDeletionSuccess(deletedThread: MessageThread) {
        Logger.log(Log.INFO, "ThreadsFragment", "Deleting thread with id : " + deletedThread.conversationId)

        // The local row is deleted only after the server call succeeded. If this step fails, the
        // error is logged and the screen stays open. The activity kept in onCreate is used, so
        // this also completes after the user has left the screen.
        Single.fromCallable(Callable {
            val rennotecApplication = activity?.application as RennotecApplication
            rennotecApplication.database.threadDao().delete(deletedThread)
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    Logger.log(Log.INFO, "ThreadsFragment", "Removed thread from localdDB with ID : " + deletedThread.conversationId)
                    // Attachments for the conversation are removed only after the database row was
                    // deleted, then an "Update Badge" broadcast is sent through
                    // LocalBroadcastManager before the activity finishes.
                    ThreadsDataManager.getInstance(activity!!.application).deleteLocalThreadAttachments(deletedThread.conversationId)

                    val updateBadge = Intent("Update Badge")
                    val application = activity?.application as RennotecApplication
                    LocalBroadcastManager.getInstance(application).sendBroadcast(updateBadge)

                    finishWithThreadResult()
                }) { throwable ->
                    Logger.log(Log.INFO, "Error", "Could not delete thread from localDB with ID : " + deletedThread.conversationId)
                    Logger.log(Log.INFO, "Error", throwable.toString())
                }
    }

    /**
     * setResult runs before finish so the caller receives result code 7626 with the thread under
     * "voicemailInfoDeleteExtra"; finishActivity(7626) also finishes any activity this one started
     * with that request code.
     */
    private fun finishWithThreadResult() {
        val resultIntent = Intent().putExtra("voicemailInfoDeleteExtra", thread)
        activity?.setResult(7626, resultIntent)
        activity?.finishActivity(7626)
        activity?.finish()
    }

    /**
     * Empty click handler for the dialog's cancel button.
     */
    internal class NoOpOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }
}
