/*
 * Shows one text-message thread in a chat list and handles reading, paging, sending and image
 * attachments for it. The thread comes from the host activity's intent extras. Messages are
 * fetched from the API with RxJava and turned into ConversationMessage entries. Each entry passes
 * through filterDisplayedMessages, which uses a map keyed by message id, so every id reaches the
 * adapter once. A swipe pages older messages in using the offset and pagination fields, and
 * onResume/onPause refresh the thread, mark it read and store its last message. The welcome thread
 * is built locally from string resources and stays read-only, with sending, refresh and the
 * options menu turned off.
 */
package com.rennotec.messaging.compose

import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter
import com.stfalcon.chatkit.utils.RoundedImageView
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.StringListener
import com.rennotec.attachments.AttachmentMetadata
import com.rennotec.contacts.Contact
import com.rennotec.contacts.ContactsHelper
import com.rennotec.data.ConversationMessage
import com.rennotec.data.LabeledIdentity
import com.rennotec.data.ThreadsDataManager
import com.rennotec.logging.Logger
import com.rennotec.messaging.info.ThreadInfoActivity
import com.rennotec.messaging.receivers.TextMessageNotifier
import com.rennotec.api.model.MarkThreadReadResponse
import com.rennotec.api.model.MessageThread
import com.rennotec.api.model.Pagination
import com.rennotec.api.model.ThreadInfo
import com.rennotec.api.model.ThreadMessage
import com.rennotec.text.CharacterCountTextWatcher
import com.rennotec.util.AttachmentUtils
import com.rennotec.util.FileUtils
import com.rennotec.util.HttpErrors
import com.rennotec.view.OutgoingImageMessageViewHolder
import com.rennotec.view.OutgoingTextMessageViewHolder

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.Stack
import java.util.concurrent.Callable

import okhttp3.MediaType
import okhttp3.ResponseBody

/**
 * The host activity must implement OnMessageInteractionListener, or onAttach throws. onCreateView
 * also casts the host to ComposeOrReplyTextMessageActivity. The fragment is its MessageInput's
 * submit listener and takes thread ids through StringListener.
 */
