/*
 * Dialog click listener that does nothing on any click.
 */
package com.rennotec.voicemail

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
