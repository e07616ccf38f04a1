package com.rennotec.voicemail

import android.animation.LayoutTransition
import android.content.ContentResolver
import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.contacts.ContactsHelper
import com.rennotec.log.RennotecLog
import com.rennotec.rest.api.data.model.MailboxArray
import com.rennotec.rest.api.data.model.Voicemail
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.DateTime

/* Description: This class serves as the adapter for hold voicemails returned from the Rest API
 */

class VoicemailRecyclerAdapter(
    private val context: Context?,
    private val voicemails: List<Voicemail>,
    private val voicemailCallBackListener: (voicemail: Voicemail) -> Unit,
    private val voicemailInfoListener: (voicemail: Voicemail) -> Boolean,
    private val voicemailDeleteListener: (voicemail: Voicemail) -> Unit,
    private val voicemailPlayListener: (voicemail: Voicemail, itemView: View) -> Unit,
    private val markAsRead: (voicemail: Voicemail) -> Unit,
    private val onVoicemailClickListener: () -> Unit,
    private val voicemailLongPressListener: (voicemail: Voicemail, position: Int) -> Boolean,
    private val voicemailSpeakerListener: (voicemail: Voicemail, itemView: View) -> Unit,
    private val phoneNumberUtil: PhoneNumberUtil,
    private val contentResolver: ContentResolver?,
    private val isMailboxFilterApplied: () -> Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter position of the single expanded cell, or null when every cell is collapsed.
     * onBindViewHolder expands a cell only when its position equals this value.
     */
    private var expandedItem: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val cell =
            LayoutInflater.from(parent.context).inflate(R.layout.voicemail_list_cell, parent, false)

        return VoicemailViewHolder(cell)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Source of data
        val voicemail = voicemails[position]

        // Cell for this voicemail
        val cell = holder as VoicemailViewHolder

        /*
         * Sequence of assigning voicemail caller number start
         * Step 1: Look up a device contact for the number
         * Step 2: Use the contact name, otherwise the caller name, otherwise the parsed number, otherwise the given number
         * */

        // Step 1: look up contact
        val contact = ContactsHelper.getContactForPhoneNumber(context, contentResolver,
            voicemail.callerNumber)

        // Views are recycled, so the label from an earlier binding is cleared first; each branch
        // below sets it again only when it applies.
        cell.voicemailAdditionalCallerInfo.text = ""

        // Step 2: use contact from device
        if (contact != null && voicemail.id != 0L) {

            // Set number to name
            cell.voicemailNumber.text = contact.displayName

            // If the mailbox filter is ever removed for the voicemail inbox, this would become more complicated and have
            // to determine what label set in the contact actually applies to the mailbox being viewed
            if (isMailboxFilterApplied()) {
                cell.voicemailAdditionalCallerInfo.text = contact.phoneNumberLabel
                cell.voicemailAdditionalCallerInfo.visibility = View.VISIBLE
            }

        } else if (voicemail.callerCName.isNotEmpty()) {

            // Set number to name
            cell.voicemailNumber.text = voicemail.callerCName

        } else {

            // Attempt to parse number to a proper format, otherwise use given number
            try {
                // Numbers without a country code are read as US numbers. INTERNATIONAL format then
                // renders them with a leading "+1".
                val parsedNumber =
                    phoneNumberUtil.parse(voicemail.callerNumber, "US")
                cell.voicemailNumber.text = phoneNumberUtil.format(parsedNumber,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

            } catch (e: NumberParseException) {

                // A failed parse is logged, and the raw caller number is shown unchanged.
                RennotecLog.log(Log.INFO,
                    "Voicemail",
                    "Failed to parse caller number : " + voicemail.callerNumber)

                cell.voicemailNumber.text = voicemail.callerNumber
            }
        }

        /*
         * Sequence of assigning mailbox type start
         * Step 1 - check if all mailboxes are chosen (id = 0)
         * Step 2 - check all mailboxes for matching mailboxes
         * */
        if (!isMailboxFilterApplied()) {

            // Step 1: Choosing all mailboxes
            if (voicemail.id == 0L) {

                // A voicemail with id 0 is the all-mailboxes entry. The contact branch above also
                // skips it, so it never shows a contact name.
                cell.voicemailAdditionalCallerInfo.text = context?.getString(R.string.all_voicemails)
                cell.voicemailAdditionalCallerInfo.visibility = View.VISIBLE

            } else {

                // Step 2: Choosing unfiltered mailbox

                val userPrefs =
                    context?.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)
                        ?: throw NullPointerException()
                val mailboxesString =
                    userPrefs.getString("Mailboxes", null)

                // With no stored mailboxes the label stays empty and is hidden further down.
                if (mailboxesString.isNullOrEmpty()) {

                    RennotecLog.log(Log.INFO, TAG, "Null mailboxes!")

                } else {

                    val gson =
                        (context!!.applicationContext as RennotecApplication).gsonSerializer
                    val mailboxes = gson.fromJson(mailboxesString, MailboxArray::class.java)

                    // singleOrNull gives null when no mailbox matches and also when several share
                    // the id. In both cases the label is left unset and hidden below.
                    val desiredMailbox =
                        mailboxes.mailboxes.singleOrNull { mailbox -> mailbox.id.toInt() == voicemail.mailboxId.toInt() }

                    // Set the text (if we found a matching mailbox)
                    desiredMailbox?.let {

                        // Get the mailbox description
                        cell.voicemailAdditionalCallerInfo.text = desiredMailbox.description
                        cell.voicemailAdditionalCallerInfo.visibility = View.VISIBLE
                    }
                }
            }
        }

        // No additional caller info, hide view
        if (cell.voicemailAdditionalCallerInfo.text.isNullOrEmpty()) {
            // Branches above only ever set VISIBLE, so a recycled cell whose label ended up empty
            // must be hidden here explicitly.
            cell.voicemailAdditionalCallerInfo.visibility = View.GONE
        }

        /*
         * Sequence of assigning voicemail date start
         * Step 1: Parse out date into an object
         * Step 2: Compare day to now to check if it was sent today
         * Step 3: Compare week to now to check if it was sent this week
         * Step 3a: If so, use the day of week name
         * Step 3b: if not, use the MM/dd/yyyy date format
         * */

        // Step 1
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        val cal = Calendar.getInstance()
        sdf.timeZone = cal.timeZone

        try {

            // A ParseException falls through to the catch, which shows "not available" instead.
            val date = sdf.parse(voicemail.date)
            val calDate = DateTime(date)

            // The year is compared as well, so the same calendar day in a different year is not
            // "Today".
            if (calDate.dayOfYear() == DateTime.now().dayOfYear() && calDate.year() == DateTime.now()
                    .year()
            ) {

                // Step 2: its today
                cell.voicemailDate.text = "Today"

            } else if (calDate.weekOfWeekyear() == DateTime.now()
                    .weekOfWeekyear() && calDate.weekyear() == DateTime.now().weekyear()
            ) {

                // Step 3a: sent this week, use the day of week name
                cell.voicemailDate.text = calDate.dayOfWeek().asText

            } else {

                // Step 3b: Use MM/dd/yyyy date format
                cell.voicemailDate.text = DateFormat.format("MM/dd/yyyy", date)

            }

        } catch (e: ParseException) {

            // Unparseable date, show "not available" instead
            cell.voicemailDate.text = context?.getString(R.string.not_available)
        }


        /*
         * Sequence of assigning voicemail duration start
         * Step 1: Parse seconds into mins/secs
         * Step 2: Format into mins:secs format
         * */

        // Step 1
        val mins = voicemail.length / 60
        // Length is in seconds. For example, 125 gives mins 2 and secs 5, shown as "2:05", and 60
        // shows as "1:00".
        val secs = voicemail.length % 60

        // Step 2
        cell.voicemailDuration.text = String.format("%d:%02d", mins, secs)
        cell.voicemailDurationNoCollapse.text = String.format("%d:%02d", mins, secs)

        // INVISIBLE keeps the indicator's space, so read and unread rows line up.
        if (voicemail.read) {

            // Already read, hide the unread indicator
            cell.voicemailReadImage.visibility = View.INVISIBLE
        } else {

            cell.voicemailReadImage.visibility = View.VISIBLE

        }

        // If the item is expanded, then show the options linear layout and keep duration hidden
        if (expandedItem == position) {

            cell.voicemailOptions.visibility = View.VISIBLE
            // INVISIBLE keeps the space of the collapsed duration so the row does not shift while
            // expanded.
            cell.voicemailDurationNoCollapse.visibility = View.INVISIBLE

        } else {

            cell.voicemailOptions.visibility = View.GONE
            cell.voicemailDurationNoCollapse.visibility = View.VISIBLE
        }

        /*
         * Sequence of assigning on click listeners to the whole cell when the user expands/contracts it
         * */
        cell.itemView.setOnClickListener(object : View.OnClickListener {

            // Expansion state is read from the options view's current visibility, not from
            // expandedItem.
            override fun onClick(v: View?) {

                // notify the owner that a voicemail was clicked
                onVoicemailClickListener.invoke()

                /*
                 * Sequence of expanding/contracting cells
                 * */
                if (cell.voicemailOptions.visibility == View.VISIBLE) {


                    // collapsing
                    cell.voicemailRoot.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
                    cell.voicemailOptions.visibility = View.GONE
                    cell.voicemailDurationNoCollapse.visibility = View.VISIBLE
                    // Cleared before the rebind below so this cell binds collapsed.
                    expandedItem = null
                    cell.voicemailPlay.setImageResource(R.drawable.ic_play_button)
                    context?.let {
                        // Throws if resources is null. When context itself is null, the colour is
                        // left as it is.
                        cell.voicemailSpeaker.setTextColor(it.resources?.getColor(R.color.appBarTextColor) ?: throw NullPointerException())
                    }

                } else {

                    // expanding
                    markAsRead.invoke(voicemail)
                    // The CHANGING transition is disabled while expanding and re-enabled on
                    // collapse, so only the collapse animates.
                    cell.voicemailRoot.layoutTransition.disableTransitionType(LayoutTransition.CHANGING)
                    cell.voicemailDurationNoCollapse.visibility = View.INVISIBLE
                    cell.voicemailOptions.visibility = View.VISIBLE

                    // shut the previous expanded cell if one was open
                    expandedItem?.let { previousExpandedCell -> notifyItemChanged(previousExpandedCell) }
                    expandedItem = position
                }

                // refresh this cell
                notifyItemChanged(position)
            }
        })

        // Position is captured at bind time. It stays correct only because every notifyItemChanged
        // rebinds and replaces these listeners.
        cell.itemView.setOnLongClickListener { voicemailLongPressListener.invoke(voicemail, position) }

        cell.voicemailInfoButton.setOnClickListener { voicemailInfoListener.invoke(voicemail) }

        cell.voicemailCallback.setOnClickListener { voicemailCallBackListener.invoke(voicemail) }

        cell.voicemailDelete.setOnClickListener { voicemailDeleteListener.invoke(voicemail) }

        cell.voicemailPlay.setOnClickListener { voicemailPlayListener.invoke(voicemail, cell.itemView) }

        cell.voicemailSpeaker.setOnClickListener {  voicemailSpeakerListener.invoke(voicemail, cell.itemView)  }
    }

    /* Description: Returns the number of voicemails in the list
     * */
    override fun getItemCount(): Int {

        return voicemails.size
    }

    inner class VoicemailViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // Persistent views
        var voicemailNumber: TextView = view.findViewById(R.id.voicemailNumber)
        var voicemailAdditionalCallerInfo: TextView =
            view.findViewById(R.id.voicemailAdditionalCallerInfo)
        var voicemailDurationNoCollapse: TextView =
            view.findViewById(R.id.voicemailDurationNoCollapse)

        var voicemailDate: TextView = view.findViewById(R.id.voicemailDate)

        // Persistent layout
        var voicemailInfoButton: LinearLayout = view.findViewById(R.id.voicemailInfo)
        var voicemailReadImage: ImageView = view.findViewById(R.id.voicemailReadImage)
        var voicemailOptions: LinearLayout = view.findViewById(R.id.voicemailOptions)

        // Options layout
        var voicemailCallback: AppCompatButton = view.findViewById(R.id.voicemailCallBack)
        var voicemailDelete: AppCompatButton = view.findViewById(R.id.voicemailDelete)
        var voicemailPlay: AppCompatImageButton = view.findViewById(R.id.voicemailPlay)
        var voicemailSpeaker: AppCompatButton = view.findViewById(R.id.voicemailSpeaker)

        // Options layout - hidden
        var voicemailDuration: TextView = view.findViewById(R.id.voicemailDuration)

        // Animated layout
        var voicemailRoot: ViewGroup = view.findViewById(R.id.voicemail_cell)
    }

    /**
     * Only clears the marker and sends no notification. Visible cells keep their current look
     * until something rebinds them.
     */
    fun collapseAllCells() {

        expandedItem = null
    }

    companion object {
        const val TAG = "VoicemailRecycler"
    }
}
