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

  override fun afterTextChanged(p0: Editable?) {
    // Counts bytes, not characters: "é" counts 2.
    val charLen = p0?.toString()?.toByteArray()?.size
    if (charLen != null) {
      chracterCountView.text = "${charLen}/1000"

      // Over the byte limit: drop what was just entered
      if (charLen > 1000) {
        // Deleting fires afterTextChanged again, which redraws the count.
        p0!!.delete(editStart, editEnd)
      }
    }
  }

  override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    // The edit puts p3 new characters at p1
    editStart = p1
    editEnd = p1 + p3
  }

  override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

  }
}
