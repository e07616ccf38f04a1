package com.rennotec.text

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Shows the UTF-8 byte count against a 1000 limit.
 */
class CharacterCountTextWatcher(private var chracterCountView: TextView) : TextWatcher {
  private var editStart: Int = 0
  private var editEnd: Int = 0

  override fun afterTextChanged(s: Editable?) {
    // Counts bytes, not characters: "é" counts 2.
    val charLen = s?.toString()?.toByteArray()?.size
    if (charLen != null) {
      chracterCountView.text = "${charLen}/1000"

      // Over the byte limit: drop what was just entered
      if (charLen > 1000) {
        // Deleting fires afterTextChanged again, which redraws the count.
        s!!.delete(editStart, editEnd)
      }
    }
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    // The edit puts `after` new characters at `start`
    editStart = start
    editEnd = start + after
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

  }
}
