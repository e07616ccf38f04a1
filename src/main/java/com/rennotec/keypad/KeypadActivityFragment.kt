package com.rennotec.keypad

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.api.model.RennotecNumber
import com.rennotec.api.model.RennotecNumbersArray
import com.rennotec.binding.AbstractDetailsBinding
import com.rennotec.binding.KeypadBinding
import com.rennotec.contacts.ContactsHelper
import com.rennotec.logging.Logger
import com.rennotec.text.PhonePasteCallback
import com.rennotec.util.NavDrawerSetup
import com.rennotec.util.NumberSelection
import com.rennotec.util.PhoneCallHelper
import com.rennotec.util.PreferencesStore
import com.rennotec.view.CutCopyPasteEditText
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * The keypad section of the main screen: the number is typed on the keys, pasted, picked from the
 * contacts or sent by the call history ("numberToCall" with "phoneNumber"); the call goes out from
 * the outgoing voice number chosen in the toolbar.
 */
class KeypadActivityFragment : Fragment() {
    private lateinit var binding: KeypadBinding
    private lateinit var callHelper: PhoneCallHelper
    private val disposables = CompositeDisposable()
    private var numberField: CutCopyPasteEditText? = null
    private var callerName: TextView? = null
    private var deleteButton: View? = null

    private val numberReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.log(Log.INFO, "Keypad", "Received a number to call")
            numberField?.setText(intent.getStringExtra("phoneNumber"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callHelper = PhoneCallHelper(this, "Keypad")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_keypad, container, false)
        // The keys get their texts now rather than on the next frame.
        binding.executePendingBindings()
        val view = binding.root
        NavDrawerSetup.setupDrawer(requireActivity(), view.findViewById(R.id.keypadToolbar), resources)
        numberField = view.findViewById(R.id.numberToCall)
        callerName = view.findViewById(R.id.callerName)
        deleteButton = view.findViewById(R.id.keypadDelete)

        for (key in listOf(binding.keyOne, binding.keyTwo, binding.keyThree, binding.keyFour, binding.keyFive,
                binding.keySix, binding.keySeven, binding.keyEight, binding.keyNine, binding.keyAsterisk,
                binding.keyZero, binding.keyDash)) {
            key.root.setOnClickListener { type(key) }
        }
        // A long press on 0 types its subtitle, the "+" of international numbers.
        binding.keyZero.root.setOnLongClickListener {
            numberField?.append(getString(R.string.keyboard_0_subtitle))
            true
        }
        deleteButton?.setOnClickListener {
            val text = numberField?.text
            if (!text.isNullOrEmpty()) text.delete(text.length - 1, text.length)
        }
        deleteButton?.setOnLongClickListener {
            numberField?.setText("")
            true
        }
        numberField?.setOnCutCopyPasterListener(PhonePasteCallback(numberField!!))
        numberField?.addTextChangedListener(NumberWatcher())
        view.findViewById<View>(R.id.openContactsKeypad).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT)
        }
        view.findViewById<View>(R.id.btn_main_keypad_action).setOnClickListener { placeCall() }
        bindVoiceNumbers(view.findViewById(R.id.toolbarSelectNumber))

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(numberReceiver, IntentFilter("numberToCall"))
        return view
    }

    private fun type(key: AbstractDetailsBinding) {
        numberField?.append(key.firstTextView.text)
    }

    /** The outgoing voice numbers of the account, as the settings screen lists them. */
    private fun bindVoiceNumbers(view: TextView) {
        val activity = requireActivity()
        val json = PreferencesStore(activity.getSharedPreferences("RennotecUser", Context.MODE_PRIVATE)).userRennotecNumbers
        if (json != null) {
            val numbers = (activity.application as RennotecApplication).jsonSerializer.fromJson(json, RennotecNumbersArray::class.java)
            val voiceNumbers = ArrayList<RennotecNumber>(numbers.rennotecNumbers.filter { it.voiceEnabled })
            NumberSelection.bindVoiceNumbers(activity, view, voiceNumbers, true)
        }
    }

    private fun placeCall() {
        val number = numberField?.text?.toString().orEmpty()
        callHelper.createCall(number)
            .subscribe({ Logger.log(Log.INFO, "Keypad", "successful call") }, {
                Logger.log(Log.ERROR, "Keypad", it.message ?: "error when calling")
            })
            .addTo(disposables)
    }

    /** Shows the delete key while there is a number, and the name of the contact it belongs to. */
    private inner class NumberWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            deleteButton?.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            val context = context ?: return
            val contact = ContactsHelper.companion.findContactByPhone(context, context.contentResolver, s?.toString())
            callerName?.text = contact?.displayName ?: ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK && uri != null) {
            requireContext().contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                    null, null, null)?.use {
                if (it.moveToFirst()) numberField?.setText(it.getString(0))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PhoneCallHelper asks for the call permissions with code 7; once granted the call goes on.
        if (requestCode == 7 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            placeCall()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(numberReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        callHelper.disposables.dispose()
    }

    companion object {
        private const val PICK_CONTACT = 8
    }
}
