package com.rennotec.voicemail

import android.content.DialogInterface

/**
 * Ignores the click and both arguments, for buttons that need no action.
 */
internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        //do nothing
    }
}
