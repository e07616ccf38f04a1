/*
 * Shows the user's message threads as a list backed by the live thread data of ThreadsDataManager,
 * and lets the user open, mark read, delete one or several threads, filter by outgoing number and
 * pull to refresh. The thread-list observer set up in onCreateView redraws the adapter and the
 * empty view on every change. onStart registers local broadcast receivers for refresh errors and
 * stop-refresh events, and onStop unregisters them and clears the pending Rx work. Server calls
 * use the stored user token, and on success the change is written to the local thread DAO on an IO
 * thread, with results handled on the main thread. Selection mode lives in a LiveData shared with
 * the adapter, and a conversation id passed in the arguments makes onResume open that thread,
 * building one locally if the lookup fails.
 */
package com.rennotec.messaging.history

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.rennotec.MainActivity
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.contacts.ContactsHelper
import com.rennotec.api.model.MessageThread
import com.rennotec.api.model.RennotecNumber
import com.rennotec.api.model.RennotecNumbersArray
import com.rennotec.api.model.ThreadMessage
import com.rennotec.data.ThreadsDataManager
import com.rennotec.messaging.compose.ComposeOrReplyTextMessageActivity
import com.rennotec.util.HttpErrors
import com.rennotec.util.PreferencesStore
import com.rennotec.logging.Logger
import com.rennotec.util.BroadcastUtils
import com.rennotec.util.NavDrawerSetup
import com.rennotec.dialogs.TextNumberDialog

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ThreadsActivityFragment : Fragment() {

    /**
     * Built once, on first read, because getString needs the fragment attached to a context; its
     * creation time is the time of that first access. openConversation, deleteThread, the options
     * menu and insertWelcomeThread all compare threads against this one instance.
     */
    private val welcomeThreadLazy by lazy { MessageThread(getString(R.string.welcome_message_conversationID), "Chatwave", "",
            Calendar.getInstance().time.toString(), ThreadMessage("Welcome to Text Messaging", false, 0.0, "", "Chatwave", "", "incoming", "", "", "", null), false)
    }

    private var recyclerView: RecyclerView? = null
    private var threadAdapter: ThreadRecyclerAdapter? = null
    private var dataErrorReceiver: BroadcastReceiver? = null
    private var newThreadDataReceiver: BroadcastReceiver? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var emptyThreadView: TextView? = null
    private var newMessageButton : AppCompatImageButton? = null
    private var toolbar : Toolbar? = null
    /**
     * Comes from the "conversationId" argument in onCreateView and is set back to null once the
     * compose screen is launched or the thread cannot be built, so onResume acts on a given id
     * only once.
     */
    private var conversationId: String? = null
    private lateinit var repository: PreferencesStore
    private var refreshControlReceiver: BroadcastReceiver? = null
    /**
     * Cached result of hasVirtualNumber, refreshed in onStart and each time the fragment becomes
     * visible; openNewMessage reads it to pick its branch.
     */
    private var numberConfigured = false
    /**
     * Holds the resume-time thread lookup, the push-notification thread insert and the welcome
     * insert, and is cleared in onStop and onDestroy so their callbacks stop. The delete and
     * mark-read chains are not added here, so they keep running after the screen stops.
     */
    private val disposables = CompositeDisposable()
    /**
     * Shared with the adapter and observed in onCreateView, where true swaps the cancel and
     * multi-delete controls in place of the new message button.
     */
    private val isInSelectionMode = MutableLiveData(false)
    /**
     * Menu item ids for the per-thread popup; its click listener compares the clicked item's id
     * against these three values.
     */
    private val markAsReadItemId = 0
    private val deleteItemId = 1
    private val selectMultipleItemId = 2
    private var cancelTextView: TextView? = null
    private var multiDeleteButton: ImageView? = null

    /**
     * Pull-to-refresh handler. A sync is requested, and the spinner is stopped later by
     * updateThreadList, by the stop-refresh broadcast or by the error receiver, not by this
     * method.
     */
    inner class RefreshListener : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // A pull made during selection turns the spinner off at once and leaves the selected
            // threads as they are.
            if (isInSelectionMode.value == true) {
                //user has made selections, so cancel the refreshing icon
                //instead of refreshing threads
                swipeRefreshLayout?.isRefreshing = false
            } else {
                //Refreshing from user interaction
                Logger.log(Log.INFO, "ThreadsFragment", "Refreshing Threads from user interaction")
                ThreadsDataManager.getInstance(requireContext()).syncThreads(false)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // repository is a lateinit field, so every method that reads it depends on this assignment
        // having already run.
        val data = requireActivity().getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
        repository = PreferencesStore(data)
    }

    private fun setEmptyViewVisibility(visibility: Int) {
        emptyThreadView?.visibility = visibility
    }

    /**
     * Opens the compose screen for a thread that came from a push notification, passing the
     * conversation id, both thread numbers and the thread itself. conversationId is then cleared
     * so a later onResume does not open the same thread again.
     */
    private fun launchCompose(thread: MessageThread) {

        Logger.log(Log.INFO, "Threads", "Transitioning to converation with id : ${thread.conversationId}" )
        //open ComposeOrReplyTextMessageActivity
        val composeIntent = Intent(context, ComposeOrReplyTextMessageActivity::class.java)
        composeIntent.putExtra("threadInfo", thread.conversationId)
        composeIntent.putExtra("author", thread.rennotecNumber)
        composeIntent.putExtra("recipient", thread.contactNumber)
        composeIntent.putExtra("thread", thread)
        (activity as MainActivity).startActivityForResult(composeIntent, 0)
        clearConversationId()
    }

    /**
     * Opens an existing thread in the compose screen together with the contact that matches the
     * thread's contact number.
     */
    private fun openConversation(thread: MessageThread) {
        Logger.log(Log.INFO, "ThreadsFragment", "Trying to open a Conversation")
        // While offline, every thread except the welcome thread is refused with a snackbar;
        // online, every thread is opened.
        if (!(activity?.application as RennotecApplication).isNetworkAvailable()) {
            //only the welcome thread can be opened while offline
            if (thread != welcomeThread) {
                Logger.log(Log.INFO, "ThreadsFragment", "Failed to open Conversation. Notifying user.")
                val rootLayout = activity?.findViewById<View>(R.id.threadsLayout)
                Snackbar.make(rootLayout!!, getString(R.string.no_internet_connection_open_text), Snackbar.LENGTH_SHORT).show()
                return
            }
        }

        val composeIntent = Intent(context, ComposeOrReplyTextMessageActivity::class.java)
        composeIntent.putExtra("thread", thread)
        // The contact found for the thread's contact number is passed on as the "contact" extra.
        val contact = ContactsHelper.companion.findContactByPhone(context, activity?.contentResolver, thread.contactNumber)
        composeIntent.putExtra("contact", contact)
        Logger.log(Log.INFO, "ThreadsFragment", "Opening a Conversation")
        (activity as? MainActivity)?.startActivityForResult(composeIntent, 0)
    }

    /**
     * Picks among four outcomes using two checks. With a number configured and the network up,
     * compose opens in composing mode. With a number configured but offline, the no-connection
     * message shows. With no number but online, the missing-number error shows on the toolbar.
     * With no number and offline, the no-connection message shows. For example, outgoingTextNumber
     * 0 with the network up gives the missing-number snackbar.
     */
    private fun openNewMessage() {
        val composeIntent = Intent(activity, ComposeOrReplyTextMessageActivity::class.java)
        if (numberConfigured) {
            if ((activity?.application as RennotecApplication).isNetworkAvailable()) {
                composeIntent.putExtra("composing", true)
                // This launch uses startActivity, while the other compose launches go through
                // startActivityForResult on the host activity.
                startActivity(composeIntent)
                return
            }
            val rootLayout = activity?.findViewById<View>(R.id.threadsLayout)
            Snackbar.make(rootLayout!!, getString(R.string.no_internet_connection_text_message), Snackbar.LENGTH_SHORT).show()
            return
        }
        if ((activity?.application as RennotecApplication).isNetworkAvailable()) {
            val rootLayout = activity?.findViewById<View>(R.id.threadsToolbar)
            val errorSnackbar = Snackbar.make(rootLayout!!, getString(R.string.noOutgoingTextMessageNumberError), Snackbar.LENGTH_SHORT)
            errorSnackbar.show()
            return
        }
        val rootLayout = activity?.findViewById<View>(R.id.threadsLayout)
        Snackbar.make(rootLayout!!, getString(R.string.no_internet_connection_text_message), Snackbar.LENGTH_SHORT).show()
    }

    private fun updateEmptyState(showEmptyState: Boolean) {
    }

    /**
     * For a server thread, the server delete runs first, and only when it succeeds are the local
     * row and the thread's local attachments removed. A failed server call therefore leaves the
     * thread in the local list.
     */
    private fun deleteThread(thread: MessageThread) {
        // Kept for the callbacks below, which may run after the user has left this screen.
        val rennotecApplication = requireActivity().application as RennotecApplication
        if (thread != welcomeThread) {
            val request = rennotecApplication.apiService
            // The last message time is formatted with a US locale and five decimals, so the
            // separator is always a dot whatever the device locale; for example 12.345678 is sent
            // as "12.34568".
            request.deleteMessageThread(repository.userToken, thread.conversationId,
                    String.format(Locale.US, "%.5f", thread.lastMessage.createdAtMicroSeconds))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.log(Log.INFO, "ThreadsFragment", "Deleting thread with id : ${thread.conversationId}")
                        Single.fromCallable {
                            rennotecApplication.database.threadDao().delete(thread)
                        }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    Logger.log(Log.INFO, "ThreadsFragment", "Removed thread from localdDB with ID : ${thread.conversationId}")
                                    ThreadsDataManager.getInstance(rennotecApplication).deleteLocalThreadAttachments(thread.conversationId)
                                    // The badge refresh is skipped while selection mode is on.
                                    if (isInSelectionMode.value == false) {
                                        LocalBroadcastManager.getInstance(rennotecApplication).sendBroadcast(Intent("Update Badge"))
                                    }
                                }, { error ->
                                    Logger.log(Log.INFO, "Error", "Could not delete thread from localDB with ID : ${thread.conversationId}")
                                    Logger.log(Log.INFO, "Error", error.toString())
                                })
                    }, { error ->
                        Logger.log(Log.INFO, "Error", "Error deleting thread")
                        Logger.log(Log.INFO, "Error", error.toString())
                        // If the fragment is no longer attached, the failure is only logged. An
                        // unauthorized response is passed to HttpErrors, and any other failure
                        // shows the delete snackbar.
                        activity?.let { currentActivity ->
                            if (HttpErrors.handleUnauthorized(currentActivity, error)) {
                                Logger.log(Log.INFO, "ThreadsFragment", "Unauthorized response!")
                            } else {
                                showDeleteError()
                            }
                        }
                    })
        } else {
            // The welcome thread exists only in the local database, so no server call is made.
            // After removal the welcome text is stored as read, so it is not inserted again.
            Single.fromCallable {
                rennotecApplication.database.threadDao().delete(welcomeThread)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.log(Log.INFO, "ThreadsFragment", "Removed thread from localdDB with ID : ${thread.conversationId}")
                        rennotecApplication.markTextWelcomeRead()
                    }, DeleteThreadErrorObserver(thread))
        }
    }

    /**
     * Asks before deleting a single thread; only the positive button calls deleteThread.
     */
    private fun showDeleteThreadPrompt(thread: MessageThread) {

        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setMessage(getString(R.string.deleteThreadPrompt))
        alertDialog.setPositiveButton(R.string.delete, DialogInterface.OnClickListener{ _, _ ->
            deleteThread(thread)
        })
        alertDialog.setNegativeButton(android.R.string.cancel, CancelThreadDialogListener)
        alertDialog.show()
    }

    private object CancelThreadDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    private object CancelDeleteDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    private class NewThreadDataReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.log(Log.INFO, "ThreadsFragment", "Received data")
        }

    }

    /**
     * This snackbar is anchored on the recycler view, while the other error snackbars use the
     * threads layout.
     */
    private fun showRefreshError() {
        val rootView = activity?.findViewById<View>(R.id.threadRecyclerView)
        Snackbar.make(rootView!!, getString(R.string.thread_refresh_error), Snackbar.LENGTH_LONG).show()
    }

    private fun showUnknownError() {
        Logger.log(Log.INFO, "ThreadsFragment", "showUnknownError called")
        val rootView = activity?.findViewById<View>(R.id.threadsLayout)
        Snackbar.make(rootView!!, R.string.unknown_error, Snackbar.LENGTH_LONG).show()
    }

    private fun showDeleteError() {
        val rootView = activity?.findViewById<View>(R.id.threadsLayout)
        Snackbar.make(rootView!!, "Ooops, an error occurred while deleting a text message! Please try again later.", Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Hands the filter to the data manager. onResume passes its current value back unchanged, and
     * the "all messages" item passes the string "0".
     */
    private fun setPhoneNumberFilter(number: String?) {
        ThreadsDataManager.getInstance(requireContext()).setFilter(number)
    }

    /**
     * Parses the stored JSON list of numbers and keeps those whose textMessagingStatus is
     * "messaging_active". It returns null when nothing is stored or the string is empty, and an
     * empty list when numbers are stored but none of them is active.
     */
    private fun getMessagingActiveNumbers(): ArrayList<RennotecNumber>? {
        val rennotecNumberJson = repository.userRennotecNumbers

        if (rennotecNumberJson != null && !rennotecNumberJson.isEmpty()) {
            val rennotecApplication = activity?.application as RennotecApplication
            val rennotecNumbers = rennotecApplication.jsonSerializer.fromJson(rennotecNumberJson,
                    RennotecNumbersArray::class.java).rennotecNumbers
            val combinedNumbers = ArrayList<RennotecNumber>()
            for (num in rennotecNumbers) {
                if (num.textMessagingStatus == "messaging_active") {
                    combinedNumbers.add(num)
                }
            }
            return combinedNumbers
        }
        return null
    }

    private val welcomeThread: MessageThread
        get() {
            return welcomeThreadLazy
        }

    /**
     * Does nothing when the last message is already read. Otherwise the server is told the thread
     * was seen up to the last message's time, in the same "%.5f" form used for deletes. On success
     * the in-memory message is flagged read, the database read flag is written on an IO thread,
     * the badge is refreshed outside selection mode, and the adapter redraws right away from the
     * changed object without waiting for the database write.
     */
    private fun markThreadAsReadFor(thread: MessageThread) {
        if (!thread.lastMessage.read) {
            val lastSeen = String.format(Locale.US, "%.5f", thread.lastMessage.createdAtMicroSeconds)
            // Kept for the callbacks below, which may run after the user has left this screen.
            val rennotecApplication = requireActivity().application as RennotecApplication
            val request = rennotecApplication.apiService
            request.markThreadRead(repository.userToken, thread.conversationId, lastSeen)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.log(Log.INFO, "Thread", "Marked thread as read!")
                        thread.lastMessage.read = true
                        Single.fromCallable {
                            rennotecApplication.database.threadDao().setReadState(thread.conversationId, true)
                        }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(MarkReadSuccessObserver, MarkReadErrorObserver)
                        if (isInSelectionMode.value == false) {
                            LocalBroadcastManager.getInstance(rennotecApplication).sendBroadcast(Intent("Update Badge"))
                        }
                        threadAdapter?.notifyDataSetChanged()
                    }, { error ->
                        Logger.log(Log.INFO, "Error", "Could not mark thread as read")
                        Logger.log(Log.INFO, "Error", error.toString())
                        // Only an unauthorized response gets handled; any other failure is just
                        // logged, and the thread stays unread.
                        activity?.let { HttpErrors.handleUnauthorized(it, error) }
                    })
        }
    }

    /**
     * Error callback for the database read-flag write; it only logs.
     */
    private object MarkReadErrorObserver : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Logger.log(Log.ERROR, "ThreadsFragment", t.toString())
        }
    }

    private object MarkReadSuccessObserver : Consumer<Unit?> {
        override fun accept(t: Unit?) {
            Logger.log(Log.INFO, "ThreadsFragment", "Marked Thread as read in localDB!")
        }
    }

    /**
     * Error callback for the local delete of the welcome thread; it logs the thread id and the
     * error.
     */
    private inner class DeleteThreadErrorObserver(private val thread: MessageThread) : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Logger.log(Log.INFO, "Error", "Could not delete thread from localDB with ID : ${thread.conversationId}")
            Logger.log(Log.INFO, "Error", t.toString())
        }

    }

    private object WelcomeMessageAddedObserver : Consumer<Unit> {
        override fun accept(t: Unit?) {
            Logger.log(Log.INFO, "ThreadsFragment", "Added welcome message to localDB")
        }
    }

    private object WelcomeMessageErrorObserver : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Logger.log(Log.INFO, "Error", "Error adding welcome message to localDB")
            Logger.log(Log.INFO, "Error", t.toString())
        }
    }

    /**
     * With nothing selected, this only leaves selection mode. Otherwise the prompt uses the
     * single-thread text for one selection and the counted text for more, so three selected
     * threads give delete_n_threads with 3. On confirm, each selected thread goes through its own
     * deleteThread call.
     */
    @SuppressLint("DefaultLocale")
    private fun confirmDeleteSelected() {
        val selectedItems = threadAdapter?.selectedThreads
        if ((selectedItems?.size ?: 0) > 0) {
            val alertDialog = AlertDialog.Builder(requireActivity())
            alertDialog.setMessage(if (threadAdapter!!.selectedThreads.size == 1) getString(R.string.deleteThreadPrompt) else resources.getString(R.string.delete_n_threads, threadAdapter!!.selectedThreads.size))
            alertDialog.setPositiveButton(R.string.delete, DialogInterface.OnClickListener { _, _ ->
                threadAdapter?.selectedThreads?.forEach { thread ->
                    deleteThread(thread)
                }
                 // This runs right after the deletes are started, not after they finish; each
                 // delete keeps its own thread reference, so emptying the adapter's selection here
                 // does not affect them.
                 clearSelection()
            })
            alertDialog.setNegativeButton(android.R.string.cancel, CancelDeleteDialogListener)
            alertDialog.show()
        } else {
            clearSelection()
        }
    }

    /**
     * Shown through the activity's framework fragment manager, under the tag "Setup".
     */
    private fun showSetupDialog() {
        val dialogFragment = TextNumberDialog()
        dialogFragment.show(activity?.fragmentManager, "Setup")
    }

    /**
     * New receiver instances are created on each start and registered with the local broadcast
     * manager under three actions; onStop unregisters these same instances. numberConfigured is
     * refreshed here as well.
     */
    override fun onStart() {
        super.onStart()
        newThreadDataReceiver = NewThreadDataReceiver()
        dataErrorReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Logger.log(Log.INFO, "ThreadsFragment", "Received error while retrieving data")
                stopRefreshing()
                // The error comes in the Serializable "httpError" extra. If it is missing or not a
                // Throwable, only the spinner is stopped. An unauthorized error goes to
                // HttpErrors, and any other error shows the refresh snackbar only while the
                // network is up, so refresh failures while offline stay silent.
                val error = intent?.extras?.getSerializable("httpError") as? Throwable
                error?.let { e ->
                    activity?.let { currentActivity ->
                        if (!HttpErrors.handleUnauthorized(currentActivity, e)) {
                            if ((requireActivity().application as RennotecApplication).isNetworkAvailable()) {
                                showRefreshError()
                            }
                        }
                    }
                }
            }
        }

        refreshControlReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Logger.log(Log.INFO, "ThreadsFragment", "Received intent to stop refreshing")
                stopRefreshing()
            }
        }

        Logger.log(Log.INFO, "ThreadsFragment", "Registering local broadcast receiver")
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(newThreadDataReceiver!!, IntentFilter("newThreadData"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(dataErrorReceiver!!, IntentFilter("errorWhileRetrievingDataEvent"))
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(refreshControlReceiver!!, IntentFilter("stopRefreshControlEvent"))
        numberConfigured = hasVirtualNumber()
    }

    /**
     * Each resume clears the selection, applies the current filter value again and inserts the
     * welcome thread if needed. After that it handles any conversation id that came from a push
     * notification.
     */
    override fun onResume() {
        super.onResume()
        val numberForSorting = ThreadsDataManager.getInstance(requireContext()).filterLiveData.value
        clearSelection()
        setPhoneNumberFilter(numberForSorting)
        insertWelcomeThread()

        //launch compose view via data from push notifications, if applicable
        if (!conversationId.isNullOrEmpty()) {
            // The thread is looked up in the database on an IO thread and opened if found. Any
            // error in the lookup falls back to building the thread locally from its id.
            disposables.add(
                Single.fromCallable {
                    (activity?.application as RennotecApplication).database.threadDao().findByConversationId(conversationId!!)
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ thread ->
                        launchCompose(thread)
                    }, { error ->
                        Logger.log(Log.INFO, "Error", "Error looking up thread in localDB")
                        Logger.log(Log.INFO, "Error", error.toString())

                        //construct a Thread if it does not exist in localDB
                        startNewThread(conversationId!!)
                    }))
        }
    }

    private fun clearConversationId() {
        conversationId = null
    }

    /**
     * Builds and stores a local thread when a push notification's id has no stored thread. The
     * text before the first '-' becomes from and the text after the last '-' becomes to, so
     * "A-B-C" gives "A" and "C". An id with no '-' gives two empty strings, which shows the
     * unknown error and drops the id.
     */
    private fun startNewThread(id : String) {
        val from = id.substringBefore("-", "")
        val to = id.substringAfterLast("-", "")

        if (from.isBlank() && to.isBlank()) {
            showUnknownError()
            clearConversationId()
        } else {
            // The new thread's last message uses the start-of-conversation text and is already
            // marked read.
            val lastMessage = ThreadMessage(getString(R.string.start_of_conversation), true, 0.0,
                    "", from, to, "incoming", "", "", "", null)
            val thread = MessageThread(id, to, from, "", lastMessage, false)
            disposables.add(Single.fromCallable {
                (activity?.application as RennotecApplication).database.threadDao().insert(thread)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        Logger.log(Log.INFO, "ThreadsFragment", "Created Thread locally from push notification!")
                        // Compose opens only after the insert has succeeded; a failed insert drops
                        // the pending id and leaves the screen on the list.
                        launchCompose(thread)
                    }, { error ->
                        Logger.log(Log.ERROR, "ThreadsFragment", "Failed to create Thread locally from push notification!")
                        Logger.log(Log.ERROR, "ThreadsFragment", error.toString())
                        clearConversationId()
                    }))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_threads, container, false)

        // The observer is bound to the view lifecycle, so updates stop when the view is destroyed
        // and resume with the next view.
        ThreadsDataManager.getInstance(requireContext()).threadsLive.observe(viewLifecycleOwner
        ) {
            updateThreadList()
        }
        //read the conversation id passed in the arguments, if any
        if (arguments != null) {
            Logger.log(Log.INFO, "ThreadsFragment", "Retrieving arguments")
            conversationId = arguments?.getString("conversationId", null)
        }

        toolbar = rootView.findViewById(R.id.threadsToolbar)

        newMessageButton = rootView.findViewById(R.id.threadsNewButton)
        newMessageButton?.setOnClickListener { openNewMessage() }

        recyclerView = rootView.findViewById(R.id.threadRecyclerView)

        val threadOpen = { conversation: MessageThread ->
            openConversation(conversation)
        }

        // Popup shown for the thread and position given by the adapter, anchored on that row's
        // view. "Mark as Read" is offered only for an unread thread that is not the welcome
        // thread. "Select multiple" hides the navigation icon, turns selection mode on and then
        // clicks that row's delete view.
        val threadOptions = { thread: MessageThread, position: Int ->

            Logger.log(Log.INFO, "ThreadsFragment", "Displaying Thread Options")

            //anchor the popup to the row of the selected thread
            val viewHolder = recyclerView?.findViewHolderForAdapterPosition(position)
            val popupMenu = PopupMenu(requireActivity(), viewHolder?.itemView, Gravity.END)

            if (!thread.lastMessage.read && thread != welcomeThread) {
                popupMenu.menu.add(0, markAsReadItemId, 0, "Mark as Read")
            }
            popupMenu.menu.add(0, deleteItemId, 0, "Delete")

            popupMenu.menu.add(0, selectMultipleItemId, 0, resources.getString(R.string.selectMultiple))

            popupMenu.setOnMenuItemClickListener { item ->
                Logger.log(Log.INFO, "ThreadsFragment", "popup menu item clicked for Thread")

                if (item.itemId == markAsReadItemId) {
                    markThreadAsReadFor(thread)
                } else if (item.itemId == deleteItemId) {
                    showDeleteThreadPrompt(thread)
                } else if (item.itemId == selectMultipleItemId) {
                     toolbar?.setNavigationIcon(null)
                    isInSelectionMode.value = true
                    (viewHolder as ThreadRecyclerAdapter.ThreadViewHolder)
                        .getDeleteView().performClick()
                } else {
                    Logger.log(Log.INFO, "ThreadsFragment", "Invalid option selected!")
                }
                // Returning true marks the menu click as handled.
                true

            }
            popupMenu.show()
            true
        }
        // The adapter gets the open and options callbacks, the shared selection LiveData with the
        // view lifecycle owner, and the application's phone number util.
        threadAdapter = ThreadRecyclerAdapter(
            threadOpen, threadOptions,
            isInSelectionMode, viewLifecycleOwner, (activity?.application as RennotecApplication).phoneUtil,
            activity?.contentResolver, activity?.applicationContext)

        val layoutManager = LinearLayoutManager(requireActivity().applicationContext)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = threadAdapter

        recyclerView!!.addItemDecoration(DividerItemDecoration(activity, layoutManager.orientation))

        swipeRefreshLayout = rootView.findViewById(R.id.threadsSwipeRefresh)
        swipeRefreshLayout?.setOnRefreshListener(RefreshListener())

        emptyThreadView = rootView.findViewById(R.id.emptyThread)
        cancelTextView = rootView.findViewById(R.id.txv_threads_cancel)
        cancelTextView?.setOnClickListener { clearSelection() }
        multiDeleteButton = rootView.findViewById(R.id.imv_threads_multi_delete_button)
        multiDeleteButton?.setOnClickListener { confirmDeleteSelected() }

        // The navigation drawer is attached to the toolbar found above.
        NavDrawerSetup.setupDrawer(requireActivity(), toolbar!!, resources)

        //filter the threads by outgoing number
        val filterDropdownTextView = rootView.findViewById<TextView>(R.id.toolbarThreadsTextView)
        // The menu is rebuilt on every tap from the stored numbers. Item id 0 is "all messages",
        // and every other item uses its number's id as an int. The menu only shows when at least
        // one messaging-active number exists.
        filterDropdownTextView.setOnClickListener { view ->
            val popupMenu = PopupMenu(requireActivity(), filterDropdownTextView)
            popupMenu.menu.add(0, 0, 0, getString(R.string.all_messages))
            val messagingActiveNumbers = getMessagingActiveNumbers()

            if (messagingActiveNumbers != null && !messagingActiveNumbers.isEmpty()) {
                for (num in messagingActiveNumbers) {
                    try {
                        // Each title is parsed with region "US" and shown in INTERNATIONAL form;
                        // when parsing throws NumberParseException, the raw number string is used
                        // as the title.
                        val phoneUtil = (activity?.application as? RennotecApplication)?.phoneUtil
                        // The number is parsed with region "US" and shown in INTERNATIONAL form.
                        // If parsing throws NumberParseException, the raw number string is used as the title
                        // instead.
                        val thisNum = phoneUtil?.parse(num.number, "US")

                        popupMenu.menu.add(0, num.id.toInt(),
                                0, (activity?.application as?
                                RennotecApplication)?.phoneUtil?.format(thisNum, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                    } catch (e: NumberParseException) {
                        Logger.log(Log.INFO, "ThreadsFragment", "Failed to parse Virtual Phone Number : " + num.number)
                        popupMenu.menu.add(0, num.id.toInt(), 0, num.number)
                    }

                }

                popupMenu.setOnMenuItemClickListener { item ->
                    clearSelection()
                    filterDropdownTextView.text = item.title
                    if (item.itemId == 0) {
                        //reset filter to show all threads
                        Logger.log(Log.INFO, "ThreadsFragment", "Filter set to show All Threads")
                        setPhoneNumberFilter(item.itemId.toString())
                    } else {
                        // Finds the number again by matching the clicked menu id against each
                        // number's id converted to an int.
                        val virtualNumber = messagingActiveNumbers.first { it.id.toInt() == item.itemId }
                        Logger.log(Log.INFO, "ThreadsFragment", "Filter set to show Threads with outgoing number " + virtualNumber.number)

                        setPhoneNumberFilter(virtualNumber.number)
                    }

                    //always return true to automatically close the menu
                    true
                }
                popupMenu.show()
            }
        }

        // True shows the cancel and multi-delete controls and hides the new message button; false
        // reverses all three.
        isInSelectionMode.observe(viewLifecycleOwner) { value ->
            if (value) {
                cancelTextView?.visibility = View.VISIBLE
                multiDeleteButton?.visibility = View.VISIBLE
                newMessageButton?.visibility = View.GONE
            } else {
                cancelTextView?.visibility = View.GONE
                multiDeleteButton?.visibility = View.GONE
                newMessageButton?.visibility = View.VISIBLE
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pending Rx work is also cleared here, in case it was added after the last onStop.
        disposables.clear()
    }

    private fun stopRefreshing() {
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Runs on each change of the live thread list. The empty view shows only when the list is
     * known to be empty, so a null list keeps it hidden. The badge is refreshed outside selection
     * mode, the spinner is stopped, and the whole adapter is redrawn.
     */
    private fun updateThreadList() {
        Logger.log(Log.INFO, "ThreadsFragment", "Thread data updated")
        if (ThreadsDataManager.getInstance(requireContext())
                .threadsLive.value?.isEmpty() == true) {
            setEmptyViewVisibility(View.VISIBLE)
        } else {
            setEmptyViewVisibility(View.GONE)
        }
        if (isInSelectionMode.value == false) {
            val rennotecApplication = activity?.application as RennotecApplication
            LocalBroadcastManager.getInstance(rennotecApplication).sendBroadcast(Intent("Update Badge"))
        }
        swipeRefreshLayout?.isRefreshing = false
        threadAdapter!!.notifyDataSetChanged()
    }

    /**
     * Runs only once the fragment is attached. The first time it becomes visible without an
     * outgoing number, the setup dialog is shown and a stored flag keeps it from showing again.
     * Each time it becomes visible, the selection is cleared, numberConfigured is refreshed and
     * the badge is updated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null) {
            if (isVisibleToUser) {
                if (!repository.isTextNumberDialogDisplayed()) {
                    if (repository.outgoingTextNumber == 0L) {
                        showSetupDialog()
                        Logger.log(Log.INFO, "Chatwave", "Setting text message number dialog displayed as true")
                        repository.setTextNumberDialogDisplayed(true)
                    }
                }
                clearSelection()
                numberConfigured = hasVirtualNumber()
                updateEmptyState(hasMessagingActiveNumbers())

                //update the notification badge
                val rennotecApplication = activity?.application as RennotecApplication
                LocalBroadcastManager.getInstance(rennotecApplication).sendBroadcast(Intent("Update Badge"))

            }
        }
    }

    /**
     * Leaves selection mode, empties the adapter's selected set and sends a "notificationChange"
     * broadcast with an empty payload. It uses requireActivity, so the fragment must be attached
     * when this is called.
     */
    private fun clearSelection() {
        isInSelectionMode.value = false
        threadAdapter?.selectedThreads?.clear()
        //clear selected entities
        BroadcastUtils.sendLocalBroadcast("notificationChange", "", requireActivity())
    }

    private fun hasMessagingActiveNumbers(): Boolean {
        val numbers = getMessagingActiveNumbers()
        return if (numbers != null) {
            numbers.size > 0
        } else {
            false
        }
    }

    /**
     * An outgoing number of 0 means none is configured.
     */
    private fun hasVirtualNumber(): Boolean {
        return repository.outgoingTextNumber != 0L
    }

    override fun onStop() {
        super.onStop()

        // Stops the pending Rx work, then clears the selection so the list is not left in
        // selection mode, then unregisters each receiver that onStart created.
        disposables.clear()
        clearSelection()
        if (newThreadDataReceiver != null) {
            Logger.log(Log.INFO, "ThreadsFragment", "Unregistering local broadcast receiver newThreadDataReceiver")
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(newThreadDataReceiver!!)
        }
        if (dataErrorReceiver != null) {
            Logger.log(Log.INFO, "ThreadsFragment", "Unregistering local broadcast receiver dataErrorReceiver")
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(dataErrorReceiver!!)
        }
        if (refreshControlReceiver != null) {
            Logger.log(Log.INFO, "ThreadsFragment", "Unregistering local broadcast receiver refreshControlReceiver")
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(refreshControlReceiver!!)
        }
    }

    /**
     * The welcome thread is inserted only when the local list is non-null, does not already
     * contain it, and the welcome text has not been marked read. Deleting the welcome thread marks
     * it read, so it is not inserted again. A null list means nothing is inserted.
     */
    private  fun insertWelcomeThread() {
        //Insert the welcome MessageThread (if needed)
        val localThreads = ThreadsDataManager.getInstance(requireContext()).getAllThreads()
        var displayWelcome = false
        if (localThreads != null && !localThreads.contains(welcomeThread)) {
            displayWelcome = true
        }
        if (displayWelcome && !repository.isTextWelcomeMessageRead()) {

            disposables.add(Single.fromCallable {
                (activity?.application as RennotecApplication).database.threadDao().insert(welcomeThread)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(WelcomeMessageAddedObserver, WelcomeMessageErrorObserver))

        }
    }
}
