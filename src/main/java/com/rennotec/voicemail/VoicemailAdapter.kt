/*
 * Binds a list of voicemails to expandable RecyclerView cells and turns each tap into a call on
 * one of the host's lambdas. On each bind the row gets a caller title (matched contact, caller
 * name or formatted number), an optional info line (contact label, mailbox description or
 * all-voicemails text), a relative date and an m:ss duration. The adapter keeps two pieces of
 * state: the position of the single expanded cell, which taps change and then redraw through
 * notifyItemChanged, and the voicemails ticked in delete mode, which the host reads through
 * getSelectedVoicemails. Each holder owns one delete-mode observer, attached at bind and detached
 * at recycle.
 */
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.api.model.MailboxArray
import com.rennotec.api.model.Voicemail
import com.rennotec.contacts.ContactsHelper
import com.rennotec.logging.Logger

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime

/**
 * voicemails is read by position on every bind and count, so changes to it show only after the
 * host notifies the adapter; isMailboxFilterApplied is asked again on each bind, so its answer can
 * change between binds.
 */
class VoicemailAdapter(private val context: Context?,
                       private val voicemails: List<Voicemail>,
                       private val callBackListener : (voicemail: Voicemail) -> Unit,
                       private val infoListener : (voicemail: Voicemail) -> Boolean,
                       private val deleteListener : (voicemail: Voicemail) -> Unit,
                       private val playListener : (voicemail: Voicemail, cell:View) -> Unit,
                       private val markAsReadListener : (voicemail: Voicemail) -> Unit,
                       private val voicemailClickListener : () -> Unit,
                       private val longPressListener : (voicemail: Voicemail, position:Int) -> Boolean,
                       private val speakerListener : (voicemail: Voicemail, cell:View) -> Unit,
                       private val phoneNumberUtil: PhoneNumberUtil,
                       private val contentResolver: ContentResolver?,
                       private val isMailboxFilterApplied: () -> Boolean,
                       private val isInDeleteMode: LiveData<Boolean>,
                       private val viewLifecycleOwner: LifecycleOwner) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Position of the one expanded cell, or null when all are collapsed; each bind compares it
     * with its own position.
     */
    private var selectedPosition: Int? = null
    /**
     * Voicemails ticked in delete mode; contains and remove match by equals, and the overlay's
     * click handler toggles entries.
     */
    private val selectedVoicemails: MutableList<Voicemail> = ArrayList()

    /**
     * Only forgets which cell is expanded; nothing is notified, so cells on screen stay open until
     * they are rebound.
     */
    fun clearSelection() {
        selectedPosition = null
    }

    /**
     * Hands out the list itself, so the host's changes, such as clearing it after a delete, act
     * directly on the adapter's selection.
     */
    fun getSelectedVoicemails() : MutableList<Voicemail> {
        return selectedVoicemails
    }

    override fun getItemCount() =  voicemails.size

    /**
     * Holders are reused, so every text, visibility and listener is set again here; anything
     * skipped would keep the previous row's value.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val voicemail = voicemails[position]
        val vh = holder as VoicemailViewHolder

        // A selected TextView lets a marquee label scroll, if the layout uses marquee ellipsizing.
        vh.numberView.isSelected = true

        val contact = ContactsHelper.companion.findContactByPhone(this.context, this.contentResolver, voicemail.callerNumber)

        // Cleared first so a recycled holder never keeps another row's info; the emptiness check
        // further down hides the line when no branch fills it.
        vh.additionalInfoView.text = ""

        // A voicemailId of 0 skips the contact name even when a contact matches, and the row falls
        // back to the caller name or number.
        if (contact != null && voicemail.voicemailId != 0L) {
            vh.numberView.text = contact.displayName

            // Only with a mailbox filter does the info line show the contact's phone label;
            // without one, the mailbox branch below decides it.
            if (isMailboxFilterApplied()) {
                vh.additionalInfoView.text = contact.phoneNumberLabel
                vh.additionalInfoView.visibility = View.VISIBLE
            }
        } else if (voicemail.callerCName.length > 0) {
            vh.numberView.text = voicemail.callerCName
        } else {
            try {
                // US is the default region, so a ten-digit number without a country code, e.g.
                // 2125550100, formats as +1 212-555-0100, while a number starting with + keeps its
                // own country.
                val phoneNumber = phoneNumberUtil.parse(voicemail.callerNumber, "US")
                vh.numberView.text = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            } catch (e: NumberParseException) {
                // Numbers that fail to parse are logged and shown exactly as received.
                Logger.log(Log.INFO, "Voicemail", "Failed to parse caller number : ${voicemail.callerNumber}")
                vh.numberView.text = voicemail.callerNumber
            }
        }

        if (!isMailboxFilterApplied()) {
            if (voicemail.voicemailId != 0L) {
                // Show the description of the mailbox the voicemail belongs to
                val sharedPref = context?.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)!!
                // The mailbox list is stored as a JSON string and deserialized again on every
                // bind.
                val json = sharedPref.getString("Mailboxes", null)
                if (json != null && json.isNotEmpty()) {
                    val app = context?.applicationContext as RennotecApplication
                    val mailboxes = app.jsonSerializer.fromJson(json, MailboxArray::class.java)
                    // singleOrNull gives null both for no match and for two mailboxes with the
                    // same id; either way the info line stays empty and is hidden below.
                    val mailbox = mailboxes.mailboxes.singleOrNull{ x -> x.id.toInt() == voicemail.mailboxId.toInt() }
                    if (mailbox != null) {
                        vh.additionalInfoView.text = (mailbox.description)
                        vh.additionalInfoView.visibility = View.VISIBLE
                    }
                } else {
                    Logger.log(Log.INFO, "VoicemailRecycler", "Null mailboxes!")
                }
            } else {
                // The all-voicemails string labels rows whose voicemailId is 0.
                vh.additionalInfoView.text = context?.getString(R.string.all_voicemails)
                vh.additionalInfoView.visibility = View.VISIBLE
            }
        }

        // One rule covers every branch: a path that left the text empty hides the line with GONE,
        // which frees its space.
        val additionalInfo = vh.additionalInfoView.text
        if (additionalInfo == null || additionalInfo.isEmpty()) {
            vh.additionalInfoView.visibility = View.GONE
        }

        // The pattern expects a numeric offset right after the seconds, as in T10:15:00-0500;
        // Locale.US keeps parsing independent of the device language.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        // This is the device's default zone, the same one DateTime(date) and DateTime.now() use,
        // so the comparisons below are all in local time.
        val tz = Calendar.getInstance().timeZone
        formatter.timeZone = tz

        try {
            val date = formatter.parse(voicemail.date)
            val dtDate = DateTime(date)
            // The same day and year show "Today". The same week number and week-year show the
            // weekday name. Anything older shows MM/dd/yyyy.
            if (dtDate.dayOfYear() == DateTime.now().dayOfYear() && dtDate.year() == DateTime.now().year()) {
                vh.dateView.text = "Today"
            } else if (dtDate.weekOfWeekyear() == DateTime.now().weekOfWeekyear() && dtDate.weekyear() == DateTime.now().weekyear()) {
                // The weekday name comes from the default locale, e.g. Monday.
                vh.dateView.text = dtDate.dayOfWeek().asText
            } else {
                // Everything else shows as MM/dd/yyyy, including a date with the same week number
                // in a different week-year.
                vh.dateView.text = DateFormat.format("MM/dd/yyyy", date)
            }
        } catch (e: ParseException) {
            // An unparseable date is displayed as "not available".
            vh.dateView.text = context?.getString(R.string.not_available)
        }

        // length is in seconds; for example 125 gives 125 / 60 = 2 and 125 % 60 = 5, shown as
        // 2:05.
        val seconds = voicemail.length
        val minutes = (seconds / 60)
        val duration = "%d:%02d".format(minutes, seconds % 60)
        vh.durationView.text = duration
        // Both duration views get the same text; whether the cell is expanded decides which one is
        // visible.
        vh.durationNoCollapseView.text = duration

        if (voicemail.messageRead) {
            // INVISIBLE keeps the marker's space, so read and unread rows share one layout.
            vh.readImage.visibility = View.INVISIBLE
        } else {
            vh.readImage.visibility = View.VISIBLE
        }

        // Only the row at selectedPosition is drawn expanded; its compact duration turns INVISIBLE
        // rather than GONE, so the row keeps that space.
        if (selectedPosition == null || position != selectedPosition) {
            vh.optionsLayout.visibility = View.GONE
            vh.durationNoCollapseView.visibility = View.VISIBLE
        } else {
            vh.optionsLayout.visibility = View.VISIBLE
            vh.durationNoCollapseView.visibility = View.INVISIBLE
        }

        // Tapping a cell toggles its options; only one cell is expanded at a time
        vh.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                voicemailClickListener()
                // Collapsing returns the play button icon and the speaker text color to their idle
                // look, and clears selectedPosition so no cell counts as expanded.
                if (vh.optionsLayout.visibility == View.VISIBLE) {
                    // CHANGING lets the cell's LayoutTransition animate its own resize as the
                    // options disappear; the layout must define that transition.
                    vh.cellLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
                    vh.optionsLayout.visibility = View.GONE
                    vh.durationNoCollapseView.visibility = View.VISIBLE
                    selectedPosition = null
                    vh.playButton.setImageResource(R.drawable.ic_play_button)
                    if (context != null) {
                        val color = context.resources?.getColor(R.color.appBarTextColor)
                        vh.speakerButton.setTextColor(color!!)
                    }
                } else {
                    // Expanding a row reports it as read before anything else.
                    markAsReadListener(voicemail)

                    vh.durationNoCollapseView.visibility = View.INVISIBLE
                    vh.optionsLayout.visibility = View.VISIBLE
                    // The rebind this schedules runs after selectedPosition has been updated; e.g.
                    // with row 2 open and row 5 tapped, row 2 rebinds, sees 2 != 5 and collapses.
                    if (selectedPosition != null) {
                        this@VoicemailAdapter.notifyItemChanged(selectedPosition!!)
                    }
                    selectedPosition = position
                }
                // The tapped row is rebound as well, so its read marker and expanded state come
                // from the bind logic.
                notifyItemChanged(position)
            }
        })

        // longPressListener's Boolean becomes the consumed flag Android uses for the long press.
        vh.itemView.setOnLongClickListener({ longPressListener(voicemail, position)})

        vh.infoLayout.setOnClickListener({ infoListener(voicemail) })
        vh.callBackButton.setOnClickListener({ callBackListener(voicemail) })
        vh.deleteButton.setOnClickListener({ deleteListener(voicemail) })
        // Play and speaker receive the whole cell view, not only the button that was tapped.
        vh.playButton.setOnClickListener({ playListener(voicemail, vh.itemView) })
        vh.speakerButton.setOnClickListener({ speakerListener(voicemail, vh.itemView) })

        // Each tap toggles this voicemail in the shared selection: alpha 0.2 marks it as selected
        // and 0 as unselected.
        vh.multiDeleteView.setOnClickListener({
            if (getSelectedVoicemails().contains(voicemail)) {
                getSelectedVoicemails().remove(voicemail)
                vh.multiDeleteView.alpha = 0f
            }
            else {
                vh.multiDeleteView.alpha = 0.2f
                getSelectedVoicemails().add(voicemail)
            }
        })

        // Delete-mode changes update this holder's overlay while viewLifecycleOwner is active. The
        // holder's one observer is added again, so each bind gets the current mode and none piles
        // up.
        isInDeleteMode.removeObserver(vh.deleteModeObserver)
        isInDeleteMode.observe(viewLifecycleOwner, vh.deleteModeObserver)
    }

    /** A holder put aside stops observing until it is bound again. */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        isInDeleteMode.removeObserver((holder as VoicemailViewHolder).deleteModeObserver)
    }

    /**
     * Every row uses the one cell layout and viewType is not read; attachToRoot false leaves
     * adding the view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder  {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.voicemail_list_cell, parent, false)
        return VoicemailViewHolder(view)
    }

    /**
     * Every child view is looked up once, when the holder is created, and binds reuse these
     * references.
     */
    inner class VoicemailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val numberView: TextView
        val additionalInfoView: TextView
        val durationNoCollapseView: TextView
        val dateView: TextView
        val infoLayout: LinearLayout
        val readImage: ImageView
        val optionsLayout: LinearLayout
        val callBackButton: AppCompatButton
        val deleteButton: AppCompatButton
        val playButton: AppCompatImageButton
        val speakerButton: AppCompatButton
        val durationView: TextView
        val cellLayout: ViewGroup
        val multiDeleteView: View
        /**
         * One observer per holder, created with it, so the adapter can remove exactly this
         * holder's observer before re-adding it or on recycle.
         */
        internal val deleteModeObserver = MultiDeleteVisibilityObserver(this)

        init {
            numberView = view.findViewById(R.id.voicemailNumber)
            additionalInfoView = view.findViewById(R.id.voicemailAdditionalCallerInfo)
            durationNoCollapseView = view.findViewById(R.id.voicemailDurationNoCollapse)
            dateView = view.findViewById(R.id.voicemailDate)
            infoLayout = view.findViewById(R.id.voicemailInfo)
            readImage = view.findViewById(R.id.voicemailReadImage)
            optionsLayout = view.findViewById(R.id.voicemailOptions)
            callBackButton = view.findViewById(R.id.voicemailCallBack)
            deleteButton = view.findViewById(R.id.voicemailDelete)
            playButton = view.findViewById(R.id.voicemailPlay)
            speakerButton = view.findViewById(R.id.voicemailSpeaker)
            durationView = view.findViewById(R.id.voicemailDuration)
            // cellLayout is the view whose LayoutTransition the tap handler configures.
            cellLayout = view.findViewById(R.id.voicemail_cell)
            multiDeleteView = view.findViewById(R.id.view_voicemail_multi_delete)
        }
    }
}
