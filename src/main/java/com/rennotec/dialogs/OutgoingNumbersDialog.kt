/*
 * Builds a dialog asking the user to set up outgoing numbers. The positive button switches
 * MainActivity to the settings item, and the negative button closes the dialog without further
 * action.
 */
package com.rennotec.dialogs

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.rennotec.MainActivity
import com.rennotec.R

class OutgoingNumbersDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(R.string.setup_outgoing_numbers_title)
        builder.setMessage(R.string.setup_outgoing_numbers_message)
        builder.setPositiveButton(R.string.setup_outgoing_go_to_settings) {
            // The cast requires the host to be MainActivity; any other host throws
            // ClassCastException when the button is pressed.
            _, _ -> (activity as MainActivity).selectNavItem(R.id.nav_settings, null)
        }
        builder.setNegativeButton(android.R.string.cancel, OutgoingNoOpListener)

        // Create the AlertDialog object and return it
        return builder.create()
    }

    /**
     * Does nothing on click; the AlertDialog button dismisses the dialog by itself.
     */
    private object OutgoingNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Nothing, just cancel
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
