package com.rennotec.text

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * Counts UTF-8 bytes, not characters, against a limit of 1000. For example, "é" counts 2 and most
 * emoji count 4.
 */
class CharacterCountWatcher (chracterCountView: TextView) : TextWatcher {
    private val countView = chracterCountView
    private var editStart : Int = 0
    private var editEnd : Int = 0

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // The edit puts `after` new characters at `start`
        editStart = start
        editEnd = start + after
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

    override fun afterTextChanged(s: Editable?) {
        if (s == null) return
        val size = s.toString().toByteArray(charset = kotlin.text.Charsets.UTF_8).count()
        countView.text = "$size/1000"

        // Over the limit, the characters this edit put in are cut. The delete calls this
        // watcher again, which shows the count for the shortened text.
        if (size > 1000) {
            s.delete(editStart, editEnd)
        }
    }
}
