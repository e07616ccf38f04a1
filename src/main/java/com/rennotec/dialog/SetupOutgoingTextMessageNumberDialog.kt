/*
 * Shows a dialog that prompts the user to set up an outgoing text-message number. One button opens
 * settings; cancel only dismisses the dialog.
 */
package com.rennotec.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

import com.rennotec.MainActivity
import com.rennotec.R

class SetupOutgoingTextMessageNumberDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(R.string.setup_outgoing_text_number_title)
        builder.setMessage(R.string.setup_outgoing_text_number_message)
                .setPositiveButton(R.string.setup_outgoing_go_to_settings) { dialog, id ->
                    val activity = activity as MainActivity
                    // Switches the main screen to the settings drawer item; the cast above throws
                    // if any activity other than MainActivity hosts the dialog.
                    activity.changeSelectedItemFromDrawer(R.id.nav_settings, null)
                }
                .setNegativeButton(android.R.string.cancel) { dialog, id -> }


        // Create the AlertDialog object and return it
        return builder.create()
    }
}
