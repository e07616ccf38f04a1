/*
 * Shows one voicemail's details and carries out the actions other parts of the app send for it.
 * onCreate reads the voicemail from the activity's intent and builds the CallActionHandler;
 * onCreateView keeps the fifth line's view for block status; onResume syncs blocked numbers and
 * fills all six lines through refreshDetails. While the fragment is started, local broadcasts are
 * sent either to the handler or to markRead and confirmDelete. markRead and deleteVoicemail do
 * their work on the io scheduler and come back to the main thread. Their subscriptions share one
 * CompositeDisposable, which onDestroy clears.
 */
package com.rennotec.voicemail.info

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.api.model.MailboxArray
import com.rennotec.api.model.Voicemail
import com.rennotec.binding.FragmentVoicemailInfoBinding
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.data.BlockedNumberDataManager
import com.rennotec.logging.Logger
import com.rennotec.messaging.receivers.MessageReceiver
import com.rennotec.messaging.receivers.VoicemailReceiver
import com.rennotec.util.ActionType
import com.rennotec.util.CallActionHandler
import com.rennotec.util.HttpErrors
import com.rennotec.voicemail.MarkReadErrorHandler
import com.rennotec.voicemail.MarkUnreadErrorHandler
import com.rennotec.voicemail.NoOpDialogClickListener
import com.rennotec.voicemail.UnreadUiErrorHandler
import com.rennotec.voicemail.UnreadUiUpdatedConsumer
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The details of the voicemail that VoicemailInfoActivity shows ("voicemailInfoExtra"), and the
 * drawer's actions, which reach it as "EVENT_FROM_VOICEMAIL_DETAILS" broadcasts.
 */
class VoicemailInfoActivityFragment : Fragment() {
    /**
     * Set in onCreate. markRead changes messageRead on this same object, and that object is what
     * dao.update writes and refreshDetails reads.
     */
    private lateinit var voicemail: Voicemail
    private lateinit var actionHandler: CallActionHandler
    /**
     * refreshDetails does nothing while this is null, which is the case before onCreateView.
     */
    private var binding: FragmentVoicemailInfoBinding? = null
    /**
     * Both refreshDetails and the block and unblock actions write to this one view, so the status
     * text stays the same after either.
     */
    private var blockStatusText: TextView? = null
    private var messageReceiver: MessageReceiver? = null
    private var voicemailReceiver: VoicemailReceiver? = null
    private val disposables = CompositeDisposable()

    /**
     * Both getters call requireActivity, so they throw when the fragment is not attached.
     */
    private val app get() = requireActivity().application as RennotecApplication
    /**
     * Read again on every use. It is null when no "UserToken" is stored, and is passed to the API
     * calls unchanged.
     */
    private val token get() = requireActivity().getSharedPreferences("RennotecUser", Context.MODE_PRIVATE).getString("UserToken", null)

    /**
     * Chooses the action from the ACTION extra. A missing or unknown value does nothing. The !! on
     * blockStatusText holds because this receiver is only registered from onStart, which comes
     * after onCreateView.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.extras?.getString(ActionType.ACTION.value)) {
                ActionType.CALL.value -> actionHandler.placeCall()
                // When no contact matches the caller, a Contact is built with the caller number as
                // both its number and its name.
                ActionType.TEXT.value -> actionHandler.openMessageThread(findContact()
                        ?: Contact(0, voicemail.callerNumber, voicemail.callerNumber, ""))
                ActionType.BLOCK_CALLER.value -> actionHandler.blockNumber(blockStatusText!!)
                ActionType.UNBLOCK_CALLER.value -> actionHandler.unblockNumber(blockStatusText!!)
                ActionType.CREATE_CONTACT.value -> actionHandler.createNewContact()
                ActionType.ADD_NUMBER.value -> actionHandler.addToExistingContact()
                ActionType.READ.value -> markRead(true)
                ActionType.UNREAD.value -> markRead(false)
                ActionType.DELETE.value -> confirmDelete()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity must be started with a Voicemail under "voicemailInfoExtra". If the extra
        // is missing, the cast throws.
        voicemail = requireActivity().intent.getSerializableExtra("voicemailInfoExtra") as Voicemail
        // Built here so it exists before any broadcast or permission result can reach it.
        actionHandler = CallActionHandler(this, "VoicemailInfo", voicemail.callerNumber)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentVoicemailInfoBinding.inflate(inflater, container, false)
        this.binding = binding
        blockStatusText = binding.fifthInfoLine.firstView
        return binding.root
    }

    /**
     * Returns null when no contact has the caller's number. refreshDetails and the TEXT action
     * both use this.
     */
    private fun findContact(): Contact? =
            ContactsHelper.companion.findContactByPhone(context, activity?.contentResolver, voicemail.callerNumber)

