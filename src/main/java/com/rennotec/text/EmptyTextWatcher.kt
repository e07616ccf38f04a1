/*
 * Calls one of two callbacks after every text change, depending on whether the resulting text is
 * empty. Each of the three TextWatcher callbacks is logged at debug level.
 */
package com.rennotec.text

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.rennotec.log.RennotecLog

class EmptyTextWatcher(private val emptyListener: () -> Unit,
                       private val nonEmptyListener: () -> Unit) : TextWatcher {
  companion object {
    const val TAG = "EmptyTextWatcher"
  }

  override fun afterTextChanged(editedString: Editable?) {
    RennotecLog.log(Log.DEBUG, TAG, "afterTextChanged called")
    RennotecLog.log(Log.DEBUG, TAG, editedString?.toString())
    // A null Editable counts as empty, so emptyListener fires for it too.
    if (editedString == null || editedString.isEmpty()) {
      RennotecLog.log(Log.DEBUG, TAG, "text is empty")
      emptyListener()
    } else {
      RennotecLog.log(Log.DEBUG, TAG, "text is not empty")
      nonEmptyListener()
    }
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    RennotecLog.log(Log.DEBUG, TAG, "beforeTextChanged called")
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    RennotecLog.log(Log.DEBUG, TAG, "onTextChanged called")
  }
}
