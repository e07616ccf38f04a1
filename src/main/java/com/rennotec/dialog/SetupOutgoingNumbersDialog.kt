/*
 * Builds a dialog that asks the user to set up outgoing numbers. It offers a button that jumps to
 * the settings screen and a cancel button that only dismisses.
 */
package com.rennotec.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.rennotec.MainActivity
import com.rennotec.R

class SetupOutgoingNumbersDialog : DialogFragment() {
    /**
     * Works only when hosted by MainActivity: the positive button casts the activity and selects
     * the settings drawer entry, so any other host throws ClassCastException.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(R.string.setup_outgoing_numbers_title)
        builder.setMessage(R.string.setup_outgoing_numbers_message)
                .setPositiveButton(R.string.setup_outgoing_go_to_settings) { dialog, id ->
                    (activity as MainActivity).changeSelectedItemFromDrawer(R.id.nav_settings, null)
                }
                .setNegativeButton(android.R.string.cancel) { dialog, id -> }


        // Create the AlertDialog object and return it
        return builder.create()
    }
}