    private fun formatNumber(number: String): String = try {
        val phoneUtil = app.phoneUtil
        // "US" is the default region, so a number without a country code is read as a US number.
        // For example, 2025550123 becomes "+1 202-555-0123".
        phoneUtil.format(phoneUtil.parse(number, "US"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    } catch (e: NumberParseException) {
        Logger.log(Log.INFO, "VoicemailInfo", "Failed to parse phone number : $number")
        // If the number cannot be parsed, the raw string is shown as it is.
        number
    }

    private fun refreshDetails() {
        val binding = binding ?: return
        // Z accepts RFC 822 zones such as +0000. If the stored date does not match the pattern, it
        // is shown raw.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        binding.firstInfoLine.firstView.text = try {
            DateFormat.format("MM/dd/yyyy h:mm:ss a", formatter.parse(voicemail.date))
        } catch (e: ParseException) {
            voicemail.date
        }
        // length is in seconds and is shown as m:ss. For example, 125 gives 125/60 = 2 and 125%60
        // = 5, so "2:05".
        binding.secondInfoLine.firstView.text = "%d:%02d".format(voicemail.length / 60, voicemail.length % 60)
        val contact = findContact()
        // With a contact the line reads "Name (formatted number)". Without one it shows only the
        // formatted number.
        binding.thirdInfoLine.firstView.text = if (contact != null) "${contact.displayName} (${formatNumber(voicemail.callerNumber)})"
            else formatNumber(voicemail.callerNumber)
        // The voicemail names only its mailbox; the line shows that mailbox's description.
        val json = requireActivity().getSharedPreferences("RennotecUser", Context.MODE_PRIVATE).getString("Mailboxes", null)
        // No stored Mailboxes JSON, or no mailbox with a matching id, leaves this null, and the
        // line then shows all_voicemails.
        val mailbox = if (json.isNullOrEmpty()) null
            else app.jsonSerializer.fromJson(json, MailboxArray::class.java).mailboxes?.firstOrNull { it.id == voicemail.mailboxId }
        binding.fourthInfoLine.firstView.text = mailbox?.description ?: getString(R.string.all_voicemails)
        blockStatusText?.text = getString(if (BlockedNumberDataManager.getInstance(requireContext()).isBlocked(voicemail.callerNumber)) R.string.blocked else R.string.unblocked)
        binding.sixthInfoLine.firstView.text = getString(if (voicemail.messageRead) R.string.voicemail_read else R.string.voicemail_unread)
    }

    /** Marks the voicemail read or unread on the server (not the welcome voicemail) and in the database. */
    private fun markRead(read: Boolean) {
        // Set first so that the server call, dao.update and the following refresh all use the new
        // state.
        voicemail.messageRead = read
        val remote = when {
            // An id of 0 makes no server call; only the database is updated.
            voicemail.voicemailId == 0L -> null
            read -> app.apiService.markVoicemailRead(token, voicemail.voicemailId)
            else -> app.apiService.markVoicemailUnread(token, voicemail.voicemailId)
        }
        remote?.let {
            // The server result is only logged. On failure, HttpErrors.handleUnauthorized runs if
            // the activity is still attached. The database update below runs whatever the server
            // result.
            disposables.add(it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ Logger.log(Log.INFO, "VoicemailInfo", "Voicemail marked read=$read on the server") }, { error ->
                        Logger.log(Log.INFO, "VoicemailInfo", "Could not mark voicemail read=$read: $error")
                        activity?.let { a -> HttpErrors.handleUnauthorized(a, error) }
                    }))
        }
        val dao = app.database.voicemailDao()
        // The row is updated on io. On success, the main thread asks for a badge update, refreshes
        // the lines, and then hands the read value to UnreadUiUpdatedConsumer.
        disposables.add(Single.fromCallable { dao.update(voicemail) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("Update Badge"))
                    refreshDetails()
                    // Single.just emits at once, on the thread that subscribes, which here is the
                    // main thread.
                    disposables.add(Single.just(read).subscribe(UnreadUiUpdatedConsumer, UnreadUiErrorHandler))
                }, if (read) MarkReadErrorHandler else MarkUnreadErrorHandler))
    }

    /**
     * Only the positive button deletes. Cancel closes the dialog and does nothing else.
     */
    private fun confirmDelete() {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.delete_voicemail_prompt)
                .setPositiveButton(R.string.delete) { _, _ -> deleteVoicemail() }
                .setNegativeButton(android.R.string.cancel, NoOpDialogClickListener)
                .show()
    }

    /** Deletes on the server, then from the database, and closes the screen with the deleted voicemail as result. */
    private fun deleteVoicemail() {
        val dao = app.database.voicemailDao()
        // For id 0 the server step is already complete, so only the local delete runs.
        val remote = if (voicemail.voicemailId == 0L) Completable.complete() else app.apiService.deleteVoicemail(token, voicemail.voicemailId)
        // andThen runs the local delete only after the server call succeeds. A server error skips
        // dao.delete, goes to the error handler, and leaves the screen open.
        disposables.add(remote.andThen(Completable.fromAction {
            dao.delete(voicemail)
            if (voicemail.voicemailId == 0L) app.markVoicemailWelcomeRead()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(Intent("Update Badge"))
                    // The deleted voicemail goes back to the caller under
                    // "voicemailInfoDeleteExtra" with result code 7626, and then the activity
                    // finishes.
                    requireActivity().setResult(7626, Intent().putExtra("voicemailInfoDeleteExtra", voicemail))
                    requireActivity().finish()
                }, { error ->
                    Logger.log(Log.INFO, "VoicemailInfo", "Could not delete voicemail: $error")
                    activity?.let { HttpErrors.handleUnauthorized(it, error) }
                }))
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so drawer actions are handled only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(broadcastReceiver, IntentFilter("EVENT_FROM_VOICEMAIL_DETAILS"))
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The sync is requested before refreshDetails reads the blocked state for the status line.
        BlockedNumberDataManager.getInstance(requireContext()).sync()
        refreshDetails()
        // A new pair of receivers is made on every resume, and onPause unregisters them, so
        // registrations never pile up.
        messageReceiver = MessageReceiver(requireActivity(), R.id.voicemailInfoFragmentContainer)
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(messageReceiver!!, IntentFilter("newMessagesInThread"))
        voicemailReceiver = VoicemailReceiver(requireActivity(), R.id.voicemailInfoFragmentContainer)
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(voicemailReceiver!!, IntentFilter("newVoicemailData"))
    }

    override fun onPause() {
        super.onPause()
        messageReceiver?.let { LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(it) }
        voicemailReceiver?.let { LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending work stops success callbacks from reaching requireContext or
        // requireActivity after the fragment is destroyed.
        disposables.clear()
        actionHandler.dispose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Places the call once the first permission of request code 7 is granted.
        if (requestCode == 7 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            actionHandler.placeCall()
        }
    }
}
