/*
 * Shows the calls stored in the app's local database that relate to one Call, Voicemail or Thread
 * passed in the fragment arguments. onCreate reads the arguments, and onCreateView builds the list
 * with an empty placeholder adapter. It then starts two independent background queries: one loads
 * the matching calls and swaps in a filled adapter, while the other counts them and, through the
 * host activity's listener, sets the title or hides the list. Both queries run on the computation
 * scheduler and deliver results on the main thread, and the host must implement the listener or
 * attaching fails.
 */
package com.rennotec.related.calls

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.log.RennotecLog
import com.rennotec.rest.api.data.model.Call
import com.rennotec.rest.api.data.model.Thread
import com.rennotec.rest.api.data.model.Voicemail
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.ArrayList

class RelatedCallsFragment : Fragment() {

    /**
     * A value of 1 or less gives a single-column list, and any higher value gives a grid with that
     * many columns.
     */
    private var columnCount = 1
    /**
     * This is only assigned when the arguments carry RELATE_TO, so the fragment must be built
     * through newInstance. Otherwise both queries fail when they read it uninitialised.
     */
    private lateinit var relateTo: Serializable
    private var listener: ShouldUpdateTitleViewListener? = null

    /**
     * This is kept so the asynchronous results can swap the adapter or hide the list. It stays
     * null if the inflated root is not a RecyclerView, and then those results change nothing on
     * screen.
     */
    private var recyclerView: RecyclerView? = null

    interface ShouldUpdateTitleViewListener {
        fun shouldUpdateTitleView(title: String, visibility: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing entry reads as 0, which still selects the linear layout.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            it.getSerializable(RELATE_TO)?.let { relateTo -> this.relateTo = relateTo}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_relatedcalls_list, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                recyclerView = this
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // This empty adapter is a placeholder until loadRelatedCalls finishes and replaces
                // it.
                adapter =
                    RelatedCallsRecyclerViewAdapter(
                        activity?.applicationContext,
                        ArrayList()
                    )
            }
        }
        // The two queries run concurrently, so the list may fill before or after the title is
        // decided.
        loadRelatedCalls()
        updateTitle()
        return view
    }

    private fun loadRelatedCalls() {
        Single.fromCallable {
            // For a Call, the other party is the caller when it was inbound and the called number
            // when it was outbound; either is paired with numberDialed. A Voicemail matches on the
            // caller alone, and any other type yields an empty list.
            when (val value = relateTo) {
                is Call -> {
                    if (value.wasInbound()) {
                        (activity?.application as RennotecApplication).localDB.callDao()
                            .getCallsRelatedTo(value.callerNumber!!, value.numberDialed!!)
                    } else { // Outbound
                        (activity?.application as RennotecApplication).localDB.callDao()
                            .getCallsRelatedTo(value.calledNumber!!, value.numberDialed!!)
                    }
                }
                is Voicemail -> {
                    (activity?.application as RennotecApplication).localDB.callDao()
                        .getCallsRelatedTo(value.callerNumber)
                }
                is Thread -> {
                    (activity?.application as RennotecApplication).localDB.callDao()
                        .getCallsRelatedTo(
                            value.contactNumber,
                            value.rennotecNumber
                        )
                }
                else -> {
                    ArrayList<Call>()
                }
            }

        }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                RennotecLog.log(Log.DEBUG, TAG, "Found " + it.size)
                val relatedCallsAdapter =
                    RelatedCallsRecyclerViewAdapter(
                        activity?.applicationContext,
                        it
                    )
                relatedCallsAdapter.notifyDataSetChanged()
                // This replaces the placeholder adapter. It does nothing if the root view was not
                // a RecyclerView.
                recyclerView?.swapAdapter(relatedCallsAdapter, false)
            },
                {
                    // Exceptions thrown inside the callable, such as a null number hit by !! or a
                    // null activity, end up here and are only logged.
                    RennotecLog.log(Log.ERROR, TAG, "Error while looking for related Calls")
                    RennotecLog.log(Log.ERROR, TAG, it.toString())
                })

    }

    private fun updateTitle() {
        Single.fromCallable {
            // The branches mirror loadRelatedCalls so that the count is taken over the same calls
            // the list shows.
            when (val value = relateTo) {
                is Call -> {
                    if (value.wasInbound()) { //inbounds
                        (activity?.application as RennotecApplication).localDB.callDao()
                            .getCountOfRelatedCalls(value.callerNumber!!, value.numberDialed!!)
                    } else {
                        (activity?.application as RennotecApplication).localDB.callDao()
                            .getCountOfRelatedCalls(value.calledNumber!!, value.numberDialed!!)
                    }
                }
                is Voicemail -> {
                    (activity?.application as RennotecApplication).localDB.callDao()
                        .getCountOfRelatedCalls(value.callerNumber)
                }
                is Thread -> {
                    (activity?.application as RennotecApplication).localDB.callDao()
                        .getCountOfRelatedCalls(
                            value.contactNumber,
                            value.rennotecNumber
                        )
                }
                else -> {
                    0
                }
            }
        }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // For example, a count of 6 shows the last-five title, a count of 5 or 1 shows the
                // recent-calls title, and 0 hides both the title and the list.
                when {
                    it > 5 -> listener?.shouldUpdateTitleView(
                        getString(R.string.last_five_calls),
                        View.VISIBLE
                    )
                    it != 0 -> listener?.shouldUpdateTitleView(
                        getString(R.string.recent_calls),
                        View.VISIBLE
                    )
                    else -> {
                        // A title is never set here, and the list itself is hidden as well, so an
                        // empty result leaves no visible section.
                        listener?.shouldUpdateTitleView("", View.GONE)
                        recyclerView?.visibility = View.GONE
                    }
                }
            },
                {
                    RennotecLog.log(
                        Log.ERROR,
                        TAG,
                        "Error while getting Related Calls count"
                    )
                    RennotecLog.log(Log.ERROR, TAG, it.toString())
                })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; any other context makes attaching throw.
        if (context is ShouldUpdateTitleViewListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ShouldUpdateTitleViewListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After this is cleared, a query finishing after detach sends no title update, because
        // every call goes through listener?.
        listener = null
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"
        const val RELATE_TO = "relateTo"
        const val TAG = "RelatedCalls"

        /**
         * The target must be Serializable to travel in the arguments Bundle. Its toString is what
         * gets logged.
         */
        @JvmStatic
        fun newInstance(relateTo: Serializable, columnCount: Int) =
            RelatedCallsFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                    putSerializable(RELATE_TO, relateTo)
                    RennotecLog.log(Log.DEBUG, TAG, "Looking for Calls related to $relateTo")
                }
            }
    }
}
