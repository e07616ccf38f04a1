/*
 * Shows the user's call history from the local database, refreshes it from the server and lets the
 * user filter it by one of their own numbers through a popup on the toolbar label. Reads run on a
 * background scheduler and the shared calls list, which the adapter also holds, is only refilled
 * on the main thread before the adapter is notified. A server refresh inserts each returned call
 * into the database, reloads the list with the current filter and broadcasts "Update Badge", as
 * saving the last-viewed time also does. The repository must be set in onCreate before
 * onCreateView uses it, and disposables plus refreshSubscription keep the running subscriptions so
 * the lifecycle methods can cancel them.
 */
package com.rennotec.call.history

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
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
import com.rennotec.api.model.Call
import com.rennotec.api.model.RennotecNumbersArray
import com.rennotec.call.analytics.CallAnalyticsActivity
import com.rennotec.permission.PermissionHelper
import com.rennotec.logging.Logger
import com.rennotec.util.HttpErrors
import com.rennotec.util.NavDrawerSetup
import com.rennotec.util.PreferencesStore
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

class CallHistoryActivityFragment : Fragment() {

    /**
     * The same list instance is passed to CallHistoryAdapter, so it is changed in place (clear
     * then addAll) and never replaced, or the adapter would keep showing the old list.
     */
    private val calls: MutableList<Call> = ArrayList()
    /**
     * Kept apart from disposables so onPause can cancel a pending server refresh without
     * cancelling local loads; each refreshFromServer call overwrites it.
     */
    private var refreshSubscription: Disposable? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: CallHistoryAdapter? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var emptyView: TextView? = null
    /**
     * Disposed in onDestroy; RxJava disposes anything added to a disposed CompositeDisposable
     * right away, so later loads do nothing.
     */
    private val disposables = CompositeDisposable()
    /**
     * Null, "" or "0" all mean no filter in loadCalls; any other value is a number string from the
     * stored number list.
     */
    private var phoneNumberFilter: String? = null
    private var toolbarTextView: TextView? = null