class ConversationActivityFragment : Fragment(),
    MessagesListAdapter.SelectionListener,
    MessageInput.InputListener,
    StringListener {

    /**
     * Every ConversationMessage handed to the adapter, keyed by its id. filterDisplayedMessages
     * both reads and fills it. Its size is compared with pagination.total to decide whether
     * refreshThreadMessages or loadHistory still has messages to fetch.
     */
    private var localConversationMessage = hashMapOf<String, ConversationMessage>()
    /**
     * Paging data from the last full refresh. It is null until the first successful response, and
     * loadHistory does nothing while it is null.
     */
    private var pagination : Pagination? = null

    private var messagesList : MessagesList? = null
    /**
     * Set in onCreateView when threadId equals the welcome conversation id. It turns off network
     * refreshes, sending, history loading and the API read call.
     */
    private var inWelcomeMessage : Boolean = false

    var recipientPhoneNumber : String? = null
    var rennotecNumberForSender : String? = null

    /**
     * Position from which loadHistory asks for the next older page. It is null until the first
     * full refresh finishes, and loadHistory does nothing until then.
     */
    private var offset: Int? = null
    private var contact: Contact? = null

    private var fragmentActivity: FragmentActivity? = null
    private var imageLoader : ImageLoader? = null

    var attachmentFiles: ArrayList<Uri> = arrayListOf()
    /**
     * Created lazily by addPreviewOfAttachment and added to the character-count layout.
     * removeAttachment hides it and sets it back to null, so the next attachment builds a fresh
     * view.
     */
    private var attachmentPreview : RoundedImageView? = null

    var currentThread : MessageThread? = null
    /**
     * Newest message added by the last full refresh. markThreadAsRead reads its read flag and
     * priority, and updateLastMessageForThreadInLocalDB copies its thread message onto
     * currentThread.
     */
    var lastMessage: ConversationMessage? = null

    /**
     * Holds only the full-refresh subscription, which onPause disposes. The other network calls in
     * this class are not kept here.
     */
    private var disposable: Disposable? = null

    private var refresh : SwipeRefreshLayout? = null
    /**
     * When true, onResume previews the pending camera files instead of running a network refresh,
     * then clears the flag.
     */
    var returningFromCamera : Boolean = false
    /**
     * Set after ThreadInfoActivity is started, so the next onResume skips the full refresh.
     */
    private var returningFromThreadInfo = false
    var threadId : String? = null

    private var sendProgressBar : ProgressBar? = null
    var messageInput : MessageInput? = null

    private var outgoingMessageCountLayout : ConstraintLayout? = null
    private var outgoingMessageCharacterCount : TextView? = null

    /**
     * Built in onCreate, before any view exists, so onCreateView only has to attach it to the
     * list.
     */
    internal var messagesAdapter : MessagesListAdapter<ConversationMessage>? = null

    private var messageInteractionListener: OnMessageInteractionListener? = null

    /**
     * One-shot request taken up by stopRefreshing. It scrolls to position 0, where addToStart puts
     * the newest message, and then resets the flag.
     */
    private var shouldScrollToBottom = false

    // <editor-fold desc="Activity Life Cycle">
    override fun onCreate(savedInstanceState: Bundle?) {
        // Reading the extras here sets rennotecNumberForSender before the adapter is built below,
        // because the adapter's sender id comes from it.
        super.onCreate(savedInstanceState)
        Logger.log(Log.VERBOSE, TAG, "onCreate")

        val intent = activity?.intent
        val bundle = intent?.extras
        fragmentActivity = activity

        bundle?.let { configureConversationMetadata(it) }

        // One loader serves every holder, and it chooses by view id. Avatar views get the
        // contact's picture. Attachment image views receive the message's image identifier as url,
        // which setAttachmentForMessage parses into AttachmentMetadata.
        imageLoader = object: ImageLoader {
            override fun loadImage(imageView: ImageView, url: String?, payload: Any?) {

                when(imageView.id) {
                    R.id.messageUserAvatar -> {
                        setAvatarForMessage(imageView)
                    }
                    R.id.image -> {
                        setAttachmentForMessage(imageView, url!!)
                    }
                    else -> {
                        Logger.log(Log.INFO, TAG, "Trying to set the image of an unknown ImageView!")
                    }
                }
            }
        }

        val holdersConfig = createMessageHoldersConfig()
        // The adapter compares each message's user id with this id to choose between the incoming
        // and outgoing holders set up in createMessageHoldersConfig.
        val author = LabeledIdentity(rennotecNumberForSender ?: "", "")
        messagesAdapter = MessagesListAdapter(author.id, holdersConfig, imageLoader)

        // A tap does something only on messages that carry an image identifier. The host is asked
        // to open the attachment only once the file is in the thread's cache directory, which
        // setAttachmentForMessage fills when the image is first bound. Until then a snackbar says
        // it cannot be opened yet.
        messagesAdapter?.setOnMessageClickListener(MessagesListAdapter.OnMessageClickListener { message ->
            Logger.log(Log.INFO, TAG, "Message clicked on!")
            Logger.log(Log.DEBUG, TAG, message.toString())
            val attachmentIdentifier = message.imageUrl

            if (attachmentIdentifier != null) {
                Logger.log(Log.DEBUG, TAG, "Clicked on message with attachment identifier: $attachmentIdentifier")
                threadId?.let { threadId ->
                    val metadata = AttachmentMetadata(attachmentIdentifier)
                    val application = requireActivity().application as RennotecApplication
                    // The cache directory is attachmentsDir with threadId appended directly.
                    // setAttachmentForMessage, loadAttachment and writeAttachmentToStorage build
                    // the same path, so all four must stay in step.
                    val cacheFileName = "${application.attachmentsDir}${this.threadId}"
                    val attachmentCached = AttachmentUtils.isAttachmentCached(cacheFileName, metadata)
                    if (attachmentCached) {
                        messageInteractionListener?.onAttachmentInteraction(
                            threadId,
                            attachmentIdentifier
                        )
                    } else {
                        displayCannotViewAttachmentYet()
                    }
                }
            }
        })

        messagesAdapter?.setOnMessageLongClickListener(MessageLongClickListener)
    }

    /**
     * Runs configureConversationMetadata on the intent extras again. This resets currentThread,
     * threadId, the phone numbers and contact to the intent's values after onCreateView has set
     * them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.log(Log.INFO, "Conversation", "onActivityCreated called")

        val intent = activity?.intent
        val bundle = intent?.extras
        bundle?.let {
            configureConversationMetadata(it)
        }

        Logger.log(Log.INFO, "Conversation", "onActivityCreated ended")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the conversation layout and attaches the adapter built in onCreate. The thread
        // fields are read again from the extras, with the same precedence as
        // configureConversationMetadata.
        val rootView = inflater.inflate(R.layout.fragment_conversation, container, false)

        messagesList = rootView.findViewById(R.id.messagesList)
        messagesList?.let { messagesList ->
            messagesAdapter?.let { messagesAdapter ->
                messagesList.setAdapter(messagesAdapter)
            }
        }

        val intent = activity?.intent
        val bundle = intent?.extras
        currentThread = bundle?.getSerializable(intentThread) as MessageThread?

        if (currentThread == null) {
            threadId = bundle?.getString(intentThreadInfo)
            rennotecNumberForSender = bundle?.getString(intentAuthor)
            recipientPhoneNumber = bundle?.getString(intentRecipient)
        } else {
            threadId = currentThread?.conversationId
            rennotecNumberForSender = currentThread?.rennotecNumber
            recipientPhoneNumber = currentThread?.contactNumber
        }

        contact = bundle?.getSerializable(intentContact) as Contact?

        // Round out adapter stuff
        val holdersConfig = MessageHolders()
        holdersConfig.setOutcomingTextConfig(OutgoingTextMessageViewHolder::class.java, R.layout.outgoing_text_message_layout)
        holdersConfig.setIncomingTextConfig(MessageHolders.IncomingTextMessageViewHolder::class.java, R.layout.incoming_text_layout)

        imageLoader = object : ImageLoader {
            override fun loadImage(imageView: ImageView, url: String?, payload: Any?) {
                Logger.log(Log.INFO, TAG, "Setting image for Avatar.")
                if (threadId == getString(R.string.welcome_message_conversationID)) {
                    imageView.setImageDrawable(resources.getDrawable(R.drawable.tr_logo_centered))
                } else {
                    val threadInputStream = ContactsHelper.companion.getContactAvatar(context?.contentResolver, contact, context?.resources!!.getColor(R.color.generated_avatar))

                    if (threadInputStream != null) {
                        Logger.log(Log.INFO, "ThreadRecyclerAdapter", "Found Avatar for Contact.")
                        imageView.setImageBitmap(threadInputStream.use { BitmapFactory.decodeStream(it) })
                    } else {
                        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_person))
                    }
                }
            }
        }

        messageInput = rootView.findViewById(R.id.input)
        // The fragment's onSubmit handles the send button.
        messageInput!!.setInputListener(this)

        // Pressing the attachment button first clears any existing preview, together with its
        // pending files, and then offers camera or gallery. removeAttachment is posted to the main
        // thread, so it runs after this callback returns.
        messageInput?.setAttachmentsListener(object : MessageInput.AttachmentsListener {
            override fun onAddAttachments() {
                Logger.log(Log.INFO, TAG, "User pressed the Attachment Button")
                removeAttachment()
                displayAttachmentOptions()
            }
        })

        refresh = rootView.findViewById(R.id.conversationSwipeRefresh)
        // Swiping down on this list loads older history through loadHistory, not newer messages.
        refresh?.setOnRefreshListener(ConversationMessageRefreshListener())

        outgoingMessageCountLayout = rootView.findViewById(R.id.conversationOutgoingMessageCharacterCountLayout)
        outgoingMessageCharacterCount = rootView.findViewById(R.id.conversationOutgoingMessageCharacterCount)
        // The watcher keeps the character count label in step with the text. The length filter
        // caps a message at 1000 characters.
        messageInput?.inputEditText?.addTextChangedListener(CharacterCountTextWatcher(outgoingMessageCharacterCount!!))
        messageInput?.inputEditText?.filters = arrayOf(InputFilter.LengthFilter(1000))

        // Welcome Thread, Setup not so normally
        if (threadId == getString(R.string.welcome_message_conversationID)) {
            inWelcomeMessage = true
            messageInput?.inputEditText?.isEnabled = false
            messageInput?.inputEditText?.isFocusable = false
            messageInput?.inputEditText?.hint = ""
            messageInput?.button?.isEnabled = false

            val attachmentButton = rootView.findViewById<View>(R.id.attachmentButton)
            attachmentButton.isEnabled = false

            messageInput?.background = ColorDrawable(resources.getColor(R.color.mainFragment))
            outgoingMessageCountLayout?.background = ColorDrawable(resources.getColor(R.color.mainFragment))

            outgoingMessageCharacterCount?.setTextColor(Color.RED)
            refresh?.isEnabled = false
        } else {
            // Only normal threads add items to the options menu.
            setHasOptionsMenu(true)
        }

        sendProgressBar = rootView.findViewById(R.id.send_progress_bar)

        (activity as ComposeOrReplyTextMessageActivity).getThreadsInfoLayout().setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                showThreadInfo()
            }
        })

        return rootView
    }

    /**
     * In the welcome thread the avatar is the app logo. Otherwise it is the contact's picture from
     * ContactsHelper, which is given the generated-avatar colour. The person icon is used when no
     * stream comes back.
     */
    private fun setAvatarForMessage(imageView: ImageView) {
        Logger.log(Log.INFO, TAG, "Setting image for Avatar.")
        if (threadId == getString(R.string.welcome_message_conversationID)) {
            imageView.setImageDrawable(resources.getDrawable(R.drawable.tr_logo_centered))
        } else {
            val threadInputStream = ContactsHelper.companion.getContactAvatar(context?.contentResolver, contact, context?.resources!!.getColor(R.color.generated_avatar))

            if (threadInputStream != null) {
                Logger.log(Log.INFO, "ThreadRecyclerAdapter", "Found Avatar for Contact.")
                imageView.setImageBitmap(BitmapFactory.decodeStream(threadInputStream))
            } else {
                imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_person))
            }
        }
    }

    /**
     * Uses the cached file when the thread's cache directory already holds this attachment.
     * Otherwise it downloads the attachment, writes it there and then shows it.
     */
    private fun setAttachmentForMessage(imageView: ImageView, messageIdentifier: String) {
        Logger.log(Log.INFO, TAG, "Setting image for message.")
        Logger.log(Log.INFO, TAG, "URL for image is: $messageIdentifier")
        val application = requireActivity().application as RennotecApplication
        val attachmentMetadata = AttachmentMetadata(messageIdentifier)
        val cacheFileName = application.attachmentsDir + threadId
        if (AttachmentUtils.isAttachmentCached(cacheFileName, attachmentMetadata)) {
            loadAttachment(imageView, attachmentMetadata)
        } else {
            fetchAndLoadAttachment(imageView, attachmentMetadata)
        }
    }

    /**
     * Fails fast with a RuntimeException when the host activity does not implement
     * OnMessageInteractionListener, because attachment taps are passed on to it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnMessageInteractionListener) {
            messageInteractionListener = context
        } else {
            throw RuntimeException("$context must implement OnMessageInteractionListener")
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.log(Log.INFO, TAG, "onResume called")

        // The welcome thread only fills in its local messages. The remote check, the contact
        // lookup and the refresh below are all skipped for it.
        if (!inWelcomeMessage) {
            currentThread?.let { currentThread ->
                // If the thread is no longer available on the server, remove it
                if (!ThreadsDataManager.getInstance(requireContext()).doesThreadExistRemotely(currentThread)) {
                    ThreadsDataManager.getInstance(requireContext()).deleteThread(currentThread)
                    this.currentThread = null

                    val builder = AlertDialog.Builder(activity!!)
                    builder.setMessage(R.string.messageNotFoundBody)
                    builder.setTitle(R.string.messageNotFoundTitle)
                    builder.setPositiveButton(R.string.ok, object: DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, id: Int) {
                            activity?.finish()
                        }
                    })
                    builder.setCancelable(false)
                    builder.create().show()
                    return
                }
            }

            // The contact is looked up again on every resume, so the caller label follows contact
            // changes made while the screen was away.
            updateContactForThread()
            // Returning from the camera or thread info skips the full network refresh. Pending
            // camera files are previewed instead, and both flags are cleared.
            if (!returningFromThreadInfo && !returningFromCamera) {
                // A forced refresh, with new messages added at the newest end of the list.
                refreshThreadMessages(true, true)
            } else {
                handleAttachmentFromCamera()
                returningFromCamera = false
                returningFromThreadInfo = false
            }
        } else {
            setupWelcomeThreadMessages()
        }
    }

    /**
     * The order matters here. Disposing first stops the refresh callbacks from touching a paused
     * screen. removeAttachment acts only when a preview exists, so a camera file queued by
     * createImageFile just before leaving stays in attachmentFiles for onResume. Marking read and
     * storing the last message both use the lastMessage left by the refresh.
     */
    override fun onPause() {
        super.onPause()
        disposable?.dispose()
        removeAttachment()
        markThreadAsRead()
        updateLastMessageForThreadInLocalDB()
    }

    /**
     * Results without data are only logged. A gallery result goes to receiveAttachment. A result
     * for 7626, the request code showThreadInfo uses, finishes the host activity. The camera
     * request code is not handled here, because camera files are picked up in onResume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when(requestCode) {
                receiveAttachmentFromGalleryRequestCode -> {
                    Logger.log(Log.INFO, TAG, "User selected attachment at $data")
                    receiveAttachment(requestCode, data)
                }
                7626 -> {
                    fragmentActivity?.finish()
                }
                else -> {
                    Logger.log(Log.INFO, TAG, "Received unexpected resultCode: $requestCode")
                }
            }
        } else {
            Logger.log(Log.INFO, TAG, "Received no data from Activity that was started")
        }
    }

    /**
     * Drops the host reference so that later attachment taps reach no listener.
     */
    override fun onDetach() {
        super.onDetach()
        Logger.log(Log.VERBOSE, TAG, "onDetach")
        messageInteractionListener = null
    }
    // </editor-fold>

    // <editor-fold desc="Refreshing Text Messages">
    private fun refreshThreadMessages(addToStart: Boolean, forceRefresh: Boolean) {
        Logger.log(Log.INFO, TAG, "refreshThreadMessages() called")

        activity?.application?.let {
            if (!inWelcomeMessage) {
                val numberCurrentlyFetched = localConversationMessage.size
                // A fetch runs when nothing has been fetched yet, when the local count differs
                // from the server total, or when forced. For example, total 40 with 25 local
                // fetches, while 40 of 40 unforced only stops the spinner.
                if (pagination == null || numberCurrentlyFetched != pagination?.total || forceRefresh) {
                    refresh?.isRefreshing = true
                    val application = activity?.application as RennotecApplication
                    val rennotecApiService = application.apiService
                    val pref = activity!!.getSharedPreferences("RennotecUser", 0)
                    // The API token comes from the RennotecUser preferences and may be null.
                    val token = pref.getString("UserToken", null)

                    disposable =
                        rennotecApiService.getMessageThread(token, threadId!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<ThreadInfo> {
                                override fun accept(thread: ThreadInfo?) {
                                    Logger.log(
                                        Log.INFO,
                                        TAG,
                                        "refreshThreadMessages called"
                                    )
                                    thread?.let {
                                        pagination = it.pagination
                                        val messages = Stack<ConversationMessage>()
                                        for (message in it.messages) {
                                            Logger.log(Log.INFO, "Message", message.toString())
                                            val messagesToAdd = prepareThreadMessageForDisplay(
                                                message
                                            )
                                            val displayedMessages =
                                                filterDisplayedMessages(
                                                    messagesToAdd
                                                )
                                            messages.addAll(displayedMessages)
                                        }

                                        if (messages.isNotEmpty()) {
                                            // The last element pushed is the response's last
                                            // displayable new message. Its thread message and
                                            // update time are copied onto currentThread, and
                                            // UpdateThreadCallable then runs on the computation
                                            // scheduler.
                                            lastMessage = messages.lastElement()

                                            // Current Thread can be null for some reason, check for that
                                            currentThread?.let { currentThread->
                                                currentThread.lastMessage = lastMessage!!.threadMessage!!
                                                currentThread.lastMessageAt = lastMessage!!.threadMessage!!.updatedAt!!

                                                Single.fromCallable(UpdateThreadCallable(this@ConversationActivityFragment))
                                                    .subscribeOn(Schedulers.computation())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(ThreadUpdatedConsumer, ThreadUpdateErrorConsumer)
                                            }

                                            if (addToStart) {
                                                messagesAdapter?.addToStart(messages.firstElement(), true)
                                                messages.removeAt(0)
                                                for (message in messages) {
                                                    messagesAdapter?.addToStart(message, true)
                                                }
                                            } else {
                                                messagesAdapter?.addToEnd(messages, false)
                                            }
                                        }

                                        // The first refresh sets offset to everything known so
                                        // far. Later refreshes add only the count of newly shown
                                        // messages. For example, 20 shown first gives an offset of
                                        // 20, and a later refresh adding 2 makes it 22.
                                        if (offset == null) {
                                            offset = localConversationMessage.size
                                        } else {
                                            offset = messages.size + offset!!
                                        }
                                    }

                                    stopRefreshing()
                                    Logger.log(
                                        Log.INFO,
                                        TAG,
                                        "refreshThreadMessages ended"
                                    )
                                }
                            }, object : Consumer<Throwable> {
                                override fun accept(error: Throwable) {
                                    Logger.log(Log.INFO, "Error", "Error while updating messages in conversation")
                                    Logger.log(Log.INFO, "Error", error.toString())
                                    stopRefreshing()
                                    activity?.let {
                                        // Unauthorized responses are handled by HttpErrors,
                                        // and no snackbar is shown for them.
                                        if (HttpErrors.handleUnauthorized(it, error)) {
                                            Logger.log(Log.INFO, TAG, "Unauthorized response!")
                                        } else {

                                            // Socket errors and timeouts always show the network
                                            // snackbar. Other errors show it only when the
                                            // application reports that there is no network, and
                                            // otherwise they are just logged.
                                            when (error) {
                                                is SocketException -> {
                                                    Logger.log(
                                                        Log.ERROR,
                                                        TAG,
                                                        "Socket Exception while fetching messages for Thread"
                                                    )
                                                    displayNetworkError()
                                                }
                                                is SocketTimeoutException -> {
                                                    Logger.log(
                                                        Log.ERROR,
                                                        TAG,
                                                        "SocketTimeout Exception while fetching messages for Thread"
                                                    )
                                                    displayNetworkError()
                                                }
                                                else -> {
                                                    Logger.log(
                                                        Log.ERROR,
                                                        TAG,
                                                        "Some other error occurred while fetching messages for Thread!"
                                                    )
                                                    val application = it.application as RennotecApplication
                                                    if (!application.isNetworkAvailable()) {
                                                        displayNetworkError()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            })
                } else {
                    stopRefreshing()
                    if (!forceRefresh &&
                        numberCurrentlyFetched != pagination?.total) {
                        Snackbar.make(activity?.findViewById<View>(R.id.conversationLayout)!!, "This is the start of the text message thread. No more messages to load.", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }

    }

    /**
     * The welcome thread is marked read locally and in the application, with no API call. Other
     * threads call the API only when the last message's read flag is explicitly false. The
     * mark-read subscription is not kept in disposable, so pausing does not cancel it.
     */
    private fun markThreadAsRead() {
        if (inWelcomeMessage) {
            currentThread?.lastMessage?.read = true
            val application = activity?.application as RennotecApplication
            application.markTextWelcomeRead()
            ThreadsDataManager.getInstance(application).markThreadAsRead(threadId!!)
        } else {
            if (lastMessage != null && lastMessage?.threadMessage != null) {
                if (lastMessage!!.threadMessage!!.read == false) {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is. For example, a priority of 12.5 is sent as "12.50000".
                    val lastRecievedTime = String.format(Locale.US, "%.5f", lastMessage!!.getPriority())
                    val application = activity?.application as RennotecApplication
                    val rennotecApiService = application.apiService
                    val pref = activity!!.getSharedPreferences("RennotecUser", 0)
                    val token = pref.getString("UserToken", null)

                    rennotecApiService.markThreadRead(token, threadId!!, lastRecievedTime)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<MarkThreadReadResponse> {
                            override fun accept(markThreadReadResponse: MarkThreadReadResponse?) {
                                Logger.log(Log.INFO, "Thread", "Marked thread as read!")
                                // The application, not the fragment's context, since the reply
                                // comes after the screen was left.
                                ThreadsDataManager.getInstance(application).markThreadAsRead(threadId!!)

                                // On success a local "Update Badge" broadcast is sent for
                                // receivers listening for that action.
                                val broadCastIntent = Intent("Update Badge")
                                LocalBroadcastManager.getInstance(application).sendBroadcast(broadCastIntent)
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(error: Throwable) {
                                Logger.log(Log.INFO, "Error", "Could not mark thread as read")
                                Logger.log(Log.INFO, "Error", error.toString())
                                activity?.let {
                                    HttpErrors.handleUnauthorized(it, error)
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * Needs offset and pagination from a completed full refresh, and does nothing before one. It
     * asks for at most numberOfMessagesToFetch messages starting at offset, and appends them at
     * the far end of the adapter, away from position 0 where the newest messages sit.
     */
    fun loadHistory() {
        Logger.log(Log.INFO, TAG, "loadHistory() called")

        val application = requireActivity().application as RennotecApplication

        val results = numberOfMessagesToFetch
        activity?.application?.let {
            offset?.let { offset ->
                pagination?.let { pagination ->

                    var realResults = results
                    // Clamps the page so it does not run past the total. For example, an offset of
                    // 30 with a page of 25 and a total of 40 asks for 10.
                    if (offset + results > pagination.total) {
                        realResults = pagination.total - this.offset!!
                    }

                    // Once the local count reaches the server total, no request is made and a
                    // snackbar says the start of the thread was reached.
                    if (localConversationMessage.size < pagination.total) {
                        val rennotecApiService = application.apiService
                        val pref = activity!!.getSharedPreferences("RennotecUser", 0)
                        val token = pref.getString("UserToken", null)

                        rennotecApiService.getMessageThreadPage(token, threadId!!, realResults, offset)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<ThreadInfo> {
                                override fun accept(message: ThreadInfo?) {
                                    Logger.log(
                                        Log.INFO,
                                        TAG,
                                        "Fetched previous messages"
                                    )

                                    val allFetchedMessages = Stack<ConversationMessage>()
                                    message?.let {
                                        // The next swipe asks for the page after this one.
                                        this@ConversationActivityFragment.offset = offset + message.messages.size

                                        for (threadMessage in message.messages) {
                                            val messagesToAdd = prepareThreadMessageForDisplay(
                                                threadMessage
                                            )
                                            val displayedMessages = filterDisplayedMessages(messagesToAdd)
                                            allFetchedMessages.addAll(displayedMessages)
                                        }
                                    }

                                    // The batch is added only when at least one message survived
                                    // the duplicate filter.
                                    if (allFetchedMessages.isNotEmpty()) {
                                        messagesAdapter?.addToEnd(allFetchedMessages, true)
                                    }

                                    stopRefreshing()

                                }
                            }, object : Consumer<Throwable> {
                                override fun accept(error: Throwable) {
                                    Logger.log(Log.INFO, "Error", "Error while loading previous messages")
                                    Logger.log(Log.INFO, "Error", error.toString())
                                    stopRefreshing()
                                    activity?.let {
                                        // Unauthorized errors are left to HttpErrors. Other errors
                                        // show the network snackbar only when there is no network.
                                        if (!HttpErrors.handleUnauthorized(it, error)) {
                                            if (!application.isNetworkAvailable()) {
                                                displayNetworkError()
                                            }
                                        }
                                    }
                                }
                            })
                    } else {
                        stopRefreshing()
                        Snackbar.make(activity?.findViewById<View>(R.id.conversationLayout)!!, "This is the start of the text message thread. No more messages to load.", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
    // </editor-fold desc="Refreshing Text Messages">

    // <editor-fold desc="MessageInput">
    override fun onSubmit(input: CharSequence?): Boolean {
        val application = requireActivity().application as RennotecApplication
        if (!inWelcomeMessage) {
            if (input.isNullOrEmpty() && attachmentFiles.isEmpty()) {
                displayCannotSendEmptyMessage()
            } else {
                showProgressSendingMessage()
                disableRemovingAttachment()
                Single.fromCallable(SendMessageCallable(this@ConversationActivityFragment, input, application))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SendMessageStartedConsumer, object: io.reactivex.functions.Consumer<Throwable?> {
                        override fun accept(onSubmitError: Throwable?) {
                            Logger.log(Log.ERROR, "Conversation", "error")
                            Logger.log(Log.ERROR, "Conversation", onSubmitError.toString())
                            enableRemovingAttachment()
                            hideProgressSendingMessage()
                        }
                    })
            }
        }
        return true
    }
    // </editor-fold desc="MessageInput">

    // <editor-fold desc="Thread Updating">
    private fun updateLastMessageForThreadInLocalDB() {
        currentThread?.let { currentThread ->
            Logger.log(Log.INFO, TAG, "Updating the lastMessage for Thread: ${currentThread.conversationId}")
            lastMessage?.let {
                val message = it.threadMessage
                if (message != null) {
                    currentThread.lastMessage = message
                    currentThread.lastMessageAt = message.updatedAt
                }
            }

            Single.fromCallable(UpsertThreadCallable(currentThread, this))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LastMessageUpdatedConsumer, LastMessageUpdateErrorConsumer)
        } ?: Logger.log(Log.INFO, TAG, "Could not update lastMessage!")
    }

    // The welcome thread is built locally from string resources
    private fun setupWelcomeThreadMessages() {
        Logger.log(Log.INFO, TAG, "Setting up Welcome messages")
        // Adds the four welcome messages only while the adapter is empty, so repeated resumes do
        // not duplicate them. Each goes through addToStart, so the last one ends up at position 0.
        // The scroll goes to itemCount - 1, the first welcome message: position 3 for four items.
        if (messagesAdapter?.isEmpty() == true) {
            val firstMessage = ThreadMessage(getString(R.string.first_welcome_message), false, 0.0,
                getString(R.string.welcome_message_author_email_address), "", getString(R.string.rennotec),
                "incoming", "", "", "0", null)
            messagesAdapter?.addToStart(ConversationMessage(firstMessage), false)

            val secondMessage = ThreadMessage(getString(R.string.second_welcome_message), false, 0.0,
                getString(R.string.welcome_message_author_email_address), "", getString(R.string.rennotec),
                "incoming", "", "", "1", null)
            messagesAdapter?.addToStart(ConversationMessage(secondMessage), false)

            val thirdMessage = ThreadMessage(getString(R.string.third_welcome_message), false, 0.0,
                getString(R.string.welcome_message_author_email_address), "", getString(R.string.rennotec),
                "incoming", "", "", "2", null)
            messagesAdapter?.addToStart(ConversationMessage(thirdMessage), false)

            val lastWelcomeMessage = ThreadMessage(getString(R.string.last_welcome_message), false, 0.0,
                getString(R.string.welcome_message_author_email_address), "", getString(R.string.rennotec),
                "incoming", "", "", "3", null)
            messagesAdapter?.addToStart(ConversationMessage(lastWelcomeMessage), false)

            messagesList?.layoutManager?.scrollToPosition(messagesAdapter!!.itemCount - 1)
        }
    }

    /**
     * Looks up the contact by the recipient number. When the result differs from the stored
     * contact, or no contact was stored, it replaces it, possibly with null, and refreshes the
     * caller label in ComposeOrReplyTextMessageActivity.
     */
    private fun updateContactForThread() {
        val currentContact = ContactsHelper.companion.findContactByPhone(context, activity?.contentResolver, recipientPhoneNumber)
        if (contact != null && contact == currentContact) {
            Logger.log(Log.INFO, TAG, "Contact has not changed")
        } else {
            Logger.log(Log.INFO, TAG, "Contacts are not equal")
            contact = currentContact
            val activity = activity
            if (activity is ComposeOrReplyTextMessageActivity) {
                activity.updateCallerLabel(contact, recipientPhoneNumber!!)
            }
        }
    }

    /**
     * With a known, non-welcome thread, it starts ThreadInfoActivity for result 7626 with the
     * thread and, when known, the contact. The welcome thread gets a snackbar instead. With no
     * thread in memory, the thread is looked up in the database first.
     */
    private fun showThreadInfo() {
        if (currentThread != null) {
            if (currentThread!!.conversationId != getString(R.string.welcome_message_conversationID)) {
                val threadInfoIntent = Intent(activity, ThreadInfoActivity::class.java)
                threadInfoIntent.putExtra("ThreadInfoExtra", currentThread as Serializable)
                if (contact != null) {
                    threadInfoIntent.putExtra("ThreadInfoContact", contact as Serializable)
                }
                startActivityForResult(threadInfoIntent, 7626)
                returningFromThreadInfo = true
            } else {
                Snackbar.make(activity?.findViewById<View>(R.id.conversationLayout)!!, getString(R.string.welcome_thread_snackbar_text), Snackbar.LENGTH_LONG).show()
            }
        } else {
            showNullableThreadInfo()
        }
    }

    /**
     * Finds the thread by threadId through the thread DAO on the computation scheduler, then opens
     * ThreadInfoActivity with whatever was found, possibly null. This path uses startActivity, so
     * no result reaches onActivityResult. It still sets returningFromThreadInfo so the next resume
     * skips the refresh.
     */
    private fun showNullableThreadInfo() {
        Single.fromCallable(object: Callable<MessageThread?> {
            override fun call(): MessageThread? {
                Logger.log(Log.INFO, TAG, "Looking up thread before showing thread info")
                val application = activity?.application as RennotecApplication
                val threadDao = application.database.threadDao()
                return threadDao.findByConversationId(threadId!!)
            }
        })
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Consumer<MessageThread?> {
                override fun accept(thread: MessageThread?) {
                    val threadInfoIntent = Intent(activity, ThreadInfoActivity::class.java)
                    threadInfoIntent.putExtra("ThreadInfoExtra", thread as Serializable?)
                    if (contact != null) {
                        threadInfoIntent.putExtra("ThreadInfoContact", contact as Serializable)
                    }
                    startActivity(threadInfoIntent)
                    returningFromThreadInfo = true
                }
            }, ThreadLookupErrorConsumer)
    }
    // </editor-fold desc="Thread Updating">

    // <editor-fold desc="Loading Attachments">
    private fun loadAttachment(imageView: ImageView, attachmentMetadata: AttachmentMetadata) {
        val application = requireActivity().application as RennotecApplication
        val cacheFileName = "${application.attachmentsDir}${this.threadId}"
        val picasso = application.picasso
        val cachedAttachments = FileUtils.findFileWithName(cacheFileName, attachmentMetadata.storageName)

        if (cachedAttachments != null && cachedAttachments.isNotEmpty()) {
            if (cachedAttachments.size > 1) {
                Logger.log(Log.INFO, TAG, "Found multiple attachments to display, displaying the first")
            }
            picasso
                .load(cachedAttachments.first())
                .placeholder(R.drawable.baseline_autorenew_black_48)
                .error(R.drawable.baseline_error_outline_black_48)
                .into(imageView)
        } else {
            Logger.log(Log.INFO, TAG, "Found no attachments to display")
        }
    }

    /**
     * Shows the spinner drawable at once, then downloads the attachment. The bytes are written to
     * the thread's cache directory inside flatMap, upstream of observeOn(mainThread), so the write
     * does not happen on the main thread. The written path goes to AttachmentWrittenConsumer, and
     * failures go to AttachmentWriteErrorConsumer, both given the same image view.
     */
    private fun fetchAndLoadAttachment(imageView: ImageView, attachmentMetadata: AttachmentMetadata) {
        val appContext = requireActivity().application as RennotecApplication
        val picasso = appContext.picasso
        picasso
            .load(R.drawable.baseline_autorenew_black_48)
            .placeholder(R.drawable.baseline_autorenew_black_48)
            .into(imageView)

        val api = appContext.apiService
        val pref = requireActivity().getSharedPreferences("RennotecUser", 0)
        val token = pref.getString("UserToken", null)
        api.downloadAttachment(
            token,
            attachmentMetadata.messageId,
            attachmentMetadata.attachmentId
        ).flatMap(object: Function<ResponseBody, Observable<String>> {
            override fun apply(result: ResponseBody): Observable<String> {
                Logger.log(Log.INFO, TAG, "Finished fetching attachment with type: ${result.contentType()}")
                Logger.log(Log.INFO, TAG, "Writing attachment to local storage")
                val resultBytes = result.bytes()
                Logger.log(Log.INFO, TAG, "Got result bytes")
                val resultType = result.contentType()
                val fullPath = writeAttachmentToStorage(appContext.attachmentsDir, attachmentMetadata, resultBytes, resultType)
                return Observable.fromCallable(AttachmentPathCallable(fullPath))
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AttachmentWrittenConsumer(picasso, imageView), AttachmentWriteErrorConsumer(picasso, imageView))
    }

    /**
     * Makes sure attachmentsDir plus threadId is a directory, replacing a plain file if one sits
     * at that path. The bytes are then written to storageName plus an extension derived from the
     * response's content type, and the full path is returned. An existing file with that name is
     * overwritten.
     */
    private fun writeAttachmentToStorage(attachmentsDirectoryPath: String, attachmentMetadata: AttachmentMetadata, attachment: ByteArray, attachmentType: MediaType?) : String {
        val threadAttachmentDirectory = File("${attachmentsDirectoryPath}${threadId}")
        if (threadAttachmentDirectory.exists()) {
            if (threadAttachmentDirectory.isDirectory) {
                Logger.log(Log.INFO, TAG, "Directory exists!")
            } else {
                Logger.log(Log.INFO, TAG, "File at: ${threadAttachmentDirectory.toURI()}")
                Logger.log(Log.INFO, TAG, "was not a directory! Deleting it and creating a directory")
                threadAttachmentDirectory.delete()
                threadAttachmentDirectory.mkdirs()
            }
        } else {
            Logger.log(Log.INFO, TAG, "Creating Thread Attachment directory at: ${threadAttachmentDirectory.toURI()}")
            threadAttachmentDirectory.mkdirs()
        }

        // Write the image
        val fullPath = "${threadAttachmentDirectory.absolutePath}${File.separator}${attachmentMetadata.storageName}${FileUtils.fileExtensionFrom(attachmentType)}"
        val attachmentTmpFile = File(fullPath)
        val fos = FileOutputStream(attachmentTmpFile)
        fos.write(attachment);
        fos.close()

        return fullPath
    }
    // </editor-fold desc="Loading Attachments">

    // <editor-fold desc="Attachments">
    private fun displayAttachmentOptions() {
        view?.findViewById<View>(R.id.attachmentButton)?.let { view ->
            val menu = PopupMenu(requireActivity(), view)
            // Camera option
            menu.menu.add(0, 0, 0, getString(R.string.camera))

            // Gallery option
            menu.menu.add(0, 1, 1, getString(R.string.gallery))

            menu.setOnMenuItemClickListener(AttachmentOptionsMenuListener(0, 1, this, view))
            menu.show()
        }
    }

    /**
     * Enables the send button outside the welcome thread, since an attachment alone can be sent.
     * Only gallery results are accepted: the Uri is previewed and then queued. A missing Uri is
     * only logged.
     */
    private fun receiveAttachment(requestCode: Int, data: Intent) {
        Logger.log(Log.DEBUG, TAG, "Receiving Attachment")

        if (!inWelcomeMessage) {
            messageInput?.button?.isEnabled = true
        }

        when(requestCode) {
            receiveAttachmentFromGalleryRequestCode -> {
                Logger.log(Log.DEBUG, TAG, "Receiving Attachment from Gallery")
                val imageUri = data.data
                imageUri?.let {
                    addPreviewOfAttachment(it)
                    attachmentFiles.add(imageUri)
                } ?: let {
                    Logger.log(Log.ERROR, TAG, "Did not receive expected Image Uri")
                }
            }
            else -> {
                Logger.log(Log.ERROR, TAG, "Receiving Attachment from unsupported location")
            }
        }
    }

    /**
     * The preview view is made once, added to the character-count layout and pinned 10 from its
     * left edge. Later calls reuse it. Each call gives it a click listener for this Uri and loads
     * the image into it.
     */
    private fun addPreviewOfAttachment(imageUri: Uri) {
        val application = requireActivity().application as RennotecApplication

        if (attachmentPreview == null) {
            attachmentPreview = AttachmentUtils.createPreviewForAttachment(application, imagePreviewTag)
            outgoingMessageCountLayout?.let { layout ->
                val constraintSet = ConstraintSet()
                layout.addView(attachmentPreview)
                attachmentPreview?.let { preview ->
                    val previewId = preview.id
                    constraintSet.clone(layout)
                    constraintSet.connect(previewId, ConstraintSet.LEFT, layout.id, ConstraintSet.LEFT, 10)
                    constraintSet.applyTo(layout)
                }
            }
        }

        attachmentPreview?.let { imageView ->
            imageView.visibility = View.VISIBLE
            imageView.isClickable = true
            imageView.setOnClickListener(AttachmentPreviewClickListener(imageView, this, application, imageUri))
            val picasso = application.picasso

            val imageStream = application.contentResolver.openInputStream(imageUri)
            val orientation: Int = when (imageUri.scheme) {
                ContentResolver.SCHEME_CONTENT -> {
                    ExifInterface(imageStream!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                }
                else -> ExifInterface.ORIENTATION_NORMAL
            }
            imageStream?.close()

            // Only the three plain rotations map to degrees. Every other EXIF value, including the
            // mirrored ones, gives 0.
            val rotate = when(orientation) {
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    180f
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    90f
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    270f
                }
                else -> {
                    0f
                }
            }
            // The preview is resized to 1280 by 960 and rotated to match the EXIF data.
            // AttachmentPreviewLoadCallback receives the result of the load.
            picasso
                .load(imageUri)
                .placeholder(R.drawable.baseline_autorenew_black_48)
                .error(R.drawable.baseline_error_outline_black_48)
                .resize(1280, 960)
                .rotate(rotate)
                .into(imageView, AttachmentPreviewLoadCallback(picasso, imageView, this, application, imageUri))
        }

    }

    /**
     * Makes the preview non-clickable and disables the attachment button while a send is in
     * flight. The Single subscribes on the main thread, so the view changes are posted there
     * whichever thread calls this.
     */
    private fun disableRemovingAttachment() {
        Single.fromCallable(object : Callable<View?> {
            override fun call(): View? {
                var attachmentButton: View? = null

                if (attachmentPreview != null) {
                    Logger.log(
                        Log.DEBUG,
                        TAG,
                        "Disabling click ability for attachmentPreview"
                    )
                    attachmentPreview!!.isClickable = false
                }

                view?.let { view ->
                    attachmentButton = view.findViewById<View>(R.id.attachmentButton)
                }

                attachmentButton?.let { view ->
                    Logger.log(Log.DEBUG, TAG, "Enabling click ability for attachment button")
                    view.isEnabled = false
                }

                return attachmentButton
            }
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DisableRemovingAttachmentSuccess, DisableRemovingAttachmentError)
    }

    /**
     * The reverse of disableRemovingAttachment. The preview becomes clickable and the attachment
     * button is enabled again, with the work posted to the main thread.
     */
    internal fun enableRemovingAttachment() {
        Single.fromCallable(object : Callable<View?> {
            override fun call(): View? {
                var attachmentButton: View? = null

                attachmentPreview?.let {
                    Logger.log(Log.DEBUG, TAG, "Enabling click ability for attachmentPreview")
                    it.isClickable = true
                }

                view?.let { it ->
                    attachmentButton = it.findViewById<View>(R.id.attachmentButton)
                }

                attachmentButton?.let { attachmentButton ->
                    Logger.log(Log.DEBUG, TAG, "Enabling click ability for Attachment Button")
                    attachmentButton.isEnabled = true
                }

                return attachmentButton
            }

        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EnableRemovingAttachmentSuccess, EnableRemovingAttachmentError)
    }

    /**
     * Hides the current preview, deletes its pending files and clears the reference. When no
     * preview exists, attachmentFiles is left as it is. The callable returns the removed view, or
     * Unit, so one Single covers both cases.
     */
    internal fun removeAttachment() {
        Single.fromCallable(object : Callable<Any> {
            override fun call(): Any {
                attachmentPreview?.let {
                    Logger.log(
                        Log.INFO,
                        TAG,
                        "Removing attachment preview."
                    )
                    it.visibility = View.GONE
                    deletePendingAttachments()
                    attachmentPreview = null
                    return it
                }
                Logger.log(Log.INFO, TAG, "No attachment preview to remove.")
                return Unit
            }
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RemoveAttachmentSuccessConsumer, RemoveAttachmentErrorConsumer)
    }

    private fun deletePendingAttachments() {
        Logger.log(Log.INFO, TAG, "Deleting pending attachments")
        for (attachmentFileName in attachmentFiles) {
            if (attachmentFileName.scheme == "file") {
                val attachmentFilePath = attachmentFileName.path
                attachmentFilePath?.let { attachmentFilePath ->
                    val file = File(attachmentFilePath)

                    Logger.log(Log.INFO, TAG, "Deleting file at $attachmentFileName")
                    file.delete()
                }
            }
        }
        attachmentFiles.clear()
        Logger.log(Log.INFO, TAG, "Pending attachments deleted!")
    }
    // </editor-fold desc="Attachments">

    // <editor-fold desc="Sending Progress">
    private fun showProgressSendingMessage() {
        // bringToFront keeps the spinner drawn above its sibling views while sending.
        sendProgressBar?.let { sendProgressBar ->
            sendProgressBar.bringToFront()
            sendProgressBar.visibility = View.VISIBLE
        }
    }

    internal fun hideProgressSendingMessage() {
        sendProgressBar?.visibility = View.GONE
    }
    // </editor-fold desc="Sending Progress">

    // <editor-fold desc="Supporting Stuff">
    private fun configureConversationMetadata(bundle: Bundle?) {
        currentThread = bundle?.getSerializable(intentThread) as MessageThread?

        if (currentThread == null) {
            threadId = bundle?.getString(intentThreadInfo)
            rennotecNumberForSender = bundle?.getString(intentAuthor)
            recipientPhoneNumber = bundle?.getString(intentRecipient)
        } else {
            threadId = currentThread?.conversationId
            rennotecNumberForSender = currentThread?.rennotecNumber
            recipientPhoneNumber = currentThread?.contactNumber
        }

        contact = bundle?.getSerializable(intentContact) as Contact?
    }

    /**
     * Incoming messages use the library's stock text and image holders. Outgoing messages use this
     * app's holders and layouts.
     */
    private fun createMessageHoldersConfig(): MessageHolders {
        val holdersConfig = MessageHolders()
        holdersConfig.setIncomingTextConfig(MessageHolders.IncomingTextMessageViewHolder::class.java, R.layout.incoming_text_layout)
        holdersConfig.setIncomingImageConfig(MessageHolders.IncomingImageMessageViewHolder::class.java, R.layout.incoming_image_message_layout)
        holdersConfig.setOutcomingTextConfig(OutgoingTextMessageViewHolder::class.java, R.layout.outgoing_text_message_layout)
        holdersConfig.setOutcomingImageConfig(OutgoingImageMessageViewHolder::class.java, R.layout.outgoing_image_message_layout)
        return holdersConfig
    }

    /**
     * Produces one entry per image attachment, each tagged with its attachment id, plus one for
     * the body when the body is non-empty. A message without attachments always yields one body
     * entry. For example, two images and the body "hi" give 3 entries, while a single non-image
     * attachment with an empty body gives 0.
     */
    internal fun prepareThreadMessageForDisplay(threadMessage: ThreadMessage): ArrayList<ConversationMessage> {
        Logger.log(Log.INFO, TAG, "prepareThreadMessageForDisplay() called")
        val messages = arrayListOf<ConversationMessage>()
        if (threadMessage.hasAttachments()) {
            Logger.log(Log.INFO, TAG, "threadMessage has attachment to display")
            val attachmentMessages = createAttachmentMessages(threadMessage)
            if (!attachmentMessages.isEmpty()) {
                messages.addAll(attachmentMessages)
            }

            if (threadMessage.body.isNotEmpty()) {
                messages.add(ConversationMessage(threadMessage))
            }
        } else {
            Logger.log(Log.INFO, TAG, "threadMessage is just a body")
            messages.add(ConversationMessage(threadMessage))
        }
        Logger.log(Log.INFO, TAG, "prepareThreadMessageForDisplay() completed")

        return messages
    }

    private fun createAttachmentMessages(threadMessage: ThreadMessage): Collection<ConversationMessage> {
        val attachmentMessages = arrayListOf<ConversationMessage>()
        threadMessage.attachments?.let { attachments ->
            for (attachment in attachments) {

                if (attachment.fileType == "image") {
                    attachmentMessages.add(ConversationMessage(threadMessage, attachment.id))
                }
            }
        }
        return attachmentMessages
    }

    /**
     * Records every returned message in localConversationMessage as it goes. Callers must
     * therefore add what is returned to the adapter, or those ids are skipped for good. A second
     * copy of an id within the same list is dropped too, since the first copy was already
     * recorded.
     */
    internal fun filterDisplayedMessages(conversationMessages: MutableList<ConversationMessage>): Collection<ConversationMessage> {
        val filteredConversationMessages = arrayListOf<ConversationMessage>()

        for (message in conversationMessages) {
            if (localConversationMessage.containsKey(message.id)) {
                Logger.log(Log.INFO, TAG, "Skipping message with ID : ${message.id}")
                continue
            }
            Logger.log(Log.INFO, TAG, "Adding new message to local messages with ID : ${message.id}")
            localConversationMessage[message.id] = message
            filteredConversationMessages.add(message)
        }

        return filteredConversationMessages
    }

    // <editor-fold desc="Errors">
    private fun displayNetworkError() {
        val view = activity?.findViewById<View>(R.id.conversationLayout)
        Snackbar.make(view!!, getString(R.string.no_internet_connection_fetch_text_messages), Snackbar.LENGTH_LONG).show()
    }

    internal fun displayAttachmentTooLargeToSend() {
        val view = requireActivity().findViewById<View>(R.id.conversationLayout)
        Snackbar
            .make(view,
                getString(R.string.photo_too_big),
                Snackbar.LENGTH_LONG)
            .show()
    }

    private fun displayCannotSendEmptyMessage() {
        val view = requireActivity().findViewById<View>(R.id.conversationLayout)
        Snackbar
            .make(view,
                getString(R.string.text_message_empty),
                Snackbar.LENGTH_LONG)
            .show()
    }

    internal fun displayUnsupportedAttachmentType() {
        val view = requireActivity().findViewById<View>(R.id.conversationLayout)
        Snackbar
            .make(view,
                getString(R.string.attachment_type_unsupported),
                Snackbar.LENGTH_LONG)
            .show()
    }

    private fun displayCannotViewAttachmentYet() {
        val view = requireActivity().findViewById<View>(R.id.conversationLayout)
        Snackbar
            .make(view,
                getString(R.string.attachmentCannotBeOpened),
                Snackbar.LENGTH_LONG)
            .show()
    }
    // </editor-fold desc="Errors">

    private fun stopRefreshing() {
        Single.fromCallable(object : Callable<Unit> {
            override fun call() {
                refresh?.isRefreshing = false
            }
        })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Consumer<Unit> {
                override fun accept(unit: Unit?) {
                    Logger.log(Log.INFO, TAG, "stopped refresh control")

                    if (shouldScrollToBottom) {
                        val layoutManager = messagesList?.layoutManager
                        layoutManager?.scrollToPosition(0)
                        shouldScrollToBottom = false
                    }
                }

            }, StopRefreshingErrorConsumer)
    }

    /**
     * Each pending Uri is opened read-only. Those with a valid descriptor enable the send button
     * and get a preview. The descriptor is closed in every case.
     */
    private fun handleAttachmentFromCamera() {
        if (attachmentFiles.isNotEmpty()) {
            Logger.log(Log.INFO, TAG, "processing attachments!")
            for (attachmentFileName in attachmentFiles) {
                val attachmentDescriptor = requireActivity().contentResolver.openFileDescriptor(attachmentFileName, "r")
                val attachmentFileDescriptor = attachmentDescriptor?.fileDescriptor
                if (attachmentFileDescriptor?.valid() == true) {
                    Logger.log(Log.INFO, TAG, "file attachment exists!")
                    messageInput?.button?.isEnabled = true
                    addPreviewOfAttachment(attachmentFileName)
                } else {
                    Logger.log(Log.INFO, TAG, "file attachment does NOT exist!")
                }
                attachmentDescriptor?.close()
            }
        }
    }

    /**
     * Makes a uniquely named .jpg in the app's pending-attachments directory, creating the
     * directory if needed. createTempFile adds its own random part after the "JPEG_" prefix. The
     * Uri is queued in attachmentFiles as soon as the file exists, so onResume can preview it and
     * deletePendingAttachments can remove it.
     */
    internal fun createImageFile(): File {
        val timeStamp = "123456"
        val imageFileName = "JPEG_" + timeStamp + '_'
        val application = requireActivity().application as RennotecApplication
        val storageDir = application.pendingAttachmentsDir

        storageDir?.let {
            if (!storageDir.exists()) {
                storageDir.mkdirs()
            }
        }

        val image = File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
        )

        attachmentFiles.add(Uri.fromFile(image.absoluteFile))
        return image
    }

    // </editor-fold desc="Supporting Stuff">

    override fun onSelectionChanged(count: Int) {

    }

    /**
     * A new-message signal for this thread forces a refresh. A signal for any other thread shows a
     * notification instead.
     */
    override fun onStringReceived(threadIdNotificationIsFor: String) {
        Logger.log(Log.INFO, TAG, "onStringReceived")
        if (threadIdNotificationIsFor == threadId) {
            refreshThreadMessages(true, true)
        } else {
            TextMessageNotifier.showTextMessageNotification(requireActivity(), threadIdNotificationIsFor)
        }
    }

    /**
     * Only sets a flag. The scroll happens at the end of the next stopRefreshing.
     */
    fun scrollToMostRecentMessage() {
        shouldScrollToBottom = true
    }

    companion object {
        const val TAG = "Conversation"
        const val imagePreviewTag = "ATTACHMENT PREVIEW"
        /**
         * The page size loadHistory asks for.
         */
        const val numberOfMessagesToFetch = 25
        /**
         * Only the gallery code is checked in onActivityResult.
         */
        const val receiveAttachmentFromCameraRequestCode = 2
        const val receiveAttachmentFromGalleryRequestCode = 3
        const val newMessagesInThreadEvent = "newMessagesInThread"
        const val newMessagesinThreadExtra = "conversationId"
        /**
         * Extra keys read by configureConversationMetadata and onCreateView.
         */
        const val intentRecipient = "recipient"
        const val intentAuthor = "author"
        const val intentThreadInfo = "threadInfo"
        const val intentContact = "contact"
        const val intentThread = "thread"
    }

    /**
     * Called only for image messages whose file is already in the thread's cache directory.
     */
    interface OnMessageInteractionListener {
        fun onAttachmentInteraction(threadId: String, attachmentIdentifier: String)
    }

    /**
     * Swipe-to-refresh pages in older history. The welcome thread is ignored, and its refresh
     * control is already disabled in onCreateView.
     */
    inner class ConversationMessageRefreshListener : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            if (!inWelcomeMessage) {
                Logger.log(Log.INFO, "Refresh", "Conversation Messages")
                loadHistory()
            } else {
                Logger.log(
                    Log.INFO,
                    "Refresh",
                    "Not refreshing since we are in the welcome message"
                )
            }
        }
    }
}
