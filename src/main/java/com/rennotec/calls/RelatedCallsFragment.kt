/*
 * Shows up to five recent calls related to one Call, Voicemail or MessageThread, and tells the
 * hosting activity what title to show above them. onAttach requires the activity to be a
 * ShouldUpdateTitleViewListener. onCreate reads the column count and relateTo from the arguments.
 * onCreateView sets a linear or grid layout with an empty adapter, then starts two database
 * queries. Both queries run on the io scheduler and deliver on the main thread: one swaps in an
 * adapter with the found calls, the other picks the title from the total count. Both subscriptions
 * share a CompositeDisposable that onDestroyView clears, so results never reach a destroyed view.
 */
package com.rennotec.calls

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
import com.rennotec.logging.Logger
import com.rennotec.api.model.Call
import com.rennotec.api.model.MessageThread
import com.rennotec.api.model.Voicemail
import com.rennotec.related.calls.RelatedCallsRecyclerViewAdapter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [RelatedCallsFragment.ShouldUpdateTitleViewListener] interface.
 */
class RelatedCallsFragment : Fragment() {

    // Used to notify parent view to update title
    interface ShouldUpdateTitleViewListener {
        /**
         * The visibility is a View constant; this fragment passes View.VISIBLE with a title and
         * View.GONE with an empty string.
         */
        fun updateTitle(title: String, visibility: Int)
    }

    /**
     * Set in onAttach and nulled in onDetach; every call goes through ?., so a count that arrives
     * after detach updates no title.
     */
    private var listener: ShouldUpdateTitleViewListener? = null
    /**
     * 1 or less gives a single-column linear list; 2 or more gives a grid with that many columns.
     */
    private var columnCount = 1
    /**
     * Stays null if the inflated root is not a RecyclerView; the loads still run, but their list
     * updates then do nothing.
     */
    private var recyclerView: RecyclerView? = null
    /** The loads of the current view, disposed with it. */
    private val disposables = CompositeDisposable()
    /**
     * Assigned only in onCreate from the "relateTo" argument, so it must be present before
     * onCreateView starts the loads that read it.
     */
    private lateinit var relateTo: Serializable

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than letting the fragment run with no way to update the
        // title.
        if (context is ShouldUpdateTitleViewListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ShouldUpdateTitleViewListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt yields 0 when the key is absent, which selects the linear layout.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            // run only executes when the argument exists; otherwise relateTo stays uninitialized.
            it.getSerializable("relateTo")?.run {
                relateTo = this
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_relatedcalls_list, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            recyclerView = view
            with(view) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // The empty list keeps the view blank until loadRelatedCalls swaps in the real
                // adapter.
                adapter = RelatedCallsRecyclerViewAdapter(activity?.applicationContext, ArrayList())
            }
        }

        // The two loads are independent and may complete in either order.
        loadRelatedCalls()
        loadRelatedCallsCount()
        return view
    }

    /**
     * On a failed list load, only the log is written; the empty adapter from onCreateView stays in
     * place.
     */
    private object LoadErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger.log(Log.ERROR, "RelatedCalls", "Error while looking for related Calls")
            Logger.log(Log.ERROR, "RelatedCalls", e.toString())
        }
    }

    private fun loadRelatedCalls() {
        // Get related calls
        Single
                .fromCallable {
                    // The query is chosen by runtime type, and each is capped at 5 rows. A Call
                    // matches displayNumber and numberDialed; the !! makes a null field throw
                    // inside the callable, which reaches LoadErrorLogger. A Voicemail matches
                    // callerNumber only, and a MessageThread matches contactNumber and
                    // rennotecNumber. Any other type yields an empty list.
                    when (relateTo) {
                        is Call -> (relateTo as Call).run {
                            (activity?.application as RennotecApplication).database
                                .callDao()
                                .getRecentCallsForNumberDialed(displayNumber!!, numberDialed!!, 5)
                        }
                        is Voicemail -> (relateTo as Voicemail).run {
                            (activity?.application as RennotecApplication).database
                                .callDao()
                                .getRecentCallsWith(callerNumber, 5)
                        }
                        is MessageThread -> (relateTo as MessageThread).run {
                            (activity?.application as RennotecApplication).database
                                .callDao()
                                .getRecentCallsForNumberDialed(contactNumber, rennotecNumber, 5)
                        }
                        else -> ArrayList()
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        Logger.log(Log.DEBUG, "RelatedCalls", "Found ${it.size}")
                        // A fresh adapter is built for each result rather than refilling the
                        // existing one.
                        val newAdapter: RecyclerView.Adapter<RelatedCallsRecyclerViewAdapter.ViewHolder> =
                                RelatedCallsRecyclerViewAdapter(activity?.applicationContext, it)
                        newAdapter.notifyDataSetChanged()
                        // swapAdapter replaces the empty adapter; false means existing item views
                        // are not all recycled at once.
                        recyclerView?.swapAdapter(newAdapter, false)
                    },
                    LoadErrorLogger
                )
                .addTo(disposables)
    }

    /**
     * Counts with the same keys as loadRelatedCalls but without the limit of 5, so the title can
     * tell whether the list is truncated.
     */
    private fun loadRelatedCallsCount() {
        Single.fromCallable {
            when (relateTo) {
                is Call -> (relateTo as Call).run {
                    (activity?.application as RennotecApplication).database
                        .callDao()
                        .countByPeerAndNumberDialed(displayNumber!!, numberDialed!!)
                }
                is Voicemail -> (relateTo as Voicemail).run {
                    (activity?.application as RennotecApplication).database
                        .callDao()
                        .countCallsWith(callerNumber)

                }
                is MessageThread -> (relateTo as MessageThread).run {
                    (activity?.application as RennotecApplication).database
                        .callDao()
                        .countByPeerAndNumberDialed(contactNumber, rennotecNumber)
                }
                else -> 0
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // For example, 7 matches gives "last five calls", 3 gives "recent calls",
                        // and 0 hides both the title and the list.
                        when {
                            it > 5 -> listener?.updateTitle(
                                getString(R.string.last_five_calls),
                            View.VISIBLE)
                            // Zero also hides the RecyclerView, so no empty list area remains.
                            it == 0 -> {
                                listener?.updateTitle("", View.GONE)
                                recyclerView?.visibility = View.GONE
                            }
                            else -> listener?.updateTitle(
                                getString(R.string.recent_calls),
                            View.VISIBLE)
                        }
                    },
                    CountErrorLogger
                )
                .addTo(disposables)
    }

    /**
     * On a failed count, nothing but the log happens, so the title stays as the activity last set
     * it.
     */
    private object CountErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Logger.log(Log.ERROR, "RelatedCalls", "Error while getting Related Calls count")
            Logger.log(Log.ERROR, "RelatedCalls", e.toString())
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes pending loads but leaves the container usable, so a recreated view can
        // add new loads to it.
        disposables.clear()
    }

    companion object {

        /**
         * The Bundle key for the column count; relateTo uses the literal key "relateTo" in both
         * newInstance and onCreate.
         */
        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * relateTo should be a Call, Voicemail or MessageThread. Any other Serializable yields an
         * empty list, a zero count and a hidden list.
         */
        fun newInstance(relateTo: Serializable, columnCount: Int) =
                RelatedCallsFragment().apply {
                    // Passing values through arguments lets the system restore them when it
                    // recreates the fragment.
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                        putSerializable("relateTo", relateTo)
                        // Logs relateTo's toString when the fragment is created, not when the
                        // queries run.
                        Logger.log(Log.DEBUG, "RelatedCalls", "Looking for Calls related to $relateTo")
                    }
                }
    }
}
