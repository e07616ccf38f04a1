/*
 * Rewrites an EditText's contents as a phone number when a paste happens. Non-numeric characters
 * are stripped, a +1 prefix is ensured, and text long enough is validated by the application and
 * reformatted in international form. Empty or digit-free content clears the field and shows a
 * snackbar. Cut and copy do nothing.
 */
package com.rennotec.text

import android.app.Activity
import android.content.ContextWrapper
import android.text.SpannableStringBuilder
import android.widget.EditText
import com.google.android.material.snackbar.Snackbar
import com.rennotec.R
import com.rennotec.RennotecApplication
import com.rennotec.util.UserInputUtils
import com.rennotec.view.CutCopyPasteEditText
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

class UserInputPasteListener(private val editText: EditText) : CutCopyPasteEditText.OnCutCopyPasteListener {

  override fun onPaste() {
    val inputText = editText.text
    // The whole field's text is read here, not just the pasted part.
    if (inputText != null && inputText.isNotEmpty()) {
      val currentUserInput = editText.text.toString()
      val stripped = UserInputUtils.stripNonNumericCharactersFromString(currentUserInput)
      if (!stripped.isNullOrEmpty()) {
        // Prefix the number with a +1 country code where missing
        if (!stripped.startsWith("+1")) {
          // For example, "15551234567" becomes "+15551234567" and "5551234567" also becomes
          // "+15551234567". When the stripped text already starts with "+1", the field is not
          // rewritten and keeps its unstripped text.
          if (stripped.startsWith("1")) {
            editText.setText(SpannableStringBuilder("+").append(stripped))
          } else {
            editText.setText(SpannableStringBuilder("+1").append(stripped))
          }
        }
        var phoneNumberAsE164: Phonenumber.PhoneNumber? =
          null
        // The length counts the added "+" or "+1", and shorter text skips validation.
        if (editText.text!!.length >= 10) {
          phoneNumberAsE164 =
            (getActivity()?.application as RennotecApplication).getValidPhoneNumber(
              editText.text.toString()
            )
        }
        // A null result leaves the prefixed digits in the field unformatted.
        if (phoneNumberAsE164 != null) {
          val formattedNumber: String =
            (getActivity()?.application as RennotecApplication).phoneNumberUtil
              .format(phoneNumberAsE164, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
          editText.setText(SpannableStringBuilder(formattedNumber))
        }
        // Places the cursor after the last character of whatever text the branches above left.
        editText.setSelection(editText.text!!.length)
      } else {
        editText.setText(SpannableStringBuilder(""))
        Snackbar
          .make(
            editText,
            editText.context.getText(R.string.not_a_phone_number),
            Snackbar.LENGTH_SHORT
          )
          .show()
      }
    } else {
      editText.setText(SpannableStringBuilder(""))
      Snackbar
        .make(
          editText,
          editText.context.getText(R.string.unknown_error),
          Snackbar.LENGTH_SHORT
        )
        .show()
    }
  }

  override fun onCut() {

  }

  override fun onCopy() {

  }

  /**
   * Follows the baseContext chain of wrappers until an Activity is found, and returns null if the
   * chain ends without one.
   */
  private fun getActivity(): Activity? {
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