    /**
     * A swipe-down gesture triggers a server refresh; the spinner is stopped later by loadCalls or
     * by the refresh error path.
     */
    inner class RefreshListener : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            Logger.log(Log.INFO, "Refresh", "Call history")
            refreshFromServer()
        }
    }

    /**
     * The query runs on the computation scheduler and the result is applied on the main thread.
     * Filter "0" (the "All Calls" menu item) or an empty or null value loads every call, and any
     * other value loads only calls whose dialed number matches it.
     */
    private fun loadCalls(virtualPhoneNumber: String?) {
        val loadCallsSingle =
                Single.fromCallable {
                    if (virtualPhoneNumber.isNullOrEmpty() || virtualPhoneNumber == "0") {
                        (activity?.application as RennotecApplication).database.callDao().getAll()
                    } else {
                        (activity?.application as RennotecApplication).database.callDao().getCallsByNumberDialed(virtualPhoneNumber!!)
                    }
                }

        disposables.add(loadCallsSingle
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    calls.clear()
                    calls.addAll(result)
                    adapter!!.notifyDataSetChanged()
                    setEmptyViewVisibility(if (calls.size == 0) View.VISIBLE else View.GONE)
                    dismissRefreshIndicator()
                    updateFilterLabel(virtualPhoneNumber)
                }, {
                    Logger.log(Log.INFO, "Error", "Error filtering Calls from localDB")
                    Logger.log(Log.INFO, "Error", it.toString())
                    dismissRefreshIndicator()
                }))
    }

    /**
     * The label only becomes clickable when more than one number is stored; with none or exactly
     * one, filtering is not offered.
     */
    private fun setupPhoneNumberToolbar() {
        val numbersJSONString = repository.getUserRennotecNumbers()
        if (!numbersJSONString.isNullOrEmpty()) {
            val numbers = (activity?.application as RennotecApplication).jsonSerializer.fromJson(numbersJSONString, RennotecNumbersArray::class.java)
            val fulfilledNumbers = numbers.rennotecNumbers
            if (fulfilledNumbers.size > 1) {
                toolbarTextView?.setOnClickListener{
                    showPhoneNumberMenu()
                }
            }
        }
    }

    /**
     * Does nothing once READ_CONTACTS is granted. When Android says a rationale should be shown, a
     * dialog explains it first and its OK button asks for the permission; otherwise the permission
     * is asked for at once.
     */
    private fun checkContactsPermission() {
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.READ_CONTACTS)) {
                disposables.add(
                    Single.fromCallable {
                        val alertDialogBuilder = AlertDialog.Builder(activity!!)
                        alertDialogBuilder.setMessage(R.string.requestReadContactsPermission)
                        alertDialogBuilder.setTitle(R.string.requestReadContactsPermissionTitle)
                        alertDialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
                            PermissionHelper.companion.requestReadContactsPermission(activity)
                        }
                        alertDialogBuilder.create().show()
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PermissionSuccessHandler, PermissionErrorHandler)
                )
            } else {
                PermissionHelper.companion.requestReadContactsPermission(activity)
            }
        }
    }

    /**
     * Only logs that the rationale dialog was shown; the user's answer is handled by
     * PermissionHelper, not here.
     */
    @Suppress("PrivatePropertyName")
    private object PermissionSuccessHandler: Consumer<Unit> {
        @Throws(Exception::class)
        override fun accept(t: Unit) {
            Logger.log(Log.INFO, "Dialog", "Success")
        }
    }

    @Suppress("PrivatePropertyName")
    private object PermissionErrorHandler: Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            Logger.log(Log.INFO, "Error", "Error while requesting permission to read contacts")
            Logger.log(Log.INFO, "Error", t.toString())
        }
    }

    /**
     * The call is passed whole as the "Call" extra, and the result comes back in onActivityResult,
     * where a "Settings" extra switches to the settings screen.
     */
    private fun createAnalyticsDisplayer(): (Call) -> Unit = { call: Call ->
        Logger.log(Log.INFO, "CallHistory", "Displaying call analytics activity for call with ID : " + call.id)
        val intent = Intent(activity!!, CallAnalyticsActivity::class.java)
        intent.putExtra("Call", call)
        startActivityForResult(intent, 0)
    }

    /**
     * Without a network connection no call is started and a short Snackbar on the call history
     * layout says so.
     */
    private fun createCallMaker(): (Call) -> Unit = { call: Call ->
        if ((activity?.application as RennotecApplication).isNetworkAvailable()) {
            Logger.log(Log.INFO, "CallHistory", "Broadcasting message")
            // The keyboard screen is expected to receive "numberToCall" with the "phoneNumber"
            // extra. Switching to that tab first creates it, so the broadcast is not lost.
            (activity as MainActivity).selectNavItem(R.id.nav_keyboard, null)
            val intent = Intent("numberToCall")
            intent.putExtra("phoneNumber", call.displayNumber)
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
        } else {
            Snackbar.make(
                activity!!.findViewById(R.id.callHistoryLayout),
                getString(R.string.no_internet_to_make_call), Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Used only by onStart; on failure the list is left as it was and no server refresh is
     * started.
     */
    @Suppress("PrivatePropertyName")
    private object LoadErrorHandler: Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            Logger.log(Log.INFO, "Error", "Error loading Call History from localDB")
            Logger.log(Log.INFO, "Error", t.toString())
        }
    }

    /**
     * Menu item ids carry the filter: "All Calls" gets id 0 and each stored number gets its own id
     * as an Int. For example, numbers with ids 5 and 9 give entries 0, 5 and 9, and tapping 9 sets
     * the filter to that number's string.
     */
    private fun showPhoneNumberMenu() {
        val popup = PopupMenu(activity!!, toolbarTextView!!)
        popup.menuInflater.inflate(R.menu.menu_mailbox, popup.menu)
        popup.menu.add(Menu.NONE, 0, Menu.NONE, "All Calls")
        // The number list is read and parsed again here instead of being reused from
        // setupPhoneNumberToolbar, so the menu reflects what is stored when it opens.
        val numbersJSONString = repository.getUserRennotecNumbers()
        if (!numbersJSONString.isNullOrEmpty()) {
            val numbers = (activity?.application as RennotecApplication).jsonSerializer.fromJson(numbersJSONString, RennotecNumbersArray::class.java)
            val fulfilledNumbers = numbers.rennotecNumbers
            for (number in fulfilledNumbers) {
                try {
                    // If either call throws NumberParseException, the catch below shows the raw
                    // number string instead.
                    val parsedPhoneNumber = (activity?.application as? RennotecApplication)?.phoneUtil?.parse(number.number, "US")
                    val formattedPhoneNumber = (activity?.application as? RennotecApplication)?.phoneUtil?.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    popup.menu.add(Menu.NONE, number.id.toInt(), Menu.NONE, formattedPhoneNumber)
                } catch (e: NumberParseException) {
                    Logger.log(Log.INFO, "CallHistory", "Failed to parse Virtual Phone Number : " + number.number)
                    popup.menu.add(Menu.NONE, number.id.toInt(), Menu.NONE, number.number)
                }
            }
            popup.setOnMenuItemClickListener { item ->
                phoneNumberFilter = if (item.itemId == 0) {
                    Logger.log(Log.INFO, "CallHistory", "Filter set to show All Calls")
                    item.itemId.toString()
                } else {
                    val matchedNumber = fulfilledNumbers.first { it.id.toInt() == item.itemId }
                    Logger.log(Log.INFO, "CallHistory", "Filter set to show calls to " + matchedNumber.number)
                    matchedNumber.number
                }
                loadCalls(phoneNumberFilter)
                true
            }
            popup.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which reads the stored numbers through this lateinit
        // property and would otherwise fail with UninitializedPropertyAccessException.
        repository = PreferencesStore(requireActivity().getSharedPreferences("RennotecUser", Context.MODE_PRIVATE))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_call_history, container, false)

        recyclerView = view.findViewById(R.id.callHistoryRecyclerView)

        val callMaker = createCallMaker()
        val analyticsDisplayer = createAnalyticsDisplayer()
        val phoneNumberUtil = (activity?.application as RennotecApplication).phoneUtil
        val contentResolver = activity?.contentResolver
        val applicationContext = activity?.applicationContext

        // Receives the shared calls list plus two click callbacks: one starts a call from the
        // keyboard screen and one opens the analytics screen.
        adapter = CallHistoryAdapter(calls, callMaker, analyticsDisplayer, phoneNumberUtil, contentResolver, applicationContext)

        val layoutManager = LinearLayoutManager(activity?.applicationContext)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = adapter

        val mDividerItemDecoration = DividerItemDecoration(activity, layoutManager.orientation)
        recyclerView!!.addItemDecoration(mDividerItemDecoration)

        swipeRefreshLayout = view.findViewById(R.id.callHistorySwipeRefresh)
        swipeRefreshLayout?.setOnRefreshListener(RefreshListener())

        emptyView = view.findViewById(R.id.emptyCallHistory)

        val toolbar = view.findViewById<Toolbar>(R.id.callHistoryToolbar)
        toolbarTextView = view.findViewById(R.id.toolbarCallHistoryTextView)
        setupPhoneNumberToolbar()

        NavDrawerSetup.setupDrawer(activity!!, toolbar, resources)

        // Checked every time the view is created, so a denied permission can be asked for again on
        // each visit.
        checkContactsPermission()
        return view
    }

    /**
     * The first load ignores the current filter and shows every stored call; refreshFromServer
     * then reloads with phoneNumberFilter once the server answers.
     */
    override fun onStart() {
        super.onStart()
        Logger.log(Log.INFO, "CallHistory", "onStart")
        val loadCallsSingle = Single.fromCallable {
            (activity?.application as RennotecApplication).database.callDao().getAll()
        }
        disposables.add(loadCallsSingle
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ storedCalls ->
                    // Refilled in place on the main thread, so a restart does not repeat rows.
                    calls.clear()
                    calls.addAll(storedCalls)
                    Logger.log(Log.INFO, "CallHistory", "Loaded Call History from localDB")
                    adapter!!.notifyDataSetChanged()
                    setEmptyViewVisibility(if (calls.size == 0) View.VISIBLE else View.GONE)
                    refreshFromServer()
                }, LoadErrorHandler))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result that has a "Settings" extra does something; other results, including empty
        // ones, are ignored.
        if (data != null && data.extras != null) {
            val extras = data.extras
            if (extras!!.containsKey("Settings")) {
                Logger.log(Log.INFO, "CallHistory", "Navigating to settings to setup outgoing phone number")
                (activity as MainActivity).selectNavItem(R.id.nav_settings, null)
            }
        }
    }

    /**
     * Disposing in onDestroy rather than onStop lets loads started in onStart keep running while
     * the fragment is only stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Hints are ignored while the fragment is not attached; otherwise becoming visible starts a
     * server refresh and becoming hidden saves the last-viewed time.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.log(Log.INFO, "CallHistory", "setUserVisibleHint")
        if (activity != null) {
            if (isVisibleToUser) {
                Logger.log(Log.INFO, "CallHistory", "setUserVisibleHint triggered a refresh for Call History")
                refreshFromServer()
            } else {
                Logger.log(Log.INFO, "CallHistory", "Updating last call history view date from setUserVisibleHint")
                saveLastViewedTime()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.log(Log.INFO, "CallHistory", "onPause")
        // Cancels a pending server refresh so its callbacks do not run after the fragment is
        // paused.
        refreshSubscription?.dispose()
        // Guarded because saveLastViewedTime needs the activity's application for the badge
        // broadcast.
        if (isAdded) {
            saveLastViewedTime()
        }
    }

    /**
     * Stores the current time in UTC with an explicit offset, so the stored value always ends in
     * "+0000", then broadcasts "Update Badge" so listeners can recount against the new time.
     */
    private fun saveLastViewedTime() {
        val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
        val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.US)
        dateFormat.timeZone = SimpleTimeZone(0, "GMT")
        val date = dateFormat.format(Date())
        Logger.log(Log.INFO, "CallHistory", "Updating stored time for last call history view: " + date)
        repository.setLastCallHistoryVisit(date)

        val intent = Intent("Update Badge")
        LocalBroadcastManager.getInstance(activity?.application as RennotecApplication).sendBroadcast(intent)
    }

    /**
     * Skipped when the fragment has no activity. Both subscribe and observe use the io scheduler,
     * so the database inserts run off the main thread, and loadCalls itself switches to the main
     * thread before touching the list or views.
     */
    private fun refreshFromServer() {
        val app = activity?.application
        if (app != null) {
            refreshSubscription = (activity?.application as RennotecApplication).apiService.getCallHistory(repository.getUserToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({ callsArray ->
                        for (call in callsArray.getCalls()) {
                            Logger.log(Log.INFO, "CallHistory", "Upserting Call to localDB with ID : " + call.id)
                            (activity?.application as RennotecApplication).database.callDao().insert(call)
                        }
                        // Reloading with the current filter keeps the user's chosen number after a
                        // refresh, and its success path also stops the refresh spinner.
                        loadCalls(phoneNumberFilter)
                        val intent = Intent("Update Badge")
                        LocalBroadcastManager.getInstance(activity?.application as RennotecApplication).sendBroadcast(intent)
                    }, { error ->
                        Logger.log(Log.INFO, "Error", "Error while refreshing call history")
                        Logger.log(Log.INFO, "Failed", error.toString())
                        // This runs on an io thread; dismissRefreshIndicator switches to the main
                        // thread itself before changing the view.
                        dismissRefreshIndicator()
                        val activity = activity
                        if (activity != null) {
                            // The throwable is handed to HttpErrors.handleUnauthorized, which
                            // decides what to do with it; no other error is shown to the user
                            // here.
                            HttpErrors.handleUnauthorized(activity, error)
                        }
                    })
        }
    }

    private fun updateFilterLabel(virtualPhoneNumber: String?) {
        // Evaluated for a missing number, the result is not used
        virtualPhoneNumber ?: resources.getString(R.string.allCalls)
        // Only "0" and the empty string get the "All Calls" label straight away; any other value
        // is formatted as an international number, for example "2125551234" shows as "+1
        // 212-555-1234".
        if (virtualPhoneNumber == "0" || virtualPhoneNumber == "") {
            toolbarTextView?.text = getString(R.string.allCalls)
        } else {
            try {
                // If either call throws NumberParseException, the raw filter string is shown. A
                // null filter falls back to the "All Calls" label.
                val parsedPhoneNumber = (activity?.application as? RennotecApplication)?.phoneUtil?.parse(virtualPhoneNumber, "US")
                val formattedPhoneNumber = (activity?.application as? RennotecApplication)?.phoneUtil?.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                toolbarTextView?.text = formattedPhoneNumber
            } catch (e: NumberParseException) {
                Logger.log(Log.INFO, "CallHistory", "Failed to parse Virtual Phone Number : " + virtualPhoneNumber)
                if (virtualPhoneNumber != null) {
                    toolbarTextView?.text = virtualPhoneNumber
                } else {
                    toolbarTextView?.text = getString(R.string.allCalls)
                }
            }
        }
    }

    /**
     * Callers run on the main thread or, in refreshFromServer's error path, on an io thread, so
     * the change to the spinner is always moved to the main thread.
     */
    private fun dismissRefreshIndicator() {
        val stopRefreshSingle = Single.fromCallable {
            swipeRefreshLayout?.isRefreshing = false
        }

        disposables.add(stopRefreshSingle
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StopRefreshSuccessHandler, StopRefreshErrorHandler))
    }

    @Suppress("PrivatePropertyName")
    private object StopRefreshSuccessHandler: Consumer<Unit> {
        @Throws(Exception::class)
        override fun accept(t: Unit) {
            Logger.log(Log.DEBUG, "CallHistory", "Stopping refresh!")
        }
    }

    @Suppress("PrivatePropertyName")
    private object StopRefreshErrorHandler: Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(t: Throwable) {
            Logger.log(Log.ERROR, "CallHistory", "Error while stopping refresh. Error: " + t)
        }
    }

    /**
     * Called with VISIBLE only when the list is empty after a load, so the empty message never
     * covers existing rows.
     */
    private fun setEmptyViewVisibility(visibility: Int) {
        emptyView?.visibility = visibility
    }

    /**
     * Backed by the "RennotecUser" private shared preferences, and holds the token, the stored
     * numbers and the last-viewed time used above.
     */
    private lateinit var repository: PreferencesStore
}
