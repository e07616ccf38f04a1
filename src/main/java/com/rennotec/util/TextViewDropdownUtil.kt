/*
 * Binds a TextView to the user's outgoing text or voice number. Each setup call shows the number
 * saved in the "RennotecUser" preferences in international format, or a prompt string when nothing
 * is saved or the saved id is not in the list. A tap opens a popup menu of the list. Picking an
 * entry updates the view, sends a local broadcast for the matching event and saves the choice
 * through the private storeSelectedNumber overloads. A receiver registered on each call shows
 * choices broadcast from anywhere, so every view set up for the same event follows the latest
 * pick. The text and voice paths are parallel, and only the text path also saves the number string
 * and marks text messaging active.
 */
package com.rennotec.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.log.RennotecLog
import com.rennotec.rest.api.data.model.RennotecNumbers

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class TextViewDropdownUtil {
    companion object {
        /**
         * Sentinel id meaning no number. It is the preferences default when nothing is saved, the
         * id of the placeholder added to an empty list, and the menu item id for which no
         * selection is stored.
         */
        internal const val invalidRennotecNumberId = -1L
        /**
         * Action strings for the local broadcasts. Each setup method registers its receiver for
         * one of these and sends the same one when a menu item is picked.
         */
        internal const val VOICE_NUMBER_CHANGED_EVENT = "voiceNumberChanged"
        internal const val TEXT_NUMBER_CHANGED_EVENT = "textNumberChanged"

        /**
         * The click listener keeps the caller's textNumbers list and reads it on every tap, and
         * the method inserts into it when it is empty. Later changes to that list therefore appear
         * in the next menu. A null view is accepted because every view access uses ?., but the
         * receiver is still registered.
         */
        fun setupOutgoingTextNumberTextView(activity: Activity, textNumberTextView: TextView?, textNumbers: ArrayList<RennotecNumbers>, prependText: Boolean) {
            RennotecLog.log(Log.INFO, "Text Numbers", textNumbers.toString())
            val userPreferences = activity.getSharedPreferences("RennotecUser", 0)!!
            // Reading gives -1 when the key is absent, which leads to the prompt branch below.
            val selectedTextNumberId = userPreferences.getLong("OutgoingTextNumber", Companion.invalidRennotecNumberId)

            // For an empty list, a placeholder with the sentinel id is inserted so the menu still
            // has one entry, and the view shows the unavailable string. This check runs before the
            // saved id is looked at, so a saved id is ignored while the list is empty.
            if (textNumbers.size == 0) {
                textNumbers.add(0, RennotecNumbers(Companion.invalidRennotecNumberId, "None", false, true,
                true, "messaging_active"))
                textNumberTextView?.text = activity.resources.getString(R.string.unavailable_phone_number)
            }
            else if (selectedTextNumberId == Companion.invalidRennotecNumberId) {
                RennotecLog.log(Log.INFO, "Text Numbers", "Selected text number ID is invalid")
                textNumberTextView?.setText(activity.resources.getString(R.string.select_a_phone_number))
            }
            else {
                RennotecLog.log(Log.INFO, "Text Numbers", "Selected text number ID is invalid")
                RennotecLog.log(Log.INFO, "Voice Numbers", selectedTextNumberId.toString())
                // The probe carries only the stored id, and its other fields are placeholders. A
                // match therefore depends on RennotecNumbers equality comparing ids.
                val indexToSelect = textNumbers.indexOf(RennotecNumbers(selectedTextNumberId, "", false, false,
                false, null))

                // indexOf gives -1 when no entry matches, so this is a found check. For example,
                // saved id 42 at position 3 gives 3 and that entry is shown, while an id no longer
                // in the list gives -1 and falls through to the prompt.
                if (indexToSelect > Companion.invalidRennotecNumberId && indexToSelect < textNumbers.size) {
                    RennotecLog.log(Log.INFO, "Text Numbers", "Selecting number from textNumbers array")

                    // Parsing uses US as the default region, so a number without a country code is
                    // read as a US number. INTERNATIONAL then renders it with a +1 prefix, for
                    // example 2025550123 becomes +1 202-555-0123.
                    val formattedNumber = (activity.application as RennotecApplication).phoneNumberUtil.parse(textNumbers[indexToSelect].phoneNumber, "US")

                    // With prependText, the from string and a space come first. The receiver and
                    // the menu listener below make the same choice, so the view keeps one style.
                    if (prependText) textNumberTextView?.text = activity.resources.getString(R.string.from) + " " + (activity.application as RennotecApplication).phoneNumberUtil.format(formattedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    else textNumberTextView?.text = (activity.application as RennotecApplication).phoneNumberUtil.format(formattedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                }
                else {
                    RennotecLog.log(Log.INFO, "Text Numbers", "indexToSelect is out of bounds for textNumbers")
                    textNumberTextView?.setText(activity.resources.getString(R.string.select_a_phone_number))
                }
            }

            val bm = LocalBroadcastManager.getInstance(activity)

            // Shows the "action" extra of each broadcast exactly as received, without parsing or
            // formatting, prefixed the same way when prependText is set.
            val textMessagingObserver: BroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (prependText) textNumberTextView?.text = activity.resources.getString(R.string.from) + " " + intent.getStringExtra("action")
                    else textNumberTextView?.text = intent.getStringExtra("action")
                }
            }

            // The receiver is bound to this activity and view, and calling setup again registers
            // one more; each is unregistered when its view leaves its window.
            bm.registerReceiver(textMessagingObserver, IntentFilter(Companion.TEXT_NUMBER_CHANGED_EVENT))
            BroadcastUtils.unregisterOnDetach(textNumberTextView, textMessagingObserver)

            // The menu is rebuilt on each tap from the list's current contents. Each item id is
            // the number's id converted to Int, so a pick can be traced back to its list entry.
            textNumberTextView?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    val popupMenu = PopupMenu(activity, textNumberTextView)

                    for (textNumber in textNumbers) {
                        // Real numbers get parsed and formatted titles. The sentinel placeholder
                        // is added with its phoneNumber unparsed.
                        if (textNumber.id != Companion.invalidRennotecNumberId) {
                            val formattedNumber = (activity.application as RennotecApplication).phoneNumberUtil.parse(textNumber.phoneNumber, "US")
                            popupMenu.menu.add(0, textNumber.id.toInt(), 0, (activity.application as RennotecApplication).phoneNumberUtil.format(formattedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                        } else popupMenu.menu.add(0, textNumber.id.toInt(), 0, textNumber.phoneNumber)
                    }

                    popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            // The view is updated directly here. Any receiver registered for this
                            // event, including this view's own and those of other views set up
                            // with the same event, then gets the broadcast.
                            if (prependText) textNumberTextView?.text = activity.resources.getString(R.string.from) + " " + item.title
                            else textNumberTextView?.text = item.title

                            BroadcastUtil.broadcastDrawerEventIntent(Companion.TEXT_NUMBER_CHANGED_EVENT, item.title as String, activity)

                            val packageId = item.itemId

                            // Picking the placeholder (id -1) still changes the text and sends the
                            // broadcast, but saves nothing. For a real pick the id is saved first.
                            // The list is then searched again by id to save the entry's raw
                            // phoneNumber, not the formatted title, under a second key. Finally
                            // the application is told text messaging is active.
                            if (packageId != Companion.invalidRennotecNumberId.toInt()) {
                                storeSelectedNumber(activity, "OutgoingTextNumber", packageId.toLong())
                                storeSelectedNumber(activity, "OutgoingTextRennotecNumber", textNumbers[textNumbers.indexOf(RennotecNumbers(packageId.toLong(), "", true, false, false, null))].phoneNumber)
                                (activity.application as RennotecApplication).saveTextMesssagingActive()
                            }

                            return true
                        }
                    })

                    popupMenu.show()
                }
            })
        }

        /**
         * Follows the same steps as the text setup, with its own preference key, event and
         * receiver. A menu pick saves only the id, with no number string and no messaging flag.
         */
        fun setupOutgoingVoiceNumberTextView(activity: Activity, voiceNumberTextView: TextView?, voiceNumbers: ArrayList<RennotecNumbers>, prependText: Boolean) {
            RennotecLog.log(Log.INFO, "Voice Numbers", voiceNumbers.toString())
            val userPreferences = activity.getSharedPreferences("RennotecUser",0)!!
            val selectedVoiceNumberId = userPreferences.getLong("OutgoingVoiceNumber", Companion.invalidRennotecNumberId)

            if (voiceNumbers.size == 0) {
                voiceNumbers.add(0, RennotecNumbers(Companion.invalidRennotecNumberId, "None", false, true,
                true, "messaging_active"))
                voiceNumberTextView?.text = activity.resources.getString(R.string.unavailable_phone_number)
            }
            else if (selectedVoiceNumberId == Companion.invalidRennotecNumberId) {
                RennotecLog.log(Log.INFO, "Text Numbers", "Selected text number ID is invalid")
                voiceNumberTextView?.setText(activity.resources.getString(R.string.select_a_phone_number))
            }
            else {
                RennotecLog.log(Log.INFO, "Voice Numbers", "Selected voice number ID is not invalid")
                RennotecLog.log(Log.INFO, "Voice Numbers", selectedVoiceNumberId.toString())
                val indexToSelect = voiceNumbers.indexOf(RennotecNumbers(selectedVoiceNumberId, "", false, false,
                false, null))

                if (indexToSelect > Companion.invalidRennotecNumberId && indexToSelect < voiceNumbers.size) {
                    RennotecLog.log(Log.INFO, "Voice Numbers", "Selecting number from voiceNumbers array")

                    val formattedNumber = (activity.application as RennotecApplication).phoneNumberUtil.parse(voiceNumbers[indexToSelect].phoneNumber, "US")

                    if (prependText) voiceNumberTextView?.text = activity.resources.getString(R.string.from) + " " + (activity.application as RennotecApplication).phoneNumberUtil.format(formattedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    else voiceNumberTextView?.text = (activity.application as RennotecApplication).phoneNumberUtil.format(formattedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                }
                else {
                    RennotecLog.log(Log.INFO, "Voice Numbers", "indexToSelect is past size of voiceNumbers array")
                    voiceNumberTextView?.setText(activity.resources.getString(R.string.select_a_phone_number))
                }
            }

            val bm = LocalBroadcastManager.getInstance(activity)

            val voiceMessagingObserver: BroadcastReceiver = object : BroadcastReceiver()  {
                override fun onReceive(context: Context, intent: Intent) {
                    if (prependText) voiceNumberTextView?.text = activity.resources.getString(R.string.from) + " " + intent.getStringExtra("action")
                    else voiceNumberTextView?.text = intent.getStringExtra("action")
                }
            }

            bm.registerReceiver(voiceMessagingObserver, IntentFilter(Companion.VOICE_NUMBER_CHANGED_EVENT))
            BroadcastUtils.unregisterOnDetach(voiceNumberTextView, voiceMessagingObserver)

            voiceNumberTextView?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    val popupMenu = PopupMenu(activity, voiceNumberTextView)

                    for (voiceNumber in voiceNumbers) {
                        if (voiceNumber.id != Companion.invalidRennotecNumberId) {
                            val formattedNumber = (activity.application as RennotecApplication).phoneNumberUtil.parse(voiceNumber.phoneNumber, "US")
                            popupMenu.menu.add(0, voiceNumber.id.toInt(), 0, (activity.application as RennotecApplication).phoneNumberUtil.format(formattedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                        }
                        else popupMenu.menu.add(0, voiceNumber.id.toInt(), 0, voiceNumber.phoneNumber)
                    }

                    popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            if (prependText) voiceNumberTextView?.text = activity.resources.getString(R.string.from) + " " + item.title
                            else voiceNumberTextView?.text = item.title

                            BroadcastUtil.broadcastDrawerEventIntent(Companion.VOICE_NUMBER_CHANGED_EVENT, item.title as String, activity)

                            val numberGroupId = item.itemId

                            // The placeholder id -1 is never saved. Any other pick is written
                            // under OutgoingVoiceNumber, which the next setup call reads back to
                            // choose the shown number.
                            if (numberGroupId != Companion.invalidRennotecNumberId.toInt()) storeSelectedNumber(activity, "OutgoingVoiceNumber", numberGroupId.toLong())

                            return true
                        }
                    })

                    popupMenu.show()
                }
            })
        }

        /**
         * Writes the id only when it differs from the stored one. The comparison uses 0 as the
         * default, so when the key is absent any nonzero id is written; for example, a first pick
         * of id 42 compares 0 with 42 and commits. commit writes synchronously, here on the thread
         * running the menu click.
         */
        private fun storeSelectedNumber(activity: Activity?, userPreferencesKey: String, rennotecNumberId: Long) {
            val userPreferences = activity?.getSharedPreferences("RennotecUser",0)!!
            val editor = userPreferences.edit()

            if (userPreferences.getLong(userPreferencesKey, 0) != rennotecNumberId) {
                editor.putLong(userPreferencesKey, rennotecNumberId)
                editor.commit()
            }
        }

        /**
         * String counterpart of the id overload. A missing key reads as null, which never equals
         * the non-null argument, so the first save always writes. Later saves skip the write when
         * the number is unchanged.
         */
        private fun storeSelectedNumber(activity: Activity?, userPreferencesKey: String, rennotecNumber: String) {
            val userPreferences = activity?.getSharedPreferences("RennotecUser",0)!!
            val editor = userPreferences.edit()

            if (rennotecNumber != userPreferences.getString(userPreferencesKey, null)) {
                editor.putString(userPreferencesKey, rennotecNumber)
                editor.commit()
            }
        }
    }
}
