/*
 * Drives the new-message screen, where the user picks a recipient by typing a number or choosing a
 * contact, then writes a body and may add an image from the camera or gallery. Pressing Next on
 * the recipient, or sending, builds a conversation id from the account's outgoing number and the
 * recipient's digits, then looks it up in the local database on a background thread. A match opens
 * ComposeOrReplyTextMessageActivity and finishes this one. When no thread matches, the send path
 * encodes the body and pending images into an OutboundMessageRequest, posts it through the API
 * service, stores the returned thread locally and opens it. The fields phoneNumber,
 * contactSelected, pendingAttachments and attachmentPreview are shared by the text watcher,
 * contact picker, attachment handlers and send path. Rx work goes into disposables, which onPause
 * clears and onDestroy disposes, and the number-change receiver is registered only between
 * onResume and onPause.
 */
package com.rennotec.messaging.compose

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.provider.MediaStore
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.utils.RoundedImageView
import com.rennotec.R
import com.rennotec.StringListener
import com.rennotec.RennotecApplication
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.logging.Logger
import com.rennotec.api.model.MessageThread
import com.rennotec.api.model.OutBoundMessage
import com.rennotec.api.model.OutboundAttachment
import com.rennotec.api.model.OutboundMessageRequest
import com.rennotec.messaging.receivers.TextMessageNotifier
import com.rennotec.text.CharacterCountWatcher
import com.rennotec.text.PhonePasteCallback
import com.rennotec.util.AttachmentUtils
import com.rennotec.util.HttpErrors
import com.rennotec.util.NumberSelection
import com.rennotec.util.PhoneCallHelper
import com.rennotec.util.PhoneNumberNormalizer
import com.rennotec.util.PreferencesStore
import com.rennotec.view.CutCopyPasteEditText
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.InputStream
import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * Lets the user pick a recipient number or contact and compose a text message with optional image attachments.
 */
class ComposeTextMessageActivityFragment : Fragment(), MessageInput.InputListener, StringListener {
    /**
     * Recipient field. After a contact pick it shows "<displayName> (<label>)" rather than digits,
     * so its text is not always a phone number; phoneNumber then carries the real number.
     */
    private var messageEditText: CutCopyPasteEditText? = null
    private var outgoingTextNumberLayout: ConstraintLayout? = null
    private var composingTextView: TextView? = null
    private var outgoingMessageLayout: ConstraintLayout? = null
    private var messageInput: MessageInput? = null
    private var characterCountLayout: ConstraintLayout? = null
    private var characterCountView: TextView? = null
    private var openContactsButton: AppCompatImageButton? = null
    /**
     * Set only by handleContactResult once the contact's number parses. While it is true,
     * afterTextChanged keeps phoneNumber, onTextChanged treats any deletion as clearing the whole
     * recipient, and openThread attaches selectedContact to the intent.
     */
    private var contactSelected: Boolean = false
    private var selectedContact: Contact? = null
    /**
     * Created in onCreate and registered for NumberSelection.textChangedAction only while the
     * fragment is resumed. Each broadcast re-runs updateComposingLabel, so a change of outgoing
     * number made elsewhere shows up in the label.
     */
    private var textNumberChangedReceiver: BroadcastReceiver? = null
    /**
     * Assigned in onCreate, which runs before onCreateView, so the first updateComposingLabel call
     * can read it. Supplies the outgoing number, used for conversation ids and the label, and the
     * user token sent with each message.
     */
    private lateinit var repository: PreferencesStore
    private var sendProgressBar: ProgressBar? = null

    /**
     * onPause calls clear(), which disposes current subscriptions but still accepts new ones.
     * onDestroy calls dispose(), after which any added subscription is disposed at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Recipient number chosen so far. A contact pick sets it to the cleaned number, and Next fills
     * it from the field text when it is empty. ComposeTextWatcher resets it to null whenever the
     * typed recipient changes or the field becomes empty.
     */
    private var phoneNumber: String? = null

    /**
     * URIs of images waiting to be sent. Camera files are queued here as "file" URIs before the
     * camera even starts, while gallery picks arrive as content URIs. deletePendingAttachments
     * removes the camera files from disk and empties the list.
     */
    private var pendingAttachments = ArrayList<Uri>()
    /**
     * Created lazily by the first addAttachmentPreview call and reused afterwards; removing an
     * attachment only hides it with GONE.
     */
    private var attachmentPreview: RoundedImageView? = null

