/*
 * Turns a paste into a phone-number field into a formatted number. The field's text is normalized,
 * given a "+" or "+1" prefix, parsed through the application's phone parser and, if parsing
 * succeeds, replaced with its international format. An empty field, or text that normalizes to
 * nothing, clears the field and shows a snackbar instead. After the rewrite the cursor moves to
 * the end and a local "pasteEvent" broadcast is sent. Cut and copy do nothing.
 */
package com.rennotec.text

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.text.SpannableStringBuilder
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.util.PhoneNumberNormalizer
import com.rennotec.view.CutCopyPasteEditText
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

class PhonePasteCallback : CutCopyPasteEditText.CutCopyPasteListener {
    private val editText : EditText

    constructor(editText: EditText) {
        this.editText = editText
    }

    override fun onCut() {
    }

    override fun onCopy() {
    }

    override fun onPaste() {
        if (editText.getText() == null || editText.getText().isEmpty()) {
            editText.setText(SpannableStringBuilder(""))
            Snackbar.make(editText, editText.context.getText(R.string.unknown_error), Snackbar.LENGTH_SHORT).show()
            return
        }

        val text = editText.text.toString()
        var digitOnlyText = PhoneNumberNormalizer.normalize(text)

        if (digitOnlyText.isNullOrEmpty()) {
            editText.setText(SpannableStringBuilder(""))
            Snackbar.make(editText, editText.context.getText(R.string.not_a_phone_number), Snackbar.LENGTH_SHORT).show()
            return
        }

        // Example: "5551234567" becomes "+15551234567" and "15551234567" becomes "+15551234567".
        // When the normalized text already starts with "+1", the field keeps the pasted text as it
        // was.
        if (!digitOnlyText.startsWith("+1")) {
            if (digitOnlyText.startsWith("1")) {
                editText.setText(SpannableStringBuilder("+").append(digitOnlyText))
            } else {
                editText.setText(SpannableStringBuilder("+1").append(digitOnlyText))
            }
        }

        // Counts the field text including the "+" prefix; under 10 characters, parsing is skipped.
        // Parsing needs an Activity whose application is a RennotecApplication, or the cast
        // throws.
        val number : Phonenumber.PhoneNumber? = if (editText.getText().length >= 10) {
            (findActivity()?.application as RennotecApplication).parsePhoneNumber(editText.getText().toString())
        } else {
            null
        }

        // When parsing gives null, the field keeps the prefixed text.
        if (number != null) {
            val formattedNumber = (findActivity()?.application as RennotecApplication)
                    .phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

            editText.setText(SpannableStringBuilder(formattedNumber))
        }

        // Puts the cursor after the last character so typing continues at the end of the number.
        editText.setSelection(editText.getText().length)
        val pasteEvent = Intent("pasteEvent")
        LocalBroadcastManager.getInstance(editText.context).sendBroadcast(pasteEvent)
    }

    /**
     * Walks the ContextWrapper chain, since a view's context can wrap the activity. Returns null
     * if the chain ends without reaching an Activity.
     */
    private fun findActivity(): Activity? {
        var context = editText.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }

            context = context.baseContext
        }
        return null
    }
}
