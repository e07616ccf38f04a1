/*
 * Binds a RecyclerView of message threads. It reads the thread list from the ThreadsDataManager
 * singleton on every bind and count, and keeps no copy of its own. Each row shows a contact name
 * or formatted number, an avatar, a relative date, an unread marker and the last message text.
 * Taps and long presses go to the two constructor callbacks. Binding the last row asks the manager
 * for more threads while fewer are loaded than the remote total reports.
 */
package com.rennotec.messaging.history

import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.rennotec.R
import com.rennotec.contacts.ContactsHelper
import com.rennotec.data.ThreadsDataManager
import com.rennotec.log.RennotecLog
import com.rennotec.rest.api.data.model.Thread
import de.hdodenhof.circleimageview.CircleImageView
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime

/**
 * The context is passed to ThreadsDataManager.getInstance and to the contact lookups, and
 * contentResolver goes to ContactsHelper for name and avatar queries.
 */
class ThreadRecyclerAdapter(private val threadCellListener: (t: Thread) -> Unit, private val threadLongPressListener: (t: Thread, position: Int) -> Boolean, val phoneNumberUtil: PhoneNumberUtil, val contentResolver: ContentResolver?, val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	companion object {
		const val TAG = "ThreadRecyclerAdapter"
		@JvmField
		val defaultAvatarResource = R.drawable.ic_person
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val cellView = LayoutInflater.from(parent.context).inflate(R.layout.thread_list_cell, parent, false)
		return ThreadViewHolder(cellView)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

		var currentThread: Thread? = null
		// A null holder or null value gives a null list, and then the apply block below is skipped
		// and the row keeps whatever a recycled view last showed.
		val list =
				ThreadsDataManager.getInstance(context)
						.getThreads()?.let {
							if (it.value != null) {
								return@let it.value
							} else {
								return@let null
							}
						}
		// The position is used directly as an index, so the list must still have the size that
		// getItemCount reported.
		currentThread = list?.get(position)
		currentThread?.apply {
			val cell = holder as ThreadViewHolder

			//Check if we need to fetch more threads
			if (position + 1 == itemCount && itemCount < ThreadsDataManager.getInstance(context).getNumberOfRemoteThreads()) {
				RennotecLog.log(Log.INFO, TAG, "Fetching more threads.")
				ThreadsDataManager.getInstance(context).loadThreads(0, itemCount, 25)
			}

			var contactForPhoneNumber = ContactsHelper.getContactForPhoneNumber(context, contentResolver, contactNumber)
			if (contactForPhoneNumber != null) {
				// Set the contact name and avatar
				cell.threadContactNumber.text = contactForPhoneNumber.displayName
				// The colour is handed to getAvatar, which the log below says is used to generate
				// an avatar when the contact has none.
				val avatarStream = ContactsHelper.getAvatar(contentResolver, contactForPhoneNumber, context?.resources?.getColor(R.color.generated_avatar)!!)
				if (avatarStream != null) {
					RennotecLog.log(Log.INFO, TAG, "Found Avatar for Contact.")
					// use closes the avatar stream once the bitmap has been decoded.
					cell.threadAvatar.setImageBitmap(avatarStream.use { BitmapFactory.decodeStream(it) })
				} else {
					RennotecLog.log(Log.INFO, TAG, "No Avatar found for Contact and could not generate one. Defaulting to generic image.")
					useDefaultAvatar(cell)
				}
			} else {
				try {
					// "US" is the region used for numbers written without a country code. If
					// parsing fails, the catch shows the raw number.
					val number = phoneNumberUtil.parse(contactNumber, "US")
					cell.threadContactNumber.text = phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
				} catch (e: NumberParseException) {
					RennotecLog.log(Log.INFO, "Threads", "Failed to parse outgoing number : $contactNumber")
					cell.threadContactNumber.text = contactNumber
				}

				// The Welcome Message Thread is detected by its conversation ID.
				if (conversationId == context?.getString(R.string.welcome_message_conversationID)) {
					RennotecLog.log(Log.INFO, TAG, "Using Rennotec logo as Avatar for Welcome Thread.")
					cell.threadAvatar.setImageDrawable(context!!.resources.getDrawable(R.drawable.tr_logo_centered))
				} else {
					useDefaultAvatar(cell)
				}
			}

			// Set the date
			val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
			val calendar = Calendar.getInstance()
			dateFormat.timeZone = calendar.timeZone
			var date: Date? = null
			try {
				date = dateFormat.parse(lastMessageAt)
				val startDate = DateTime(date)
				// The same day needs both day-of-year and year to match. Otherwise the same ISO
				// week shows the weekday name, such as "Monday", and anything older shows
				// MM/dd/yyyy.
				if (startDate.dayOfYear() == DateTime.now().dayOfYear() && startDate.year() == DateTime.now().year()) {
					cell.threadDate.text = "Today"
				} else if (startDate.weekOfWeekyear() == DateTime.now().weekOfWeekyear() && startDate.weekyear() == DateTime.now().weekyear()) {
					cell.threadDate.text = startDate.dayOfWeek().asText
				} else {
					cell.threadDate.text = DateFormat.format("MM/dd/yyyy", date)
				}
			} catch (e: ParseException) {
				RennotecLog.log(Log.INFO, "Threads", "Failed to parse thread time, using current time instead")
				RennotecLog.log(Log.INFO, "Threads", "String that was an issue is : $lastMessageAt")
				val cal = Calendar.getInstance()
				date = cal.time
				cell.threadDate.text = DateFormat.format("MM/dd/yyyy", date)
			}

			// INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line
			// up.
			if (!lastMessage.read) {
				cell.threadReadImage.visibility = View.VISIBLE
			} else {
				cell.threadReadImage.visibility = View.INVISIBLE
			}

			// Set the body of the last message
			if (lastMessageHasAttachment == true && lastMessage.body.isBlank()) {
				cell.threadLastMessage.text = "Photo Attachment"
			} else {
				cell.threadLastMessage.text = lastMessage.body
			}

			// Listeners are set again on every bind so that a recycled view reports its current
			// thread, with the position captured at bind time.
			cell.itemView.setOnClickListener {
				threadCellListener(this)
			}

			cell.itemView.setOnLongClickListener {
				threadLongPressListener(this, position)
			}
		}

	}

	override fun getItemCount(): Int {
		// If no thread data is available, the count is 0.
		return ThreadsDataManager.getInstance(context)
				.getThreads()?.let {
					return@let it.value?.size
				} ?: 0
	}

	private fun useDefaultAvatar(cell: ThreadViewHolder) {
		// Generic fallback avatar.
		cell.threadAvatar.setImageResource(R.drawable.ic_person)
	}


	/**
	 * The views are looked up once per holder and reused on every later bind.
	 */
	inner class ThreadViewHolder constructor(v: View) : RecyclerView.ViewHolder(v) {
		var threadReadImage: AppCompatImageView
		var threadAvatar: CircleImageView
		var threadContactNumber: TextView
		var threadDate: TextView
		var threadLastMessage: TextView

		init {
			threadReadImage = v.findViewById(R.id.threadReadImage)
			threadAvatar = v.findViewById(R.id.threadAvatar)
			threadContactNumber = v.findViewById(R.id.threadContactNumber)
			threadDate = v.findViewById(R.id.threadDate)
			threadLastMessage = v.findViewById(R.id.threadLastMessage)
		}
	}
}