    /**
     * Shows a text-message notification for the given thread id. requireActivity throws
     * IllegalStateException if the fragment is not attached when this runs.
     */
    override fun onStringReceived(threadIdNotificationIsFor: String) {
        val activity = requireActivity()
        TextMessageNotifier.showTextMessageNotification(activity, threadIdNotificationIsFor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "RennotecUser" preferences back the PreferencesStore, which is the only source this
        // class uses for the outgoing number and the user token.
        val sharedPref = requireContext().getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        repository = PreferencesStore(sharedPref)
        // The receiver is only built here; onResume registers it and onPause unregisters it.
        textNumberChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                updateComposingLabel()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ADJUST_RESIZE shrinks the window for the keyboard, so the message input and send button
        // stay on screen while typing.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val view = inflater.inflate(R.layout.fragment_compose_text_message, viewGroup, false)

        outgoingTextNumberLayout = view.findViewById(R.id.outgoingTextNumberLayout)
        composingTextView = view.findViewById(R.id.composingTextWithNumber)
        // Must follow the composingTextView assignment. An earlier call would write to a null view
        // through the safe call and the label would stay empty.
        updateComposingLabel()

        // Setup the styling for the 'to' field that allows the user
        // to enter the phone number they want to message
        messageEditText = view.findViewById<View>(R.id.composeMessageToNumber) as CutCopyPasteEditText
        // The country-code constructor of PhoneNumberFormattingTextWatcher exists from Lollipop on
        // and forces US formatting. Older releases fall back to the default-locale constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            messageEditText?.addTextChangedListener(PhoneNumberFormattingTextWatcher("US"))
        } else {
            messageEditText?.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        }
        messageEditText?.let {
            // PhonePasteCallback is handed the field itself, so cut, copy and paste events on the
            // recipient can be handled against its text.
            it.setOnCutCopyPasterListener(PhonePasteCallback(it))
        }
        // Watchers run in the order they were added. For each edit, ComposeTextWatcher therefore
        // runs after the formatting watcher has processed it.
        messageEditText?.addTextChangedListener(ComposeTextWatcher())
        // Focus on the recipient field shows the number row and hides the message row and
        // character count; losing focus reverses this.
        messageEditText?.onFocusChangeListener = ComposeFocusListener()
        messageEditText?.setOnEditorActionListener(ComposeEditorActionListener())
        // Requesting focus straight away fires ComposeFocusListener, so the screen opens with the
        // recipient row shown and the message row hidden.
        messageEditText?.requestFocus()

        outgoingMessageLayout = view.findViewById(R.id.outgoingMessageLayout)

        // Setup the interface for putting together
        // the actual text to send
        messageInput = view.findViewById(R.id.composeInput)
        // The not-null assertion makes a layout without composeInput fail here, instead of
        // silently leaving submit unhandled.
        messageInput!!.setInputListener(this)
        messageInput?.setAttachmentsListener(object : MessageInput.AttachmentsListener {
            override fun onAddAttachments() {
                Logger.log(
                    Log.INFO,
                    "ComposeText",
                    "User pressed the Attachment Button"
                )
                // Clear any previous attachment before picking a new one
                removeAttachmentPreview()
                // removeAttachmentPreview only posts its work to the main thread, so the popup
                // menu is shown first and the old preview is hidden and its files deleted on a
                // later pass of the main loop.
                showAttachmentMenu()
            }
        })
        // The send button starts enabled, so onSubmit runs even with an empty recipient; it then
        // reports an invalid number and returns false.
        messageInput?.button?.isEnabled = true

        characterCountLayout = view.findViewById(R.id.outgoingMessageCharacterCountLayout)
        characterCountView = view.findViewById<TextView>(R.id.outgoingMessageCharacterCount)

        // The character count watcher is attached to the body input, not the recipient field. The
        // count view therefore tracks the message text.
        messageInput?.inputEditText?.addTextChangedListener(CharacterCountWatcher(characterCountView!!))

        openContactsButton = view.findViewById(R.id.openContactsCompose)
        // The contacts button is hidden whenever the recipient field has text and shown again once
        // it is empty; ComposeTextWatcher does both.
        openContactsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                launchContactPicker()
            }
        })

        sendProgressBar = view.findViewById(R.id.send_progress_bar_compose)

        return view
    }

    override fun onResume() {
        super.onResume()
        Logger.log(Log.INFO, "ComposeText", "onResume() called!")
        // Re-checks each queued URI and rebuilds its preview. This is how a camera photo appears:
        // createCameraFile queues its file before the capture, and onActivityResult never handles
        // request code 2.
        processPendingAttachments()

        // Registering here, with the matching unregister in onPause, keeps the receiver from
        // running while the fragment is paused or its views are gone.
        textNumberChangedReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                it,
                IntentFilter(NumberSelection.textChangedAction)
            )
        }
    }

    private fun hideOpenContactsButton() {
        openContactsButton?.visibility = View.INVISIBLE
    }

    /**
     * Switches between two modes, editing the recipient or editing the message, by toggling the
     * visibility of the three layouts.
     */
    private inner class ComposeFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                outgoingTextNumberLayout?.visibility = View.VISIBLE
                characterCountLayout?.visibility = View.GONE
                outgoingMessageLayout?.visibility = View.GONE
            } else {
                outgoingTextNumberLayout?.visibility = View.GONE
                characterCountLayout?.visibility = View.VISIBLE
                outgoingMessageLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Handles the keyboard's Next action on the recipient field. It switches to the message row,
     * settles on a number and searches for an existing thread with it.
     */
    private inner class ComposeEditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
            // Any other action id skips straight to the return at the end and is still reported as
            // handled.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                outgoingTextNumberLayout?.visibility = View.GONE
                outgoingMessageLayout?.visibility = View.VISIBLE
                messageInput?.requestFocus()
                if (messageEditText != null) {
                    if (!messageEditText?.text.isNullOrEmpty()) {
                        // phoneNumber is only read from the field when it is empty. A number set
                        // by a contact pick is kept, because the field then holds a display name
                        // rather than digits.
                        if (phoneNumber.isNullOrEmpty()) {
                            phoneNumber = messageEditText?.text.toString()
                        }
                        // Adds a +1 prefix: "5551234567" becomes "+15551234567", "15551234567"
                        // becomes "+15551234567", and "+15551234567" stays as it is. Formatted
                        // text gets the same prefix ahead of its punctuation, as in "+1(555)
                        // 123-4567".
                        var fixedPhoneNumber = phoneNumber!!
                        if (!fixedPhoneNumber.startsWith("+1")) {
                            val newPhoneNumber = StringBuilder()
                            if (fixedPhoneNumber.startsWith("1")) {
                                newPhoneNumber.append('+')
                            } else {
                                newPhoneNumber.append("+1")
                            }
                            newPhoneNumber.append(fixedPhoneNumber)
                            fixedPhoneNumber = newPhoneNumber.toString()
                        }

                        val number: String? =
                            PhoneNumberNormalizer.clean(fixedPhoneNumber)
                        // A null, empty or shorter than 11 character result from the normalizer
                        // counts as invalid. phoneNumber is reset so the next Next reads the field
                        // again, and focus goes back to the recipient.
                        if (number.isNullOrEmpty() || number.length < 11) {
                            showInvalidPhoneSnackbar()
                            phoneNumber = null
                            messageEditText?.requestFocus()
                        } else {

                            // Conversation ids are "<outgoing number>-<cleaned recipient>". The
                            // same pattern is looked up in onSubmit and stored by
                            // NewThreadConsumer.
                            val threadId: String = repository.outgoingTextRennotecNumber + '-' + number
                            // let's see if a thread already exists in our DB
                            val query = Single.fromCallable(Callable<MessageThread> {
                                // Runs on the computation scheduler, so the database read happens
                                // off the main thread and the result is handled on the main
                                // thread.
                                val application = activity?.application as RennotecApplication
                                application.database.threadDao().findByConversationId(threadId)
                            })

                            val disposable = query
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    object : Consumer<MessageThread> {

                                        override fun accept(thread: MessageThread) {
                                            // Thread exists! Go to it.
                                            Logger.log(
                                                Log.INFO,
                                                "ComposeText",
                                                "Found existing Thread in localDB" + thread.conversationId
                                            )

                                            // A matching thread opens at once in the reply
                                            // activity and this activity finishes. The user never
                                            // reaches send on this screen.
                                            openThread(thread.conversationId, number, thread)
                                        }
                                    },
                                    object : Consumer<Throwable> {
                                        // Any lookup error, including no matching thread, ends
                                        // here. This path only validates the number and reports
                                        // the outcome. It creates and sends nothing, which is left
                                        // to onSubmit.
                                        override fun accept(t: Throwable) {
                                            Logger.log(Log.INFO, "Error", "Error while looking for conversation in localDB")
                                            Logger.log(Log.INFO, "Error", t.toString())

                                            // Thread doesn't exist. Let's validate the phone number is correct
                                            var validPhoneNumber: String = PhoneNumberNormalizer.clean(
                                                phoneNumber ?: throw NullPointerException()
                                            ) ?: ""
                                            // The number must clean to something non-empty and
                                            // must not be a possible short code. Otherwise the
                                            // else branch reports it as invalid.
                                            if (validPhoneNumber.isNotEmpty() && !PhoneNumberNormalizer.isPossibleShortCode(
                                                    phoneNumber
                                                        ?: throw NullPointerException()
                                                )
                                            ) {
                                                // Not a short code
                                                if (!validPhoneNumber.startsWith("+1")) {
                                                    // Same +1 rule as above, now applied to the cleaned
                                                    // value, so "15551234567" becomes "+15551234567" and
                                                    // "5551234567" becomes "+15551234567".
                                                    if (validPhoneNumber.startsWith("1")) {
                                                        validPhoneNumber = "+$validPhoneNumber"
                                                    } else {
                                                        validPhoneNumber = "+1$validPhoneNumber"
                                                    }
                                                }

                                                // Values shorter than 11 characters are not parsed
                                                // and count as invalid. Only the application's
                                                // parsePhoneNumber decides validity for longer ones.
                                                val parsedPhoneNumber = if (validPhoneNumber.length >= 11) {
                                                    val thisApplication = activity?.application as RennotecApplication
                                                    thisApplication.parsePhoneNumber(validPhoneNumber)
                                                } else {
                                                    null
                                                }
                                                // A valid number is only logged. The message row
                                                // already has focus from the start of this listener,
                                                // ready for the body.
                                                if (parsedPhoneNumber != null) {
                                                    Logger.log(
                                                        Log.INFO,
                                                        "ComposeText",
                                                        "Valid phone number for a new Thread"
                                                    )
                                                } else {
                                                    // Invalid phone number
                                                    Logger.log(
                                                        Log.INFO,
                                                        "ComposeText",
                                                        "Invalid phone number for a new Thread"
                                                    )
                                                    showInvalidPhoneSnackbar()
                                                    messageEditText?.requestFocus()
                                                }
                                            } else {
                                                // Reached when cleaning gives an empty value or the
                                                // number looks like a short code.
                                                showInvalidPhoneSnackbar()
                                                messageEditText?.requestFocus()
                                            }
                                        }
                                    }
                                )

                            // The lookup is tracked so onPause or onDestroy can cancel it before
                            // its callbacks touch views.
                            disposable.addTo(disposables)
                        }
                    }
                }
            }
            // Returning true for every action id means the keyboard never applies its own default
            // handling to this field.
            return true
        }
    }

    /**
     * Keeps the typed recipient within 11 digits, toggles the contacts button and keeps the
     * contact-selected display from being edited piece by piece.
     */
    private inner class ComposeTextWatcher : TextWatcher {
        /**
         * Last recipient text accepted by afterTextChanged. It is restored when an edit pushes the
         * number past 11 digits, or when text is typed into a selected contact's display.
         */
        private var lastValidInput: String? = null

        override fun afterTextChanged(s: Editable?) {
            Logger.log(
                Log.INFO,
                "TextWatcher",
                "afterTextChanged"
            )
            // Reset the open contacts button if no value present
            if (messageEditText == null || messageEditText?.text.isNullOrEmpty()) {
                showOpenContactsButton()
                lastValidInput = null
                phoneNumber = null
            } else {
                hideOpenContactsButton()
                // With a contact selected, the field holds a display label. Returning here keeps
                // phoneNumber holding the contact's number.
                if (contactSelected) {
                    Logger.log(
                        Log.INFO,
                        "TextWatcher",
                        "afterTextChanged with contact selected"
                    )
                    return
                }
                // A typed number is read from the field again, so an edited recipient is not
                // replaced by the one taken at an earlier Next.
                phoneNumber = null

                // Handle case where length has exceeded max
                var normalized: String? =
                    PhoneNumberNormalizer.clean(messageEditText?.text.toString())
                // A leading 1 is added so the length check counts the country code. For example
                // "5551234567" becomes "15551234567", which has 11 characters and passes.
                if (normalized != null && !normalized.startsWith("1")) {
                    normalized = "1$normalized"
                }

                // For example, "55512345678" becomes "155512345678", 12 characters. The field is
                // reset to lastValidInput and the cursor moves to its end. With no earlier valid
                // input, the long text is kept and recorded.
                if (normalized!!.length > 11) {
                    if (!lastValidInput.isNullOrEmpty()) {
                        messageEditText?.setText(SpannableStringBuilder(lastValidInput))
                        messageEditText?.let {
                            it.setSelection(it.text!!.length)
                        }

                        return
                    }
                }

                // Stores the raw field text, formatting included, so a revert brings back exactly
                // what was shown.
                lastValidInput = messageEditText?.text.toString()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Logger.log(
                Log.INFO,
                "TextWatcher",
                "beforeTextChanged"
            )
        }

        /**
         * Enforces the all-or-nothing rule for a contact display while the edit is in progress,
         * before afterTextChanged runs.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            Logger.log(
                Log.INFO,
                "TextWatcher",
                "onTextChanged"
            )
            // Reset the contact selected flag
            if (contactSelected && count < before) {
                // Deleting any character of a selected contact's display wipes the whole field and
                // drops the contact flag. Setting an empty text then re-enters the watchers, which
                // show the contacts button again.
                contactSelected = false
                messageEditText?.setText(SpannableStringBuilder(""))
                lastValidInput = ""
                return
            }

            // Typing into a selected contact's display puts back lastValidInput, when there is
            // one, in place of the inserted text.
            if (contactSelected && count > before) {
                if (!lastValidInput.isNullOrEmpty()) {
                    messageEditText?.setText(SpannableStringBuilder(lastValidInput))
                }
            }
        }
    }

    /**
     * dispose() is final, so any subscription added to disposables later is disposed straight
     * away.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Clearing cancels pending database lookups and posted view updates, so none of them runs
     * while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        Logger.log(Log.INFO, "ComposeText", "onPause() called!")
        // Stop any pending operations
        disposables.clear()

        textNumberChangedReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
    }

    private fun showOpenContactsButton() {
        openContactsButton?.visibility = View.VISIBLE
    }

    /**
     * Opens the reply activity for an existing or new thread and closes this screen. Only the
     * thread and, after a contact pick, the contact go into the intent; the other arguments are
     * only logged.
     */
    private fun openThread(
        conversationId: String,
        contactNumber: String,
        thread: MessageThread
    ) {
        Logger.log(
            Log.INFO,
            "Thread",
            conversationId
        )
        // The thread travels as an extra, so MessageThread must be a type that putExtra accepts.
        val intent = Intent(context, ComposeOrReplyTextMessageActivity::class.java)
        intent.putExtra("thread", thread)
        // The contact is only attached after a contact pick, so the reply screen can show the
        // contact rather than just the number.
        if (contactSelected) {
            intent.putExtra("contact", selectedContact)
        }

        activity?.startActivity(intent)
        // Finishing here means Back from the thread does not return to the compose screen.
        activity?.finish()
    }

    /**
     * Called by MessageInput when the user sends. It looks up the conversation, opens it if it
     * exists, and otherwise hands the body and attachments to the send path.
     */
    override fun onSubmit(input: CharSequence?): Boolean {
        val application = activity?.application as RennotecApplication

        // Perform validation on the number, etc
        if (messageEditText != null && !messageEditText?.text.isNullOrEmpty()) {
            // Handle case where length has exceeded max
            var normalized: String? =
                PhoneNumberNormalizer.clean(phoneNumber ?: messageEditText?.text.toString())
            // For example, a cleaned "5551234567" becomes "15551234567". A value that already
            // starts with 1 is left as it is, and a null stays null.
            if (normalized != null && !normalized.startsWith("1")) {
                normalized = "1$normalized"
            }

            // This key is both the lookup id and, when no thread exists, the conversation id that
            // sendTextMessage and NewThreadConsumer use.
            val conversationId: String =
                repository.outgoingTextRennotecNumber + '-' + normalized

            // let's see if a thread already exists in our DB
            val disposable = Single.fromCallable(ThreadLookupCallable(application, conversationId))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<MessageThread> {

                        override fun accept(thread: MessageThread) {
                            // Thread exists! Go to it.
                            Logger.log(
                                Log.INFO,
                                "ComposeText",
                                "Found existing Thread in localDB" + thread.conversationId
                            )

                            // The message typed with this submit is not sent on this path. It only
                            // opens the thread that already exists.
                            openThread(thread.conversationId, normalized!!, thread)
                        }
                    },
                    ThreadLookupErrorConsumer(input, application, conversationId, normalized)
                )

            disposable.addTo(disposables)

            // Returning true lets MessageInput clear the body. If the send fails, sendTextMessage
            // puts the body back.
            return true
        }

        // An empty recipient field is reported as an invalid number. Returning false keeps the
        // typed message in MessageInput, as nothing was sent.
        showInvalidPhoneSnackbar()
        return false
    }

    /**
     * Opens the system contact picker when READ_CONTACTS is granted. Otherwise it asks for the
     * permission, first showing an explanation dialog if the platform recommends one.
     */
    private fun launchContactPicker() {
        Logger.log(
            Log.INFO,
            "ComposeText",
            "Displaying contacts for user to select a contact to call"
        )
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            val contactPicker = Intent(
                Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI
            )
            // With the phone content type, the picker lists single phone numbers, so the returned
            // URI points at one number row. handleContactResult relies on getting exactly one row.
            contactPicker.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
            // Request code 1 is matched in onActivityResult and sent to handleContactResult.
            startActivityForResult(
                contactPicker,
                1
            )
        } else {
            // True when the user has denied the permission before without choosing not to be asked
            // again. The dialog explains why, and OK then requests it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.READ_CONTACTS
                )
            ) {
                // The dialog is built inside a Single that runs on the main thread, which is
                // needed because it creates UI. The subscription is tracked so onPause can cancel
                // it if it has not run yet.
                val read = Single.fromCallable(Callable<Unit> {
                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setMessage(R.string.requestReadContactsPermission)
                        .setTitle(R.string.requestReadContactsPermissionTitle)
                        .setPositiveButton(
                            R.string.ok
                        ) { _, _ ->
                            requestContactsPermission()
                        }

                    val alert = builder.create()
                    alert.show()
                })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Unit> {
                        override fun accept(t: Unit) {
                            Logger.log(
                                Log.INFO,
                                "Dialog",
                                "Success"
                            )
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            Logger.log(Log.INFO, "Error", "Error while requesting permission to read contacts")
                            Logger.log(Log.INFO, "Error", t.toString())
                        }
                    })

                read.addTo(disposables)

            } else {
                // No explanation needed, we can request the permission.
                requestContactsPermission()
            }
        }
    }

    /**
     * Asks the platform for READ_CONTACTS through the activity with request code 3. The answer
     * goes to the host activity's onRequestPermissionsResult, not to this fragment, and nothing
     * here reopens the picker after a grant.
     */
    private fun requestContactsPermission() {
        val manifestPermission = arrayOf(Manifest.permission.READ_CONTACTS)

        ActivityCompat.requestPermissions(
            requireActivity(),
            manifestPermission,
            3
        )
    }

    /**
     * Routes results by request code alone. resultCode is never checked, and a null intent is only
     * logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        Logger.log(
            Log.INFO,
            "ComposeText",
            "onActivityResult() called"
        )
        // A capture with EXTRA_OUTPUT, like most cancelled pickers, may return no data. The camera
        // photo is still picked up through processPendingAttachments.
        if (intent != null) {
            when (requestCode) {
                // Request code 1 comes from launchContactPicker.
                1 -> {
                    Logger.log(
                        Log.INFO,
                        "ComposeText",
                        "User selected contact at $intent"
                    )
                    handleContactResult(intent)
                }
                // Request code 3 comes from the gallery pick started in
                // AttachmentMenuItemListener.
                3 -> {
                    Logger.log(
                        Log.INFO,
                        "ComposeText",
                        "User selected attachment at $intent"
                    )
                    handleAttachmentResult(requestCode, intent)
                }
                else -> {
                    Logger.log(
                        Log.INFO,
                        "ComposeText",
                        "Received unexpected resultCode: $requestCode"
                    )
                }
            }
        } else {
            Logger.log(
                Log.INFO,
                "ComposeText",
                "Received no data from Activity that was started"
            )
        }
    }

    /**
     * Resolves the picked contact URI into a Contact, checks that its number parses, and fills the
     * recipient field. It then triggers Next, so a thread lookup follows for valid and invalid
     * numbers alike.
     */
    private fun handleContactResult(intent: Intent?) {
        val activity = activity
        val contactData = intent?.data

        val cursor =
            if (contactData != null && activity != null) activity.contentResolver?.query(
                contactData,
                null,
                null,
                null,
                null
            ) else null
        // A missing cursor and a row count other than one get the same "multiple contacts"
        // snackbar, and the contact flag is cleared.
        if (cursor == null || cursor.count != 1) {
            Logger.log(
                Log.INFO,
                "ComposeText",
                "Multiple rows returned when selecting a contact"
            )
            val view = this.getActivity()?.findViewById<View>(R.id.composeToLayout)!!
            Snackbar.make(view, getString(R.string.multipleContactsSelected), Snackbar.LENGTH_SHORT).show()
            contactSelected = false
        } else {
            // The one row is moved to first before ContactsHelper reads its columns.
            cursor.moveToFirst()

            val selectedContact = ContactsHelper.companion.getContactFromCursor(cursor, context)
            if (selectedContact != null) {
                val phoneUtil =
                    PhoneCallHelper.PhoneNumberFormatter
                val formattedPhoneNumber =
                    phoneUtil.formatPhoneNumber(selectedContact.phoneNumber)
                val app = getActivity()?.application as RennotecApplication
                val parsedPhoneNumber =
                    app.parsePhoneNumber(formattedPhoneNumber)
                if (parsedPhoneNumber != null) {
                    // The flag is set before setText below, so the watchers see contactSelected
                    // and keep phoneNumber instead of resetting it.
                    contactSelected = true
                    this.selectedContact = selectedContact
                    // The cleaned number, not the displayed label, becomes the recipient for the
                    // lookup and send.
                    phoneNumber =
                        PhoneNumberNormalizer.clean(
                            formattedPhoneNumber
                        )!!
                    // The field shows for example "Jane (Mobile)". The cursor is then moved to the
                    // end so typing does not land in the middle of the label.
                    messageEditText?.setText(SpannableStringBuilder(selectedContact.displayName + " (" + selectedContact.phoneNumberLabel + ")"))
                    messageEditText?.let {
                        it.setSelection(it.text!!.length)
                    }
                } else {
                    Logger.log(
                        Log.INFO,
                        "ComposeText",
                        "Phone number is not valid in US region"
                    )
                    // On this path phoneNumber and the field are left as they were, so the Next
                    // below works with whatever was already entered.
                    val view = this.getActivity()?.findViewById<View>(R.id.composeToLayout)!!
                    Snackbar.make(view, "Phone number for selected contact cannot be used with Rennotec", Snackbar.LENGTH_LONG).show()
                    contactSelected = false
                }
                // Simulates the keyboard's Next, so ComposeEditorActionListener switches to the
                // message row and searches for an existing thread.
                messageEditText?.onEditorAction(EditorInfo.IME_ACTION_NEXT)
            } else {
                // ContactsHelper returned no contact for the row, so a generic error is shown.
                contactSelected = false
                val view = getActivity()?.findViewById<View>(R.id.composeToLayout)!!
                Snackbar.make(view, getString(R.string.unknown_error), Snackbar.LENGTH_LONG).show()
            }
        }
        // The cursor is closed on every path; the call does nothing when the query gave no cursor.
        cursor?.close()
    }

    private fun showTextEmptySnackbar() {
        // These snackbars anchor to composeToLayout in the activity layout. requireActivity throws
        // if the fragment has been detached.
        val view = requireActivity().findViewById<View>(R.id.composeToLayout)
        Snackbar.make(view, getString(R.string.text_message_empty), Snackbar.LENGTH_LONG).show()
    }

    private fun showInvalidPhoneSnackbar() {
        val view = requireActivity().findViewById<View>(R.id.composeToLayout)
        Snackbar.make(view, getString(R.string.invalidPhoneNumberError), Snackbar.LENGTH_SHORT).show()
    }

    private fun showAttachmentUnsupportedSnackbar() {
        val view = requireActivity().findViewById<View>(R.id.composeToLayout)
        Snackbar.make(view, getString(R.string.attachment_type_unsupported), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Shows the outgoing number in international format. If parsing throws NumberParseException, the stored
     * number is shown as is.
     */
    private fun updateComposingLabel() {
        try {
            val app = activity?.application as RennotecApplication
            // Parsing with region "US" reads a number without a leading + as a US number.
            // INTERNATIONAL format then shows it as, for example, "+1 555-123-4567".
            val localNumber =
                app.phoneUtil.parse(
                    repository.outgoingTextRennotecNumber,
                    "US"
                )
            composingTextView?.text = getString(
                R.string.composingTextWithNumberLabel,
                (activity?.application as RennotecApplication).phoneUtil.format(
                    localNumber,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                )
            )
        } catch (e: NumberParseException) {
            // If the stored number cannot be parsed, the label shows the raw stored value instead
            // of the formatted string resource.
            composingTextView?.text = repository.outgoingTextRennotecNumber
        }
    }

    /**
     * Builds a two-item popup on the attachment button: id 0 is the camera and id 1 the gallery,
     * ids that AttachmentMenuItemListener matches. If the button is not found, no menu appears.
     */
    private fun showAttachmentMenu() {
        val anchor = view?.findViewById<View>(R.id.attachmentButton)

        // Show the Popup Menu
        if (anchor != null) {
            val popup = PopupMenu(requireActivity(), anchor)
            popup.menu.add(Menu.NONE, 0, 0, getString(R.string.camera))
            popup.menu.add(Menu.NONE, 1, 1, getString(R.string.gallery))
            popup.setOnMenuItemClickListener(AttachmentMenuItemListener(0, 1, this, anchor))
            popup.show()
        }
    }

    /**
     * Starts the camera or gallery for the chosen menu item. Results are routed back to the
     * fragment with request code 2 for the camera and 3 for the gallery.
     */
    private inner class AttachmentMenuItemListener(
        private val cameraId: Int,
        private val galleryId: Int,
        private val fragment: ComposeTextMessageActivityFragment,
        view: View
    ) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                cameraId -> {
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                    val activity = fragment.requireActivity()
                    // resolveActivity returns null when no installed app handles the intent.
                    // Starting it anyway would throw ActivityNotFoundException.
                    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                        Logger.log(
                            Log.INFO,
                            "ComposeText",
                            "Starting Camera via Intent"
                        )
                        // Create the File where the photo should go
                        val photoFile = fragment.createCameraFile()

                        // FileProvider hands the camera app a content URI for the private file.
                        // The authority must match a provider declared by the app, or
                        // getUriForFile throws IllegalArgumentException.
                        val photoURI: Uri = FileProvider.getUriForFile(
                            fragment.requireContext(),
                            "com.rennotec.fileprovider",
                            photoFile
                        )
                        // EXTRA_OUTPUT makes the camera write the full-size photo into the queued
                        // file instead of returning a thumbnail.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        // startActivityFromFragment routes the result to this fragment's
                        // onActivityResult with request code 2.
                        fragment.requireActivity().startActivityFromFragment(fragment, takePictureIntent, 2)
                        return true
                    } else {
                        Logger.log(
                            Log.ERROR,
                            "ComposeText",
                            "Could not start Camera via Intent!"
                        )
                    }

                }

                galleryId -> {
                    val intent = Intent()
                    intent.setType("image/*")
                    intent.setAction(Intent.ACTION_GET_CONTENT)

                    val activity = fragment.requireActivity()
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        Logger.log(
                            Log.INFO,
                            "ComposeText",
                            "Starting Gallery via Intent"
                        )
                        fragment.requireActivity().startActivityFromFragment(fragment, intent, 3)
                        return true
                    } else {
                        Logger.log(
                            Log.ERROR,
                            "ComposeText",
                            "Could not start Gallery via Intent!"
                        )
                    }
                }
            }
            // Every click is reported as handled, including one where no app could be started.
            return true
        }
    }

    /**
     * bringToFront raises the bar above its siblings in the layout, so the attachment preview and
     * inputs do not cover it.
     */
    private fun showProgressBar() {
        sendProgressBar?.let {
            it.bringToFront()
            it.visibility = View.VISIBLE
        }
    }

    private fun hideProgressBar() {
        sendProgressBar?.visibility = View.GONE
    }

    private fun enableAttachmentInteraction() {
        // enable attachment preview
        val enablePreviewClickAbility = Single.fromCallable(Callable<View?> {
            attachmentPreview?.let {
                Logger.log(
                    Log.DEBUG,
                    "ComposeText",
                    "Enabling click ability for attachmentPreview"
                )
                it.isClickable = true
            }

            // The callable returns the button. When the fragment view or the button is gone it
            // returns null, which RxJava turns into an error, so the error consumer logs instead
            // of the success one.
            view?.findViewById<View>(R.id.attachmentButton)?.let {
                Logger.log(
                    Log.DEBUG,
                    "ComposeText",
                    "Enabling click ability for Attachment Button"
                )
                it.isEnabled = true
                it
            }
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<View?> {
                    override fun accept(t: View?) {
                        Logger.log(
                            Log.DEBUG,
                            "ComposeText",
                            "Enabled click ability for attachmentPreview"
                        )
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        Logger.log(
                            Log.ERROR,
                            "ComposeText",
                            "Error while enabling click ability for attachmentPreview"
                        )
                        Logger.log(
                            Log.ERROR,
                            "ComposeText",
                            t.toString()
                        )
                    }
                }
            )

        enablePreviewClickAbility.addTo(disposables)
    }

    /**
     * Mirror of enableAttachmentInteraction, used while a send is in progress so the attachment
     * cannot be removed or replaced mid-upload.
     */
    private fun disableAttachmentInteraction() {
        // disable attachment preview
        val disablePreviewClickAbility = Single.fromCallable(Callable<View?> {
            attachmentPreview?.let {
                Logger.log(
                    Log.DEBUG,
                    "ComposeText",
                    "Disabling click ability for attachmentPreview"
                )
                it.isClickable = false
            }

            // As in enableAttachmentInteraction, a missing button view makes the callable return
            // null and the error consumer runs.
            view?.findViewById<View>(R.id.attachmentButton)?.let {
                Logger.log(
                    Log.DEBUG,
                    "ComposeText",
                    "Disabling click ability for Attachment Button"
                )
                it.isEnabled = false
                it
            }
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<View?> {
                    override fun accept(t: View?) {
                        Logger.log(
                            Log.DEBUG,
                            "ComposeText",
                            "Disabled click ability for attachmentPreview"
                        )
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        Logger.log(
                            Log.ERROR,
                            "ComposeText",
                            "Error while disabling click ability for attachmentPreview"
                        )
                        Logger.log(
                            Log.ERROR,
                            "ComposeText",
                            t.toString()
                        )
                    }
                }
            )

        disablePreviewClickAbility.addTo(disposables)
    }

    /**
     * Handles a gallery pick: it shows the image's preview and queues the URI for sending.
     */
    private fun handleAttachmentResult(requestCode: Int, intent: Intent) {
        Logger.log(
            Log.DEBUG,
            "ComposeText",
            "Receiving Attachment"
        )

        // re-enable the send button
        messageInput?.button?.isEnabled = true

        when (requestCode) {
            3 -> { // Gallery
                Logger.log(
                    Log.DEBUG,
                    "ComposeText",
                    "Receiving Attachment from Gallery"
                )

                val imageUri = intent.data
                imageUri?.let {
                    // The preview is added before the URI is queued. onResume calls
                    // processPendingAttachments right after this result and loads the preview
                    // again.
                    addAttachmentPreview(
                        imageUri
                    )
                    pendingAttachments.add(imageUri)
                } ?: run {
                    Logger.log(
                        Log.ERROR,
                        "ComposeText",
                        "Did not receive expected Image Uri"
                    )
                }

            }
            else -> {
                Logger.log(
                    Log.ERROR,
                    "ComposeText",
                    "Receiving Attachment from unsupported location"
                )

            }
        }
    }

    /**
     * Called from onResume. Each queued URI whose file can still be opened for reading gets its
     * preview again, and URIs that cannot be opened stay queued without a preview.
     */
    private fun processPendingAttachments() {
        if (!pendingAttachments.isEmpty()) {

            Logger.log(
                Log.INFO,
                "ComposeText",
                "processing attachments!"
            )

            for (attachment in pendingAttachments) {
                val fileDescriptor: ParcelFileDescriptor? = requireActivity().contentResolver.openFileDescriptor(
                    attachment,
                    "r"
                )

                // A camera file exists from the moment it is created, so this check passes even
                // before anything was captured. An empty file is handled by
                // AttachmentLoadCallback.
                if (fileDescriptor?.fileDescriptor?.valid() == true) {
                    Logger.log(
                        Log.INFO,
                        "ComposeText",
                        "file attachment exists!"
                    )
                    addAttachmentPreview(attachment)
                } else {
                    Logger.log(
                        Log.INFO,
                        "ComposeText",
                        "file attachment does NOT exist!"
                    )
                }

                // The descriptor is only used for the existence check and is closed again straight
                // away.
                fileDescriptor?.close()
            }
        }
    }

    /**
     * Creates an empty JPEG file for the camera to write into and queues its file URI as a pending
     * attachment.
     */
    private fun createCameraFile(): File {
        val activity = requireActivity()
        val app = activity.application as RennotecApplication
        val storageDir = app.pendingAttachmentsDir

        // When the application has no pending-attachments directory, createTempFile uses the
        // system temporary directory instead.
        if (storageDir != null) {
            if (!storageDir.exists()) {
                storageDir.mkdirs()
            }
        }

        val timeStamp = "123456"
        // The prefix is the same for every file, so uniqueness comes from the random part
        // createTempFile inserts, as in "JPEG_123456_<random>.jpg".
        val attachment = File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )

        // The queued entry is a "file" URI, which is what deletePendingAttachments checks for
        // before deleting from disk.
        pendingAttachments.add(Uri.fromFile(attachment.absoluteFile))

        return attachment
    }

    /**
     * Shows one image in the shared preview view, turned to its EXIF orientation, with a
     * tap-to-remove listener. Load failures are handled by AttachmentLoadCallback.
     */
    private fun addAttachmentPreview(uri: Uri) {
        val activity = requireActivity()
        val thisApplication = activity.application as RennotecApplication

        // setup view layout
        if (attachmentPreview == null) {
            attachmentPreview = AttachmentUtils.createPreviewForAttachment(
                thisApplication,
                "ATTACHMENT PREVIEW"
            )

            // The preview goes into the character-count layout, constrained 10 pixels from that
            // layout's left edge.
            characterCountLayout?.let { incomingMessageLayout ->
                val constraintSet = ConstraintSet()

                // Add the preview
                incomingMessageLayout.addView(attachmentPreview)

                attachmentPreview?.let {
                    val previewId = it.id

                    // Set Constraints
                    constraintSet.clone(incomingMessageLayout)
                    constraintSet.connect(
                        previewId,
                        ConstraintSet.LEFT,
                        incomingMessageLayout.id,
                        ConstraintSet.LEFT,
                        10
                    )

                    constraintSet.applyTo(incomingMessageLayout)
                }
            }
        }

        attachmentPreview?.let {
            it.visibility = View.VISIBLE
            // Each call sets a new click listener holding the current URI. A tap removes the
            // preview and deletes queued camera files.
            it.isClickable = true
            it.setOnClickListener(
                AttachmentPreviewClickListener(
                    it,
                    this,
                    thisApplication,
                    uri
                )
            )

            // Use Picasso to load it
            val picasso = thisApplication.picasso
            // The stream is opened for every scheme but only read for content URIs, then closed
            // below.
            val inputStreamForOrientation: InputStream? =
                thisApplication.contentResolver.openInputStream(uri)
            // EXIF orientation is only read for "content://" URIs
            val orientation: Int? = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                // A stream that fails to open gives a null orientation, which the when below turns
                // into no rotation.
                val exif = if (inputStreamForOrientation == null) null else ExifInterface(inputStreamForOrientation)
                exif?.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )
            } else {
                // File URIs, which are the camera files, skip EXIF reading; this value falls
                // through to the else branch, so the preview is not rotated.
                1
            }
            inputStreamForOrientation?.close()

            // Converts ExifInterface orientations into clockwise degrees: ORIENTATION_ROTATE_90 is
            // 6, ORIENTATION_ROTATE_180 is 3 and ORIENTATION_ROTATE_270 is 8. Flipped and
            // undefined orientations get 0.
            val rotation: Float = when (orientation) {
                6 -> 90f
                3 -> 180f
                8 -> 270f
                else -> 0f
            }

            val requestCreator = picasso.load(uri)
            requestCreator.placeholder(R.drawable.baseline_autorenew_black_48)
            requestCreator.error(R.drawable.baseline_error_outline_black_48)
            // Picasso scales the image to 1280 by 960 pixels before display, which keeps a large
            // photo from being decoded at full size for the preview.
            requestCreator.resize(1280, 960)
            requestCreator.rotate(rotation)
            // The callback is told whether the load worked. On failure it removes the preview and
            // may explain why.
            requestCreator.into(
                it,
                AttachmentLoadCallback(
                    picasso,
                    it,
                    this,
                    thisApplication,
                    uri
                )
            )
        }
    }

    /**
     * A tap on the visible preview removes the attachment. Only previewView and fragment are used;
     * the other arguments are not kept.
     */
    private inner class AttachmentPreviewClickListener(
        private val previewView: RoundedImageView,
        private val fragment: ComposeTextMessageActivityFragment,
        application: RennotecApplication,
        private val uri: Uri?
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            Logger.log(
                Log.DEBUG,
                "ComposeText",
                "Attachment Preview onTouchListener called!"
            )
            if (previewView.visibility == View.VISIBLE) {
                fragment.removeAttachmentPreview()
            }
        }
    }

    /**
     * A nested class, not inner, so it reaches the fragment only through the reference passed in.
     * The picasso and view arguments are not kept.
     */
    class AttachmentLoadCallback(
        picasso: Picasso,
        view: RoundedImageView,
        private val fragment: ComposeTextMessageActivityFragment,
        private val application: RennotecApplication,
        private val uri: Uri
    ) : Callback {

        /**
         * A failed load removes the preview, which also deletes queued camera files and empties
         * pendingAttachments.
         */
        override fun onError(exception: Exception?) {
            Logger.log(Log.ERROR, "ComposeText", "Error occurred while loading image")
            Logger.log(Log.ERROR, "ComposeText", exception?.toString())

            val descriptor: ParcelFileDescriptor? =
                application.contentResolver.openFileDescriptor(uri, "r")
            // statSize gives the file's byte count. It is read so that an empty file, such as a
            // camera file nothing was written to, can be told apart from an unreadable image.
            val bytes: Long? = descriptor?.statSize
            descriptor?.close()

            // Remove the attachment preview
            fragment.removeAttachmentPreview()

            // Show an error Snackbar
            if (bytes != null && bytes > 0L) {
                fragment.showAttachmentUnsupportedSnackbar()
            }
        }

        override fun onSuccess() {
            Logger.log(Log.INFO, "ComposeText", "Loaded image into preview!")
        }

    }

    /**
     * Hides the preview and drops every pending attachment. This runs when a new attachment is
     * started, when the preview is tapped, when a load fails and after a successful send.
     */
    private fun removeAttachmentPreview() {
        // Runs on the main thread since it touches views
        val removeAttachmentPreview = Single.fromCallable(Callable<Any> {
            // Posted through Rx to the main thread because it touches views. It runs on a later
            // pass of the main loop, and onPause can cancel it if it has not run yet.
            attachmentPreview?.let {
                Logger.log(
                    Log.INFO,
                    "ComposeText",
                    "Removing attachment preview."
                )
                it.visibility = View.GONE

                // Pending attachments are deleted together with hiding the preview, so a send
                // after removal carries no image.
                deletePendingAttachments()

                // Returns the view; with no preview the callable returns Unit below. Neither is
                // null, so the success consumer runs in both cases.
                return@Callable it
            }
            Logger.log(
                Log.INFO,
                "ComposeText",
                "No attachment preview to remove."
            )
            Unit
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<Any> {
                    override fun accept(t: Any?) {
                        Logger.log(
                            Log.INFO,
                            "ComposeText",
                            "Removed attachment preview successfully"
                        )
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        Logger.log(
                            Log.ERROR,
                            "ComposeText",
                            "Error while removing attachment preview"
                        )
                        Logger.log(
                            Log.ERROR,
                            "ComposeText",
                            t.toString()
                        )
                    }
                }
            )

        removeAttachmentPreview.addTo(disposables)
    }

    /**
     * Deletes camera files from disk and empties the queue. Gallery content URIs are only dropped
     * from the list, because those files belong to another app.
     */
    private fun deletePendingAttachments() {
        Logger.log(
            Log.INFO,
            "ComposeText",
            "Deleting pending attachments"
        )

        for (attachment in pendingAttachments) {
            // Only "file" URIs, which come from createCameraFile, are deleted.
            if (attachment.scheme == "file") {
                val path = attachment.path
                if (path != null) {
                    val targetFile = File(path)
                    Logger.log(
                        Log.INFO,
                        "ComposeText",
                        "Deleting file at $attachment"
                    )
                    targetFile.delete()
                }
            }
        }
        // The queue is emptied for every scheme, so nothing is sent or re-previewed afterwards.
        pendingAttachments.clear()

        Logger.log(
            Log.INFO,
            "ComposeText",
            "Pending attachments deleted!"
        )
    }

    /**
     * Looks up the conversation id in the thread DAO. It runs on whichever scheduler the Single
     * subscribes on, here the computation scheduler.
     */
    private inner class ThreadLookupCallable constructor(private val application: RennotecApplication, private val threadKey: String) : Callable<MessageThread> {
        override fun call(): MessageThread {
            return application.database.threadDao().findByConversationId(threadKey)
        }
    }

    /* On error, assume thread does not exist, let's try to create it. */
    private inner class ThreadLookupErrorConsumer constructor(private val input: CharSequence?, private val application: RennotecApplication, private val threadKey: String, private val normalized: String?) : Consumer<Throwable> {
        /**
         * Any lookup error is taken to mean no thread exists, so a new message is sent that
         * creates one.
         */
        override fun accept(t: Throwable) {
            Logger.log(
                Log.INFO,
                "Error",
                "Error while looking for conversation in localDB"
            )
            Logger.log(
                Log.INFO,
                "Error",
                t.toString()
            )

            // A new thread needs a message body or at least one attachment
            if (input.isNullOrEmpty()) {
                // An empty body together with no queued attachment shows the "empty" snackbar and
                // sends nothing. A body or at least one attachment is needed.
                if (pendingAttachments.isEmpty()) {
                    showTextEmptySnackbar()
                    return
                }
            }

            // The progress bar and locked attachment controls stay until one of the send callbacks
            // turns them back.
            showProgressBar()
            disableAttachmentInteraction()
            // Encoding images is CPU work, so it runs on the computation scheduler. The outcome
            // comes back to the main thread.
            Single.fromCallable(AttachmentUploadCallable())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SendSuccessConsumer(), SendErrorConsumer())
        }

        /**
         * Only logs. The screen is updated later by the callbacks of sendTextMessage and
         * NewThreadConsumer.
         */
        private inner class SendSuccessConsumer : Consumer<Unit> {
            override fun accept(t: Unit) {
                Logger.log(Log.INFO, "ComposeText", "success")
            }
        }

        /**
         * An error during encoding unlocks the attachment controls and hides the progress bar;
         * nothing is sent.
         */
        private inner class SendErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                Logger.log(Log.ERROR, "ComposeText", "error")
                Logger.log(Log.ERROR, "ComposeText", t.toString())

                enableAttachmentInteraction()
                hideProgressBar()
            }
        }

        /**
         * Builds the outbound request from the typed body and every pending image, then starts the
         * API send.
         */
        inner class AttachmentUploadCallable : Callable<Unit>
        {
            override fun call() {
                // create our DTO for the request
                val message = OutboundMessageRequest(null, null)

                if (!input.isNullOrEmpty()) {
                    message.messageBody = input.toString()
                }

                val attachmentParts = ArrayList<OutboundAttachment>()
                // Each image gets its EXIF orientation from one stream and its pixels from a
                // separate file descriptor. The two are then combined by
                // AttachmentUtils.scaleAndEncode into an encoded string.
                for (uri in pendingAttachments) {
                    // get orientation via EXIF
                    val inputStreamTraits: InputStream? =
                        application.contentResolver.openInputStream(uri)
                    val exif =
                        if (inputStreamTraits == null) null else ExifInterface(inputStreamTraits)
                    val orientation: Int? =
                        exif?.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED
                        )
                    inputStreamTraits?.close()

                    val parcelFileDescriptor: ParcelFileDescriptor? =
                        application.contentResolver.openFileDescriptor(uri, "r")

                    // BitmapFactory decodes the whole image at full size. Scaling happens only
                    // afterwards, inside scaleAndEncode.
                    val attachmentBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor?.fileDescriptor)

                    val encoded: String =
                        AttachmentUtils.scaleAndEncode(attachmentBitmap, orientation)

                    // Each encoded image becomes one OutboundAttachment, in the same order as
                    // pendingAttachments.
                    val attachment = OutboundAttachment(encoded, null)
                    attachmentParts.add(attachment)

                    // final cleanup
                    parcelFileDescriptor?.close()
                }

                // The list is set even when empty, so a text-only message carries an empty
                // attachment list.
                message.setAttachments(attachmentParts)

                // Subscribing here, on the computation thread, is fine because sendTextMessage
                // moves the network call to the io scheduler and its results to the main thread.
                sendTextMessage(application, threadKey, message, normalized)
            }
        }
    }

    /**
     * Posts the message to the API using the stored user token. Success goes to NewThreadConsumer;
     * failure unlocks the UI, puts the body back and shows an error.
     */
    private fun sendTextMessage(
        application: RennotecApplication,
        conversationId: String,
        outboundMessage: OutboundMessageRequest,
        contactNumber: String?
    ) {
        val api = application.apiService

        // The network call runs on the io scheduler and its callbacks on the main thread. This
        // subscription is not added to disposables.
        api.sendMessage(repository.userToken, conversationId, outboundMessage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                // Success
                NewThreadConsumer(conversationId, contactNumber, application),
                // Failure
                object : Consumer<Throwable> {
                    // Failure turns the controls and progress bar back before any other handling,
                    // so the user can edit and retry.
                    override fun accept(innerError: Throwable) {
                        Logger.log(
                            Log.INFO,
                            "Error",
                            "Could not send text"
                        )
                        Logger.log(
                            Log.INFO,
                            "Sending Text",
                            innerError.toString()
                        )

                        enableAttachmentInteraction()
                        hideProgressBar()

                        // A detached fragment has no activity, so nothing further is shown.
                        val currentActivity = activity
                        if (currentActivity != null) {
                            // HttpErrors.handleUnauthorized goes first. When it reports that it
                            // dealt with the error, the body is not restored and no snackbar is
                            // shown.
                            if (!HttpErrors.handleUnauthorized(currentActivity, innerError)) {
                                // try to restore body
                                if (outboundMessage.messageBody != null) {
                                    // MessageInput cleared the body when onSubmit returned true,
                                    // so the sent text is written back and the cursor is put at
                                    // its end.
                                    val edittext = messageInput?.inputEditText
                                    edittext?.setText(SpannableStringBuilder(outboundMessage.messageBody))
                                    if (outboundMessage.messageBody != null) {
                                        edittext?.setSelection(outboundMessage.messageBody!!.length)
                                    }
                                }

                                // Errors that HttpErrors.isValueTooLong recognises are reported as
                                // an oversized photo; any other error gets the generic
                                // send-failure snackbar.
                                if (HttpErrors.isValueTooLong(innerError)) {
                                    showPhotoTooBigSnackbar()
                                } else {
                                    val view = getActivity()?.findViewById<View>(R.id.composeToLayout)!!
                                    Snackbar.make(view, getString(R.string.errorSendingMessageBody), Snackbar.LENGTH_LONG).show()
                                }
                            }
                        }
                    }
                }

            )
    }

    /**
     * Runs on the main thread after the API accepts the message. It builds the local thread from
     * the first sent message and inserts it off the main thread.
     */
    private inner class NewThreadConsumer constructor(private val conversationId: String, private val contactNumber: String?, private val application: RennotecApplication) : Consumer<OutBoundMessage> {
        override fun accept(outBoundMessage: OutBoundMessage) {
            // Thread has been created! Store it locally and open it
            val phonenumber = repository.outgoingTextRennotecNumber
            // The thread stays null when no outgoing number is stored. The insert then returns
            // null, which RxJava reports as an error, so NewThreadErrorConsumer runs.
            var newThread: MessageThread? = null
            if (phonenumber != null) {
                // The thread's timestamp, last message and attachment flag all come from the first
                // entry of sentMessages.
                newThread = MessageThread(
                    conversationId,
                    contactNumber!!,
                    phonenumber,
                    outBoundMessage.sentMessages.first().createdAt,
                    outBoundMessage.sentMessages.first(),
                    outBoundMessage.sentMessages.first().hasAttachments()
                )
            }

            // The insert runs on the computation scheduler and its callbacks on the main thread.
            Single.fromCallable(NewThreadCallable(newThread))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NewThreadSuccessConsumer(newThread), NewThreadErrorConsumer())
        }

        /**
         * Inserting returns Unit on success. A null thread makes it return null, which RxJava
         * treats as an error.
         */
        private inner class NewThreadCallable constructor(private val newThread: MessageThread?) : Callable<Unit?> {
            override fun call(): Unit? = if (newThread != null) {
                application.database.threadDao().insert(newThread)
                Unit
            } else {
                null
            }
        }

        /**
         * After a successful insert the preview is cleared and the progress bar hidden, and the
         * thread opens when both the recipient and the thread are non-null.
         */
        private inner class NewThreadSuccessConsumer constructor(private val thread: MessageThread?) : Consumer<Unit?> {
            override fun accept(t: Unit?) {
                Logger.log(Log.INFO, "ComposeText", "Added new thread to localDB")

                // Clearing here deletes the queued camera files now that their content has been
                // sent.
                removeAttachmentPreview()
                hideProgressBar()

                if (contactNumber != null) {
                    if (thread != null) {
                        openThread(conversationId, contactNumber, thread)
                    }
                }
            }
        }

        /**
         * A failed insert unlocks the UI but opens nothing, even though the API already accepted
         * the message.
         */
        private inner class NewThreadErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                Logger.log(Log.INFO, "Error", "Trying to add new thread to localDB")
                Logger.log(Log.ERROR, "Error", t.toString())

                enableAttachmentInteraction()
                hideProgressBar()
            }
        }
    }

    /**
     * Shown for errors that HttpErrors.isValueTooLong recognises, anchored like the other
     * snackbars to composeToLayout.
     */
    private fun showPhotoTooBigSnackbar() {
        val view = requireActivity().findViewById<View>(R.id.composeToLayout)
        Snackbar.make(view, getString(R.string.photo_too_big), Snackbar.LENGTH_LONG).show()
    }
}
