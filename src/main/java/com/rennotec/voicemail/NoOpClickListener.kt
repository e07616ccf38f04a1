/*
 * Dialog click listener that ignores every click, whatever the dialog or button index.
 */
package com.rennotec.voicemail

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        //do nothing
    }
}
