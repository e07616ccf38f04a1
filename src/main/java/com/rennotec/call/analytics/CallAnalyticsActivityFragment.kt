/*
 * Shows the details of one call and relays on-screen actions for it. onCreate reads the Call from
 * the host activity's intent extras, builds a CallActionHandler for the call's number and creates
 * a receiver that routes action broadcasts to that handler. onCreateView binds the text fields.
 * Each onResume syncs blocked numbers, looks up the contact, fills the fields through
 * updateCallDetails and registers message and voicemail receivers, which onPause unregisters. The
 * action receiver is registered only between onStart and onStop.
 */
package com.rennotec.call.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberFormat
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.ViewIds
import com.rennotec.api.model.Call
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.logging.Logger
import com.rennotec.messaging.receivers.MessageReceiver
import com.rennotec.messaging.receivers.VoicemailReceiver
import com.rennotec.util.ActionType
import com.rennotec.util.CallActionHandler
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CallAnalyticsActivityFragment : Fragment() {

    private var currentCall: Call? = null
    private var contact: Contact? = null
    private var callerOrCalledLabel: TextView? = null
    private var callerOrCalledNumberView: TextView? = null
    private var dialedNumberView: TextView? = null
    private var callDateView: TextView? = null
    private var callDirectionView: TextView? = null
    private var callStatusView: TextView? = null
    private var callDurationView: TextView? = null
    private var callBlockingView: TextView? = null
    private var callStatusLayout: RelativeLayout? = null
    private var textMessageReceiver: MessageReceiver? = null
    private var voicemailReceiver: VoicemailReceiver? = null
    /**
     * Set once in onCreate from the fragment's own getters and read by the rest of the class; they
     * shadow the Fragment properties of the same names.
     */
    private var activity: FragmentActivity? = null
    private var context: Context? = null
    /**
     * Assigned in onCreate, so it is initialized before onStart registers it.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver
    private lateinit var rightMenuManager: CallActionHandler

    /**
     * Null when there is no activity or its application is not a RennotecApplication; the safe
     * calls below then yield null instead of a parsed or formatted number.
     */
    private val phoneUtil: PhoneNumberUtil?
        get() = (activity?.application as? RennotecApplication)?.phoneUtil

    // Falls back to "1" when there is no call or no number to use
    private val callerOrCalledNumber: String
        get() {
            if (currentCall == null) {
                return "1"
            }

            // The nullable-receiver equals makes a null type count as not inbound, so type
            // "inbound" picks callerNumber and any other value, null included, picks calledNumber.
            val isInbound = currentCall?.type.equals("inbound")

            val number =
                    if (isInbound)
                        currentCall?.callerNumber
                    else
                        currentCall?.calledNumber

            return number ?: "1"
        }

    /**
     * Fills every detail field from currentCall. It must run after onCreateView has bound the
     * views, which onResume guarantees. The inbound flag picks the label, which numbers are shown
     * and whether the status row is visible. Date, blocked state and duration are set the same way
     * for both directions.
     */
    private fun updateCallDetails() {
        var number: PhoneNumber?
        if (currentCall != null && currentCall!!.isInbound) {
            callerOrCalledLabel?.setText(getString(R.string.caller_number))

            try {
                // Region "US" is the default for numbers without a country code, so a ten-digit
                // number is read as a US number and shown in international form. A number that
                // cannot be parsed is shown as received.
                number = phoneUtil?.parse(currentCall?.callerNumber, "US")
                callerOrCalledNumberView?.setText(phoneUtil?.format(number, PhoneNumberFormat.INTERNATIONAL))
            } catch (e: NumberParseException) {
                Logger.log(Log.INFO, "CallAnalytics", "Failed to parse phone number : " + currentCall?.callerNumber)
                callerOrCalledNumberView?.setText(currentCall?.callerNumber)
            }

            if (!(currentCall?.numberDialed.isNullOrEmpty())) {
                try {
                    number = phoneUtil?.parse(currentCall?.numberDialed, "US")
                    dialedNumberView?.setText(phoneUtil?.format(number, PhoneNumberFormat.INTERNATIONAL))
                } catch (e: NumberParseException) {
                    Logger.log(Log.INFO, "CallAnalytics", "Failed to parse phone number : " + currentCall?.numberDialed)
                    dialedNumberView?.setText(currentCall?.numberDialed)
                }

            } else {
                dialedNumberView?.setText(getString(R.string.not_available))
            }

            callDirectionView?.setText(getString(R.string.inbound))
            // The status row is shown only for inbound calls; the outbound branch hides it with
            // GONE.
            callStatusLayout?.visibility = View.VISIBLE

            // Maps the raw callResult string to a label; any other value, or null, shows "not
            // available".
            when (currentCall?.callResult) {
                "answered" -> callStatusView?.setText(getString(R.string.answered))
                "missed" -> callStatusView?.setText(getString(R.string.missed))
                "hangup" -> callStatusView?.setText(getString(R.string.hang_up))
                "closed" -> callStatusView?.setText(getString(R.string.closed))
                "blocked" -> callStatusView?.setText(getString(R.string.blocked))
                else -> callStatusView?.setText(getString(R.string.not_available))
            }

        } else {
            callerOrCalledLabel?.setText(getString(R.string.called_number))

            try {
                number = phoneUtil?.parse(currentCall?.calledNumber, "US")
                callerOrCalledNumberView?.setText(phoneUtil?.format(number, PhoneNumberFormat.INTERNATIONAL))
            } catch (e: NumberParseException) {
                Logger.log(Log.INFO, "CallAnalytics", "Failed to parse phone number : " + currentCall?.calledNumber)
                callerOrCalledNumberView?.setText(currentCall?.calledNumber)
            }

            // As in the inbound branch, a null or empty dialed number shows "not available".
            if (!(currentCall?.numberDialed.isNullOrEmpty())) {
                try {
                    number = phoneUtil?.parse(currentCall?.numberDialed, "US")
                    dialedNumberView?.setText(phoneUtil?.format(number, PhoneNumberFormat.INTERNATIONAL))
                } catch (e: NumberParseException) {
                    Logger.log(Log.INFO, "CallAnalytics", "Failed to parse phone number : " + currentCall?.numberDialed)
                    dialedNumberView?.setText(currentCall?.numberDialed)
                }

            } else {
                dialedNumberView?.setText(getString(R.string.not_available))
            }

            callDirectionView?.setText(getString(R.string.outbound))
            callStatusLayout?.visibility = View.GONE
        }

        // Expects a timestamp with a numeric offset such as "+0000"; the offset in the string
        // fixes the instant. No call or an unparseable date shows "not available".
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        inputFormat.timeZone = Calendar.getInstance().timeZone
        try {
            val date = inputFormat.parse(currentCall?.date ?: "")
            // Renders the parsed instant in the device's default time zone as month/day/year with
            // a 12-hour clock and AM/PM.
            val outputFormat = android.text.format.DateFormat.format("MM/dd/yyyy h:mm:ss a", date)
            callDateView?.setText(outputFormat)
        } catch (e: java.text.ParseException) {
            callDateView?.setText(getString(R.string.not_available))
        }

        // Checked against the raw, unformatted number from callerOrCalledNumber, so with no call
        // the lookup is for "1".
        val isBlocked = BlockedNumberDataManager.getInstance(requireActivity()).isBlocked(callerOrCalledNumber)
        // Looked up through the fragment's current view rather than a bound field; when the view
        // or field is absent, the blocked text is left unchanged.
        val blockedField = this.view?.findViewById<TextView>(ViewIds.callBlockingField)

        if (blockedField != null) {
            blockedField.text =
                activity?.resources?.getString(
                    if (isBlocked)
                        R.string.blocked
                    else
                        R.string.unblocked
                )
        }

        // Splits whole seconds into minutes and zero-padded seconds, e.g. 125 gives 2 and 5, shown
        // as "2:05". When duration is null the field keeps its previous text.
        if (currentCall?.duration != null) {
            val minutes = currentCall?.duration!! / 60
            val seconds = currentCall?.duration!! % 60

            var duration = String.format("%d:%02d", minutes, seconds)

            // Under a minute the suffix is added, e.g. 45 gives "0:45 seconds"; 60 or more shows
            // only "m:ss".
            if (minutes == 0L) {
                duration += " seconds"
            }

            callDurationView?.setText(duration)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Only request code 7 is handled, and only the first grant result is checked. An empty
            // result array or a denial does nothing; a grant retries placeCall.
            7 -> {
                if (grantResults.isNotEmpty())
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        rightMenuManager.placeCall()
            }
        }
    }


    /**
     * Syncs blocked numbers and finds the contact before updateCallDetails, so both are current
     * each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        BlockedNumberDataManager.getInstance(context!!).sync()
        contact = ContactsHelper.companion.findContactByPhone(context, activity?.contentResolver, currentCall?.displayNumber)
        updateCallDetails()

        // New receivers are created on every resume; onPause unregisters the current ones, so each
        // resume/pause pair registers and removes exactly one of each.
        textMessageReceiver = MessageReceiver(activity!!, R.id.callAnalyticsLayout)
        Logger.log(Log.INFO, "CallAnalytics", "Registering local broadcast receiver for text message notifications")
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
                textMessageReceiver!!, IntentFilter("newMessagesInThread")
        )

        voicemailReceiver = VoicemailReceiver(activity!!, R.id.callAnalyticsLayout)
        Logger.log(Log.INFO, "CallAnalytics", "Registering local broadcast receiver for voicemail notifications")
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
                voicemailReceiver!!, IntentFilter("newVoicemailData"))
    }

    /**
     * Paired with onStop, so call-detail actions are handled only while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(context!!).registerReceiver(
                broadcastReceiver,
                IntentFilter("EVENT_FROM_CALL_DETAILS")
        )
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver)
    }

    /**
     * The order matters: currentCall must be read from the extras before the handler is built,
     * because the handler takes the number computed from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity = getActivity()
        context = getContext()

        val bundle = activity?.intent?.extras

        if (bundle != null) {
            Logger.log(Log.INFO, "CallAnalytics", "Received call to display analytics for")
            // Any extras bundle present must hold a Call under "Call"; the non-null cast fails
            // otherwise. Without extras currentCall stays null.
            currentCall = bundle.getSerializable("Call") as Call
        }

        // The number is captured once here, so it is "1" when no call was received.
        rightMenuManager = CallActionHandler(this, "CallAnalytics", callerOrCalledNumber)

        this.broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The action name is read from the extra keyed by ActionType.ACTION; unknown or
                // missing actions are ignored.
                val actionType = intent.extras?.getString(ActionType.ACTION.value)
                when (actionType) {
                    ActionType.CALL.value -> {
                        rightMenuManager.placeCall()
                    }

                    ActionType.TEXT.value -> {
                        rightMenuManager.openMessageThread(contact)
                    }

                    // Block and unblock require the view to be created, since callBlockingView is
                    // asserted non-null and handed to the handler to update.
                    ActionType.BLOCK_CALLER.value -> {
                        rightMenuManager.blockNumber(callBlockingView!!)
                    }

                    ActionType.UNBLOCK_CALLER.value -> {
                        rightMenuManager.unblockNumber(callBlockingView!!)
                    }

                    ActionType.CREATE_CONTACT.value -> {
                        rightMenuManager.createNewContact()
                    }

                    ActionType.ADD_NUMBER.value -> {
                        rightMenuManager.addToExistingContact()
                    }
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only binds the views; their text is filled later by updateCallDetails in onResume.
        val rootView = inflater.inflate(R.layout.fragment_call_analytics, container, false)

        callerOrCalledLabel = rootView.findViewById<TextView>(R.id.callerOrCalledNumberLabel)
        callerOrCalledNumberView = rootView.findViewById<TextView>(R.id.callerOrCalledNumberField)
        dialedNumberView = rootView.findViewById<TextView>(R.id.rennotecNumberField)
        callDateView = rootView.findViewById<TextView>(R.id.callDateAndTimeField)
        callDirectionView = rootView.findViewById<TextView>(R.id.callDirectionField)
        callStatusView = rootView.findViewById<TextView>(R.id.callStatusField)
        callDurationView = rootView.findViewById<TextView>(R.id.callDurationField)
        callBlockingView = rootView.findViewById<TextView>(R.id.callBlockingField)
        callStatusLayout = rootView.findViewById<RelativeLayout>(R.id.callStatusLayout)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the handler created in onCreate, matching its lifetime to the fragment's.
        rightMenuManager.dispose()
    }

    override fun onPause() {
        super.onPause()

        // The null checks cover a pause before any resume has created the receivers.
        if (textMessageReceiver != null) {
            Logger.log(Log.INFO, "CallAnalytics", "Unregistering local broadcast receiver for text message notifications")
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(textMessageReceiver!!)
        }

        if (voicemailReceiver != null) {
            Logger.log(Log.INFO, "CallAnalytics", "Unregistering local broadcast receiver for voicemail notifications")
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(voicemailReceiver!!)
        }
    }
}
