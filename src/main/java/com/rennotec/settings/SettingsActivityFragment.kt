/*
 * Shows the settings screen. It lists the user's outgoing voice and text numbers and lets the user
 * edit the device's own phone number. Cached numbers are read as JSON from shared preferences in
 * onCreateView, split into voice and text lists, and bound to two views. onResume and a
 * visible-hint change then ask the API for fresh numbers and rebind the views only when the result
 * differs from the cache. The device number field is prefilled from the saved value or the
 * telephony line number, and it is saved on DONE or focus loss. The disposable field links
 * refreshRennotecNumbers and onPause.
 */
package com.rennotec.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.TelephonyManager
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.api.model.RennotecNumber
import com.rennotec.api.model.RennotecNumbersArray
import com.rennotec.logging.Logger
import com.rennotec.util.HttpErrors
import com.rennotec.util.NavDrawerSetup
import com.rennotec.util.NumberSelection
import com.rennotec.util.PhoneNumberNormalizer
import com.rennotec.util.PreferencesStore
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SettingsActivityFragment : Fragment() {

    private var voiceNumberView : TextView? = null
    private var textNumberView : TextView? = null
    private var helpAndSupportView : TextView? = null
    private var feedbackView : TextView? = null
    /**
     * Last decoded or fetched set of numbers, and the only input of both filter methods, so it
     * must be set before either filter runs.
     */
    private var rennotecNumbers: RennotecNumbersArray? = null
    /**
     * Derived by filterVoiceNumbers and rebuilt from rennotecNumbers on every call.
     */
    private var voiceNumbers: ArrayList<RennotecNumber>? = null
    private var textNumbers: ArrayList<RennotecNumber>? = null
    /**
     * Set in onCreate; onCreateView and refreshRennotecNumbers read it, which relies on the
     * lifecycle running onCreate first.
     */
    private lateinit var repository: PreferencesStore
    private var devicePhoneNumberEditText : AppCompatEditText? = null
    /**
     * Holds the in-flight listAccountNumbers subscription, or null before the first refresh.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        repository = PreferencesStore(requireActivity().getSharedPreferences("RennotecUser",
                Context.MODE_PRIVATE))
    }

    /**
     * Keeps, in their original order, only entries whose voiceEnabled is exactly true; false and
     * null are both left out.
     */
    private fun filterVoiceNumbers() {
        voiceNumbers = this.rennotecNumbers?.rennotecNumbers?.filter {
            it.voiceEnabled == true
        } as ArrayList<RennotecNumber>
    }

    /**
     * Keeps only entries whose textMessagingStatus equals "messaging_active"; any other status,
     * including null, is left out.
     */
    private fun filterTextNumbers() {
        textNumbers = this.rennotecNumbers?.rennotecNumbers?.filter {
            it.textMessagingStatus == "messaging_active"
        } as ArrayList<RennotecNumber>
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.fragment_settings, container, false)
        // The number views are looked up only when cached JSON exists, so with no cache
        // voiceNumberView and textNumberView stay null for the life of this view.
        val storedNumbersJson = repository.userRennotecNumbers
        if (storedNumbersJson != null) {
            rennotecNumbers = (activity?.application as RennotecApplication).jsonSerializer
                    .fromJson(storedNumbersJson, RennotecNumbersArray::class.java)
            Logger.log(Log.INFO, "Relaybird Numbers", rennotecNumbers.toString())
            voiceNumberView = view.findViewById(R.id.outgoingVoiceNumberTextView)
            // filterVoiceNumbers reads the field assigned just above, so this call must come after
            // the JSON is decoded.
            filterVoiceNumbers()
            NumberSelection.bindVoiceNumbers(activity!!, voiceNumberView, voiceNumbers!!, false)
            textNumberView = view.findViewById(R.id.outgoingTextNumberTextView)
            filterTextNumbers()
            NumberSelection.bindTextNumbers(activity!!, textNumberView, textNumbers!!, false)
        }

        helpAndSupportView = view.findViewById(R.id.helpAndSupport)
        // Hands the help URL from string resources to whichever app handles ACTION_VIEW for it.
        helpAndSupportView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.helpUrl))
                startActivity(intent)
            }
        })

        feedbackView = view.findViewById(R.id.feedbackAndSuggestions)
        // Works the same way as the help link, using the feedback URL resource.
        feedbackView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.feedbackUrl))
                startActivity(intent)
            }
        })

        devicePhoneNumberEditText = view.findViewById(R.id.devicePhoneNumberEditText)
        // Prefills the field and attaches its listeners; see bindDevicePhoneNumberField for the
        // fallback order.
        bindDevicePhoneNumberField(devicePhoneNumberEditText)

        val toolbar = view.findViewById<Toolbar>(R.id.settingsToolbar)
        NavDrawerSetup.setupDrawer(activity!!, toolbar, resources)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Starts a new fetch on every resume, because onPause disposes the previous one.
     */
    override fun onResume() {
        super.onResume()
        Logger.log(Log.INFO, "Settings", "onResume called!")
        refreshRennotecNumbers();
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The activity check matters because refreshRennotecNumbers reaches the application
        // through activity, and this hint can arrive while the fragment is not attached.
        if (activity != null && isVisibleToUser) {
            refreshRennotecNumbers();
        }
    }

    private fun hideKeyboard(view: View?) {
        val imm = this.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A null view gives a null window token.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun refreshRennotecNumbers() {
        Logger.log(Log.INFO, "Settings", "Refreshing Relaybird phone numbers")
        // Call the API and update user's numbers
        val api = (activity?.application as RennotecApplication).apiService
        // The subscription is kept so onPause can dispose it. Each resume or visible-hint change
        // disposes the previous request and starts a new one.
        disposable?.dispose()
        // The request runs on the IO scheduler, and both callbacks run on the main thread, so they
        // can touch the views directly.
        disposable = api
                .listAccountNumbers(repository.userToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { rennotecNumbers ->
                            val storedNumbersJson = repository.userRennotecNumbers
                            // With no cache yet, the response is only saved and the views are not
                            // rebound; the next refresh then compares against this saved copy.
                            if (storedNumbersJson != null) {
                                val existingRennotecNumbers = (activity?.application as RennotecApplication).jsonSerializer
                                        .fromJson(storedNumbersJson, RennotecNumbersArray::class.java)
                                // Compares the lists element by element using RennotecNumber
                                // equality, so the same numbers in a different order count as a
                                // change.
                                if (existingRennotecNumbers.rennotecNumbers == rennotecNumbers.rennotecNumbers) {
                                    Logger.log(Log.INFO, "Settings", "Relaybird numbers are still the same, skipping update")
                                } else {
                                    Logger.log(Log.INFO, "Settings", "Relaybird numbers are different, updating")
                                    (activity?.application as RennotecApplication).saveRennotecNumbers(rennotecNumbers)
                                    // The field must be updated before filtering, because both
                                    // filters read this.rennotecNumbers.
                                    this@SettingsActivityFragment.rennotecNumbers = rennotecNumbers
                                    // Update the number views with any new values provided
                                    filterTextNumbers()
                                    // Text and voice bindings do not depend on each other; each
                                    // needs only its own filter to have run first.
                                    NumberSelection.bindTextNumbers(activity!!, textNumberView, textNumbers!!, false)
                                    filterVoiceNumbers()
                                    NumberSelection.bindVoiceNumbers(activity!!, voiceNumberView, voiceNumbers!!, false)
                                }
                            } else {
                                (activity?.application as RennotecApplication).saveRennotecNumbers(rennotecNumbers)
                            }
                        },
                        Consumer { error ->
                            Logger.log(Log.INFO, "Error", "Error updating the Relaybird numbers")
                            Logger.log(Log.INFO, "Error", error.toString())
                            // The activity is captured once, so the null check and the call see
                            // the same reference even if the fragment detaches in between.
                            val currentActivity = activity
                            if (currentActivity != null) {
                                HttpErrors.handleUnauthorized(currentActivity, error)
                            }
                        }
                )
    }

    /**
     * Returns true only when a number was saved. Example: if normalize yields "5550001111", it
     * gains a leading 1 to become "15550001111", which is 11 digits, so it is parsed and saved.
     * "1555000111" already starts with 1, stays 10 digits and is rejected. Null or empty
     * normalization also returns false.
     */
    private fun saveDevicePhoneNumber(userEnteredNumber: String): Boolean {
        var phoneNumber = PhoneNumberNormalizer.normalize(userEnteredNumber)
        if (!phoneNumber.isNullOrEmpty()) {
            // Assume 'US' and add leading 1 if necessary
            if (phoneNumber!!.first() != '1') {
                Logger.log(Log.INFO, "Settings",
                        "User entered phone number did not have a leading 1, adding it now")
                phoneNumber = "1" + phoneNumber
            }
            // If the phone number is too short or too long, do not attempt to save
            if (phoneNumber.length == 11) {
                Logger.log(Log.INFO, "Settings",
                        "User entered phone number of correct length, attempting to parse")
                // If the call throws NumberParseException, nothing is saved, no snackbar is shown, and false is
                // returned so the caller marks the field with an error.
                try {
                    (activity?.application as RennotecApplication)
                            .phoneUtil
                            .parse(phoneNumber, "US")
                    // Only the digit string is saved, not a formatted form. The parse result is
                    // discarded, and parse is used here purely as a validity check.
                    Logger.log(Log.INFO, "Settings", "Saving user entered phone number")
                    (activity?.application as RennotecApplication)
                            .saveDevicePhoneNumber(phoneNumber)
                } catch (e: NumberParseException) {
                    Logger.log(Log.INFO, "Settings", "NumberParseException while saving user device phone number")
                    return false
                }
                // The snackbar is anchored to settingsLayout, which is looked up in the hosting
                // activity rather than in this fragment's view.
                val layout = activity?.findViewById<View>(R.id.settingsLayout)!!
                val snackbar = Snackbar.make(layout, "Phone number saved", Snackbar.LENGTH_LONG)
                snackbar.show()
                return true
            } else {
                Logger.log(Log.INFO, "Settings", "Did not save user entered phone number")
            }
        }
        return false
    }

    private fun bindDevicePhoneNumberField(editText: EditText?) {
        // Fallback order for the prefill: first the saved preference, then the device's line
        // number, otherwise the field is left empty.
        val phoneNumber = repository.userDevicePhoneNumber
        // First check if we have a saved phone number from a previous entry
        if (!phoneNumber.isNullOrEmpty()) {
            Logger.log(Log.INFO, "Settings", "Found saved phone number in shared preferences")
            // Parsed with US as the default region, so a number without a country code is read as
            // a US number before INTERNATIONAL formatting.
            val parsedNumber = (activity?.application as RennotecApplication)
                    .phoneUtil.parse(phoneNumber, "US")
            if (editText != null) {
                editText.setText(
                        SpannableStringBuilder((activity?.application as RennotecApplication)
                                .phoneUtil
                                .format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)))
            }
        } else {
            Logger.log(Log.INFO, "Settings",
                    "No saved phone number in shared preferences, attempting to get it from device")
            // The line number is read only if READ_PHONE_STATE is already granted; this method
            // never requests the permission.
            if (ContextCompat.checkSelfPermission(this.activity!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                val tm = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                val phoneNumber = tm?.line1Number
                // line1Number can be null or empty, for example when the SIM does not expose it,
                // and then the field stays blank.
                if (!phoneNumber.isNullOrEmpty()) {
                    Logger.log(Log.INFO, "Settings", "Found phone number on device")
                    val parsedNumber = (activity?.application as RennotecApplication)
                            .phoneUtil.parse(phoneNumber, "US")
                    if (editText != null) {
                        editText.setText(SpannableStringBuilder((activity?.application as RennotecApplication)
                                .phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)))
                    }
                } else {
                    Logger.log(Log.INFO, "Settings", "No phone number found on device")
                }
            }
        }

        // Add editor action listener for when the user hits DONE
        editText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        handleDeviceNumberEntry(editText)
                        return true
                    }
                    else -> return false
                }
            }
        })

        // Add focus change listener to detect when the edit text loses focus
        editText?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            // Both DONE and a later loss of focus call handleDeviceNumberEntry, so the same entry
            // can be validated and saved more than once.
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // Clearing the hint on focus leaves an empty field blank while typing;
                    // handleDeviceNumberEntry restores the hint if the field is still empty.
                    editText.setHint("")
                    editText.isCursorVisible = true
                    showKeyboard(editText)
                } else {
                    handleDeviceNumberEntry(editText)
                }
            }
        })

        // Format phone numbers automatically via PhoneNumberFormattingTextWatcher
        editText?.addTextChangedListener(
                // Disable the deprecated warning because we already check for SDK version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    PhoneNumberFormattingTextWatcher("US")
                else @Suppress("DEPRECATION") PhoneNumberFormattingTextWatcher())
    }

    private fun showKeyboard(view: View) {
        val imm = this.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 requests the keyboard with no extra show options.
        imm.showSoftInput(view, 0)
    }

    private fun handleDeviceNumberEntry(editText: EditText?) {
        // An empty field only restores the hint; no save is attempted and no error is set.
        if (editText?.text.toString().isEmpty()) {
            editText?.hint = getString(R.string.your_cell_phone_number_hint_message)
        } else {
            if (saveDevicePhoneNumber(editText?.text.toString())) {
                Logger.log(Log.INFO, "Settings",
                        "Saved device phone number after DONE editor action")
            } else {
                Logger.log(Log.INFO, "Settings",
                        "Did not save user entered phone number after DONE editor action")
                // Shown for every false result from saveDevicePhoneNumber, which covers a wrong
                // length, a parse failure or an empty normalized number.
                editText?.error = getString(R.string.invalid_device_phone_number)
            }
        }
        // Runs on every path, so the keyboard closes and the cursor hides whether or not the save
        // succeeded.
        hideKeyboard(editText)
        editText?.isCursorVisible = false
    }

    override fun onPause() {
        super.onPause()
        // Stops the pending request so its callbacks do not run while paused; onResume starts a
        // fresh one.
        disposable?.dispose()
    }
}
