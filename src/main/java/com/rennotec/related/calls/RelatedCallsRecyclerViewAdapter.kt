/*
 * Binds each call in a fixed list to an inflated cell, showing a relative date label, a result
 * label with an optional status icon, and an m:ss duration. onCreateViewHolder inflates a cell and
 * wraps it in a ViewHolder that looks up its four views once. onBindViewHolder then fills those
 * views for one position. Holders are recycled, so every branch sets the icon's visibility itself
 * rather than relying on a fresh view.
 */
package com.rennotec.related.calls

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.rennotec.R
import com.rennotec.api.model.Call
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.DateTime

/**
 * [RecyclerView.Adapter] that can display a list of related calls.
 */
class RelatedCallsRecyclerViewAdapter(
    private val context: Context?,
    private val relatedCalls: List<Call>,
) : RecyclerView.Adapter<RelatedCallsRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.relatedcalls_list_cell, parent, false)

       return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val call = relatedCalls[position]

        // The formatter is built on every bind; the quoted T is a literal separator and Z expects
        // a numeric offset such as -0500.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        dateFormat.timeZone = Calendar.getInstance().timeZone

        try {
            val serverDate = dateFormat.parse(call.date)
            val callDateTime = DateTime(serverDate)

            // Checking the year as well stops the same calendar day of an earlier year from
            // showing as "Today".
            if (callDateTime.dayOfYear() == DateTime.now().dayOfYear() && callDateTime.year() == DateTime.now().year()) {
                holder.date.text = "Today"
            } else if (callDateTime.weekOfWeekyear() == DateTime.now().weekOfWeekyear() && callDateTime.weekyear() == DateTime.now().weekyear()) {
                holder.date.text = callDateTime.dayOfWeek().asText
            } else {
                // Anything outside the current week falls back to an absolute date, for example
                // 03/14/2023.
                holder.date.text = DateFormat.format("MM/dd/yyyy", serverDate)
            }
        } catch (e: ParseException) {
            // If the server date can't be parsed, "not available" is shown.
            holder.date.text = context?.getString(R.string.not_available)
        }

        if (call.isInbound) {
            if (context != null) {
                if (call.callResult != null) {

                    // Only these five result strings get their own label; any other non-null value
                    // falls through to "not available".
                    when(call.callResult) {
                        "hangup" -> {
                            holder.result.text = context.getString(R.string.hang_up)
                            // Only hangup, missed and outbound show an icon, and each of them sets
                            // its own image so a recycled cell never keeps a stale one.
                            holder.direction.visibility = View.VISIBLE
                            holder.direction.setImageResource(R.drawable.ic_status_hang_up)
                        }
                        "answered" -> {
                            holder.result.text = context.getString(R.string.answered)
                            holder.direction.visibility = View.INVISIBLE
                        }
                        "missed" -> {
                            holder.result.text = context.getString(R.string.missed)
                            holder.direction.visibility = View.VISIBLE
                            holder.direction.setImageResource(R.drawable.ic_status_missed)
                        }
                        "blocked" -> {
                            holder.result.text = context.getString(R.string.blocked)
                            holder.direction.visibility = View.INVISIBLE
                        }
                        "closed" -> {
                            holder.result.text = context.getString(R.string.closed)
                            holder.direction.visibility = View.INVISIBLE
                        }
                        else -> {
                            holder.result.text = context.getString(R.string.not_available)
                            holder.direction.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    holder.result.text = context.getString(R.string.not_available)
                    holder.direction.visibility = View.INVISIBLE
                }

            } else {
                // With no context, no string resources can be loaded, so the raw result text is
                // shown, and the icon keeps whatever state the recycled view had.
                holder.result.text = call.callResult
            }
        } else {
            // Outbound calls skip the result mapping and show a fixed label with the outgoing
            // icon.
            holder.result.text = context?.getString(R.string.outbound)
            holder.direction.visibility = View.VISIBLE
            holder.direction.setImageResource(R.drawable.ic_status_outgoing)
        }

        // Calls shorter than a minute get a " seconds" suffix
        if ((call.duration / 60) == 0L) {
            holder.duration.text = "${String.format("%d:%02d", (call.duration / 60) , (call.duration % 60))} seconds"
        } else {
            holder.duration.text = "${String.format("%d:%02d", (call.duration / 60) , (call.duration % 60))}"
        }
    }

    override fun getItemCount(): Int {
        return relatedCalls.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * These lookups run once per inflated cell, so binding never has to search the view tree
         * again.
         */
        val date: TextView = mView.findViewById(R.id.callDate)
        val duration: TextView = mView.findViewById((R.id.callDuration))
        val result: TextView = mView.findViewById(R.id.callResult)
        val direction: AppCompatImageView = mView.findViewById(R.id.callDirection)
    }
}
