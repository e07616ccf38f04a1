/*
 * Binds TextViews to the user's outgoing text and voice numbers. Each bind reads the chosen id
 * from the "RennotecUser" preferences, finds the matching RennotecNumber in the given list, and
 * shows it in international form; it shows a prompt string when nothing matches. Clicking the view
 * opens a PopupMenu of the list, and picking an entry relabels the view and sends a local
 * broadcast with the chosen title. Unless the pick is the None entry, it is also saved to the same
 * preferences the binds read. Each bind call registers a receiver for its kind's broadcast, so a
 * pick in one view also relabels the other bound views of that kind.
 */
package com.rennotec.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.api.model.RennotecNumber
import com.rennotec.logging.Logger
import com.rennotec.util.BroadcastUtils.Helpers
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

/**
 * Holds no instance state; every member lives in the companion object, so callers use
 * NumberSelection.bindTextNumbers and bindVoiceNumbers directly.
 */
class NumberSelection {

    companion object {
        /**
         * Marks "no number chosen" in three places: the default for preference reads, the id of
         * the placeholder None entry, and, as -1 after toInt, the menu item id whose pick is not
         * saved. Because indexOf also returns -1 on no match, NO_SELECTION_ID + 1 is the first
         * valid index, 0.
         */
        private val NO_SELECTION_ID: Long = -1L
        /**
         * Each kind has its own local broadcast action, and each receiver listens only to its own
         * kind, so a voice pick never relabels a text view.
         */
        private val VOICE_CHANGED_ACTION = "voiceNumberChanged"
        private val TEXT_CHANGED_ACTION = "textNumberChanged"

        /**
         * Lets code outside this class refer to the text-change action; the voice action has no
         * such accessor.
         */
        val textChangedAction: String
            get() = TEXT_CHANGED_ACTION

        /**
         * Commit a long value to a preference key
         *
         * @param key   key of preference
         * @param value long value to save in preference
         */
        private fun commitLong(activity: Activity?, key: String, value: Long) {
            // Uses the same private "RennotecUser" file that the binds read the stored ids from.
            val sharedPreferences = activity?.getSharedPreferences("RennotecUser", Activity.MODE_PRIVATE)!!
            val editor = sharedPreferences.edit()

            // The read defaults to NO_SELECTION_ID, as the binds' reads do. A value equal to the
            // stored one causes no write.
            val pref = sharedPreferences.getLong(key, NO_SELECTION_ID)
            if (pref != value) {
                editor.putLong(key, value)
                // commit writes before returning, on the calling thread, which here is the menu
                // click handler.
                editor.commit()
            }
        }

        /**
         * Commit a string value to a preference key
         *
         * @param key   key of preference
         * @param value string value to save in preference
         */
        private fun commitString(activity: Activity?, key: String, value: String) {
            val sharedPreferences = activity?.getSharedPreferences("RennotecUser", Activity.MODE_PRIVATE)!!
            val editor = sharedPreferences.edit()
            // A missing key reads as null, so the first save of any number always writes.
            if (sharedPreferences.getString(key, null) != value) {
                editor.putString(key, value)
                editor.commit()
            }
        }

        /**
         * Sets the view's label for the stored text number, then wires up its receiver and click
         * menu. useFromString prefixes every label with the R.string.from text. The click listener
         * keeps this same list object and reads it on each click, so the menu shows whatever the
         * list holds at click time.
         */
        fun bindTextNumbers(activity: Activity, textNumberView: TextView?, textNumbers: ArrayList<RennotecNumber>,
                            useFromString: Boolean) {
            Logger.log(Log.INFO, "Text Numbers", textNumbers.toString())
            val sharedPreferences = activity.getSharedPreferences("RennotecUser", Activity.MODE_PRIVATE)!!
            // OutgoingTextNumber is the key the text menu saves to; a missing key reads as
            // NO_SELECTION_ID.
            val selectedTextNumberId = sharedPreferences.getLong("OutgoingTextNumber", NO_SELECTION_ID)

            if (textNumbers.size == 0) {
                // With no numbers, a None entry with id NO_SELECTION_ID is inserted into the
                // caller's list, so the menu still has one item. Its number field holds the label
                // "None", which the menu shows without parsing.
                textNumbers.add(0, RennotecNumber(NO_SELECTION_ID, "None", false, true, true, "messaging_active"))
                textNumberView?.text = activity.resources.getString(R.string.unavailable_phone_number)
            } else {
                Logger.log(Log.INFO, "Text Numbers", "Selected text number ID is invalid")
                // No stored choice, so the view shows the prompt without looking anything up.
                if (selectedTextNumberId == NO_SELECTION_ID) {
                    textNumberView?.text = activity.resources.getString(R.string.select_a_phone_number)
                } else {
                    Logger.log(Log.INFO, "Voice Numbers", selectedTextNumberId.toString())
                    // This probe carries only the stored id. The other fields are placeholders, so
                    // finding it depends on how RennotecNumber compares entries.
                    val textNumber = RennotecNumber(selectedTextNumberId, "", false, false, false, null)
                    val indexToSelect = textNumbers.indexOf(textNumber)

                    // The range is 0 until size, and indexOf gives -1 on no match. Example: a
                    // stored id of 42 that is absent from a three-entry list gives -1, which fails
                    // the check and shows the select prompt; a match at position 2 passes.
                    if (indexToSelect in (NO_SELECTION_ID + 1) until textNumbers.size) {
                        Logger.log(Log.INFO, "Text Numbers", "Selecting number from textNumbers array")
                        // Region "US" only applies to numbers written without a country code. The
                        // result is formatted in international form, as the menu titles are, so
                        // this label looks the same as one set after a pick.
                        val pn = (activity.application as RennotecApplication).phoneUtil
                            .parse(textNumbers[indexToSelect].number, "US")
                        if (useFromString) {
                            textNumberView?.text = activity.resources.getString(R.string.from) + " " +
                                    (activity.application as RennotecApplication).phoneUtil
                                        .format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                        } else {
                            textNumberView?.text = (activity.application as RennotecApplication).phoneUtil
                                .format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                        }
                    } else {
                        Logger.log(Log.INFO, "Text Numbers", "indexToSelect is out of bounds for textNumbers")
                        textNumberView?.text = activity.resources.getString(R.string.select_a_phone_number)
                    }
                }
            }

            //If the user selects a new number, change the TextView message
            val textNumberReceiver = TextNumberReceiver(useFromString, textNumberView, activity)
            // Each call registers a new receiver for TEXT_CHANGED_ACTION, tied to this view and
            // activity, until the view leaves its window.
            LocalBroadcastManager.getInstance(activity).registerReceiver(textNumberReceiver,
                IntentFilter(TEXT_CHANGED_ACTION))
            Helpers.unregisterOnDetach(textNumberView, textNumberReceiver)

            // The listener captures the list as it stands after any None insertion above.
            textNumberView?.setOnClickListener(TextNumberClickListener(activity, textNumberView, textNumbers,
                useFromString))
        }

        /**
         * Follows the same steps as bindTextNumbers, but reads the OutgoingVoiceNumber key and
         * listens for VOICE_CHANGED_ACTION.
         */
        fun bindVoiceNumbers(activity: Activity, voiceNumberView: TextView?, voiceNumbers: ArrayList<RennotecNumber>,
                             useFromString: Boolean) {
            Logger.log(Log.INFO, "Voice Numbers", voiceNumbers.toString())
            val sharedPreferences = activity.getSharedPreferences("RennotecUser", Activity.MODE_PRIVATE)!!
            val selectedVoiceNumberId = sharedPreferences.getLong("OutgoingVoiceNumber", NO_SELECTION_ID)

            if (voiceNumbers.size == 0) {
                voiceNumbers.add(0, RennotecNumber(NO_SELECTION_ID, "None", false, true, true, "messaging_active"))
                voiceNumberView?.text = activity.resources.getString(R.string.unavailable_phone_number)
            } else {
                if (selectedVoiceNumberId == NO_SELECTION_ID) {
                    Logger.log(Log.INFO, "Text Numbers", "Selected text number ID is invalid")
                    voiceNumberView?.text = activity.resources.getString(R.string.select_a_phone_number)
                } else {
                    Logger.log(Log.INFO, "Voice Numbers", "Selected voice number ID is not invalid")
                    Logger.log(Log.INFO, "Voice Numbers", selectedVoiceNumberId.toString())
                    // As in the text bind, only the id in this probe carries meaning, so finding
                    // the entry depends on how RennotecNumber compares entries.
                    val voiceNumber = RennotecNumber(selectedVoiceNumberId, "", false, false, false, null)
                    val indexToSelect = voiceNumbers.indexOf(voiceNumber)
                    if (indexToSelect in (NO_SELECTION_ID + 1) until voiceNumbers.size) {
                        Logger.log(Log.INFO, "Voice Numbers", "Selecting number from voiceNumbers array")
                        val pn = (activity.application as RennotecApplication).phoneUtil
                            .parse(voiceNumbers[indexToSelect].number, "US")
                        if (useFromString) {
                            voiceNumberView?.text = activity.resources.getString(R.string.from) + " " +
                                    (activity.application as RennotecApplication).phoneUtil
                                        .format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                        } else {
                            voiceNumberView?.text = (activity.application as RennotecApplication).phoneUtil
                                .format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                        }
                    } else {
                        Logger.log(Log.INFO, "Voice Numbers", "indexToSelect is past size of voiceNumbers array")
                        voiceNumberView?.text = activity.resources.getString(R.string.select_a_phone_number)
                    }

                }
            }

            //If the user selects a new number, change the TextView message
            val voiceNumberReceiver = VoiceNumberReceiver(useFromString, voiceNumberView, activity)
            // Registers a new receiver on every call, paired with the detach unregistration on the
            // next line, as in the text bind.
            LocalBroadcastManager.getInstance(activity)
                .registerReceiver(voiceNumberReceiver, IntentFilter(VOICE_CHANGED_ACTION))
            Helpers.unregisterOnDetach(voiceNumberView, voiceNumberReceiver)

            voiceNumberView?.setOnClickListener(VoiceNumberClickListener(activity, voiceNumberView, voiceNumbers,
                useFromString))
        }

        /**
         * Builds a fresh PopupMenu from the list on each click, so the items match the list's
         * contents at that moment.
         */
        private class TextNumberClickListener(private val activity: Activity, private val view: TextView?,
                                              private val list: ArrayList<RennotecNumber>,
                                              private val useFromString: Boolean) : View.OnClickListener {
            override fun onClick(v: View?) {
                //Declare PopupMenu, a drop down menu
                val textNumberSelectPopup = PopupMenu(activity, view)

                //Add each phone number to the PopupMenu
                for (textNumber in list) {
                    //If the phone number is not the default, format it in international format
                    if (textNumber.id != NO_SELECTION_ID) {
                        val pn = (activity.application as RennotecApplication).phoneUtil.parse(textNumber.number, "US")
                        // Menu item ids are the number ids narrowed to Int. The pick handler
                        // widens them back to Long to save them and to look up the entry, so only
                        // ids within Int range map back to their list entry.
                        textNumberSelectPopup.menu.add(Menu.NONE, textNumber.id.toInt(),
                            Menu.NONE, (activity.application as RennotecApplication).phoneUtil
                                .format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                    } else {
                        // The None entry's number field is a label, not a phone number, so it is
                        // added without parsing.
                        textNumberSelectPopup.menu.add(Menu.NONE, textNumber.id.toInt(),
                            Menu.NONE, textNumber.number)
                    }
                }

                textNumberSelectPopup.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        if (useFromString) {
                            view?.text = activity.resources.getString(R.string.from) + " " + item.title
                        } else {
                            view?.text = item.title
                        }

                        // The title is the displayed international form, or "None", and receivers
                        // copy it onto other text views. The broadcast goes out even for None, so
                        // those views show "None" while the stored choice stays unchanged.
                        Helpers.sendLocalBroadcast(textChangedAction, item.title as String, activity)

                        //If the user didn't select the None option save the phone number
                        if (item.itemId != NO_SELECTION_ID.toInt()) {
                            // Saves the id, which bindTextNumbers reads back, and under
                            // OutgoingTextRennotecNumber the unformatted number of the entry found
                            // with an id-only probe. It then marks text messaging active on the
                            // application.
                            commitLong(activity, "OutgoingTextNumber", item.itemId.toLong())
                            commitString(activity, "OutgoingTextRennotecNumber", list[list.indexOf(
                                RennotecNumber(item.itemId.toLong(), "", true, false, false, null))].number)
                            (activity.application as RennotecApplication).setTextMessagingActive()
                        }

                        // Returning true reports the menu click as handled.
                        return true
                    }
                })

                //The menu will drop down
                textNumberSelectPopup.show()
            }
        }


        /**
         * Relabels its view from the "action" string extra of a text-change broadcast. This
         * includes broadcasts from its own view's menu, which repeat the label already set there.
         */
        private class TextNumberReceiver(private val useFromString: Boolean, private val view: TextView?,
                                         private val activity: Activity) : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (useFromString) {
                    // In a string template, a missing extra becomes the literal text "null".
                    view?.text =
                        "${activity.resources.getString(R.string.from)} ${intent.getStringExtra(
                            "action")}"
                } else {
                    view?.text = intent.getStringExtra("action")
                }
            }
        }

        /**
         * Mirrors TextNumberClickListener, except that a pick saves only the id under
         * OutgoingVoiceNumber and changes no messaging state.
         */
        private class VoiceNumberClickListener(private val activity: Activity, private val view: TextView?,
                                               private val list: ArrayList<RennotecNumber>,
                                               private val useFromString: Boolean) : View.OnClickListener {
            override fun onClick(v: View?) {
                //Declare PopupMenu, a drop down menu
                val voiceNumberSelectPopup = PopupMenu(activity, view)

                //Add each phone number to the PopupMenu
                for (voiceNumber in list) {
                    if (voiceNumber.id != NO_SELECTION_ID) {
                        val pn = (activity.application as RennotecApplication).phoneUtil.parse(voiceNumber.number, "US")
                        voiceNumberSelectPopup.menu.add(Menu.NONE, voiceNumber.id.toInt(), Menu.NONE,
                            (activity.application as RennotecApplication).phoneUtil
                                .format(pn, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                    } else {
                        voiceNumberSelectPopup.menu.add(Menu.NONE, voiceNumber.id.toInt(), Menu.NONE,
                            voiceNumber.number)
                    }
                }

                voiceNumberSelectPopup.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        if (useFromString) {
                            view?.text = activity.resources.getString(R.string.from) + " " + item.title
                        } else {
                            view?.text = item.title
                        }

                        // Uses the private action constant directly, since there is no voice
                        // accessor like textChangedAction.
                        Helpers.sendLocalBroadcast(VOICE_CHANGED_ACTION, item.title as String, activity)

                        //If the user didn't select the None option save the phone number
                        if (item.itemId != NO_SELECTION_ID.toInt()) {
                            // Choosing None skips this step, so the previously stored voice id
                            // stays in place and the next bind still shows it.
                            commitLong(activity, "OutgoingVoiceNumber", item.itemId.toLong())
                        }
                        return true
                    }
                })

                //The menu will drop down
                voiceNumberSelectPopup.show()
            }
        }


        /**
         * Relabels its view exactly as TextNumberReceiver does, but is registered only for
         * VOICE_CHANGED_ACTION.
         */
        private class VoiceNumberReceiver(private val useFromString: Boolean, private val view: TextView?,
                                          private val activity: Activity) : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (useFromString) {
                    view?.text =
                        "${activity.resources.getString(R.string.from)} ${intent.getStringExtra(
                            "action")}"
                } else {
                    view?.text = intent.getStringExtra("action")
                }
            }
        }

    }

}
