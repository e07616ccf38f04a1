/*
 * Builds a framework AlertDialog asking the user to set up an outgoing text number. Go to settings
 * switches MainActivity to the settings item, and cancel just closes the dialog.
 */
package com.rennotec.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import com.rennotec.MainActivity
import com.rennotec.R

class TextNumberDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(R.string.setup_outgoing_text_number_title)
        builder.setMessage(R.string.setup_outgoing_text_number_message)
                .setPositiveButton(R.string.setup_outgoing_go_to_settings) {
                    // Clicking throws ClassCastException unless the hosting activity is
                    // MainActivity.
                    _, _ -> (activity as MainActivity).selectNavItem(R.id.nav_settings, null)
                }
                .setNegativeButton(android.R.string.cancel, TextNumberNoOpListener)

        // And return it
        return builder.create()
    }

    /**
     * An empty listener; the AlertDialog still dismisses itself on the cancel press.
     */
    private object TextNumberNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Nothing, just cancel
        }
    }

    /**
     * Adds nothing beyond the superclass teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }

}
