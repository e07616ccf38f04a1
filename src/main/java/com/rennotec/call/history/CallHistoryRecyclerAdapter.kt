/*
 * Binds a list of Call records to call-history rows in a RecyclerView. Each row's direction icon
 * and text color come from whether the call was inbound, missed or hung up. Its title comes from a
 * device contact, then the caller name, then the formatted number. Its date label is derived from
 * the call's timestamp relative to now. Taps on the row and on its info button go back through the
 * two lambdas given at construction.
 */
package com.rennotec.call.history

import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rennotec.R
import com.rennotec.contacts.ContactsHelper
import com.rennotec.log.RennotecLog
import com.rennotec.rest.api.data.model.Call

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime

/**
 * contentResolver and context may be null; both are passed straight to ContactsHelper, and context
 * also supplies the fallback date text.
 */
class CallHistoryRecyclerAdapter(
    private val calls: List<Call>, private val callHistoryCallListener: (Call) -> Unit,
    private val callAnalyticsListener: (Call) -> Unit,
    val phoneNumberUtil: PhoneNumberUtil, val contentResolver: ContentResolver?, val context: Context?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val call_history_item_layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.call_history_list_cell, parent, false)
        return CallHistoryViewHolder(call_history_item_layout)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val call = calls[position]
        (holder as CallHistoryViewHolder).apply {
            // Inbound calls use the caller's number and outbound calls the called number; that
            // number drives the contact lookup and the fallback title. Missed inbound rows turn
            // red and all others black. Answered inbound calls hide the icon with INVISIBLE, so
            // its space is kept.
            val number = if (call.wasInbound()) {
                if (call.wasMissed()) {
                    callDirection.visibility = View.VISIBLE
                    callDirection.setImageResource(R.drawable.ic_status_missed)
                    callHistoryNumber.setTextColor(Color.RED)
                } else if (call.wasHangUp()) {
                    callDirection.visibility = View.VISIBLE
                    callDirection.setImageResource(R.drawable.ic_status_hang_up)
                    callHistoryNumber.setTextColor(Color.BLACK)
                } else {
                    callDirection.visibility = View.INVISIBLE
                    callHistoryNumber.setTextColor(Color.BLACK)
                }
                call.callerNumber

            } else {
                callDirection.visibility = View.VISIBLE
                callDirection.setImageResource(R.drawable.ic_status_outgoing)
                callHistoryNumber.setTextColor(Color.BLACK)
                call.calledNumber
            }

            // A matching contact wins. Without one, the caller name is used, then the number
            // parsed with US as the default region and shown in international form (a ten-digit US
            // number gains a +1 prefix). If parsing fails, the raw number is shown.
            val contact = ContactsHelper.getContactForPhoneNumber(context, contentResolver, number)
            if (contact == null) {
                RennotecLog.log(Log.DEBUG, "Call History", "No contact name available, falling back...")
                if (!call.callerCName.isNullOrEmpty()) {
                    callHistoryNumber.text = call.callerCName
                } else {
                    try {
                        val parsedNumber = phoneNumberUtil.parse(number, "US")
                        callHistoryNumber.text =
                            phoneNumberUtil.format(
                                parsedNumber,
                                PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                            )
                    } catch (ex: NumberParseException) {
                        RennotecLog.log(Log.INFO, "Call History", "Failed to parse outgoing number : $number")
                        callHistoryNumber.text = number
                    }

                }
                // Rows are recycled, so the label is cleared and hidden here rather than left over
                // from an earlier contact row.
                additionalCallerinfo.text = ""
                additionalCallerinfo.visibility = View.GONE
            } else {
                callHistoryNumber.text = contact.displayName
                additionalCallerinfo.text = contact.phoneNumberLabel
                additionalCallerinfo.visibility = View.VISIBLE
            }


            // The date string must end in a zone such as -0500 after the seconds; otherwise parse
            // throws and the row falls back to the not-available text.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            val cal = Calendar.getInstance()
            dateFormat.timeZone = cal.timeZone

            val parsedDate: DateTime?
            try {
                val date = dateFormat.parse(call.date)
                parsedDate = DateTime(date)
                // Shows "Today" when day-of-year and year match now. Otherwise it shows the
                // weekday name when the week and week-year match, so a date from last Monday in
                // the current week reads "Monday". Anything else is shown as MM/dd/yyyy.
                if (parsedDate.dayOfYear() == DateTime.now().dayOfYear() && parsedDate.year() == DateTime.now().year()) { // same day
                    callDate.text = "Today"
                } else if (parsedDate.weekOfWeekyear() == DateTime.now().weekOfWeekyear() && parsedDate.weekyear() == DateTime.now().weekyear()) { // same week: day name
                    callDate.text = parsedDate.dayOfWeek().asText
                } else { // 10/25/2017
                    callDate.text = (android.text.format.DateFormat.format("MM/dd/yyyy", date))
                }
            } catch (e: ParseException) {
                // With a null context, the date text is set to null.
                callDate.text = context?.getString(R.string.not_available)
            }
            // Listeners are reassigned on every bind so a recycled row reports its current call,
            // not an earlier one.
            callInfoButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    callAnalyticsListener(call)
                }

            })
            itemView.setOnClickListener {
                callHistoryCallListener(call)
            }
        }

    }

    override fun getItemCount(): Int {
        return calls.size
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not repeat findViewById.
     */
    inner class CallHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var callHistoryNumber: TextView = view.findViewById(R.id.callHistoryNumber)
        var additionalCallerinfo: TextView = view.findViewById(R.id.callHistoryAdditionalCallerInfo)
        var callDate: TextView = view.findViewById(R.id.callHistoryCallDate)
        var callInfoButton: LinearLayout = view.findViewById(R.id.callHistoryInfo)
        var callDirection: ImageView = view.findViewById(R.id.callHistoryDirectionImage)
    }

}
