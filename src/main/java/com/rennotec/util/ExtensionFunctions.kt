/*
 * Activity extensions that show a snackbar or an OK-only alert, all taking string resource IDs.
 */
package com.rennotec.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.rennotec.R

fun Activity.showSnackbarLong(text: Int) {

    // Anchoring on the content root lets this work in any activity layout.
    Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show()

}

/**
 * As showSnackbarLong, shown for a short time.
 */
fun Activity.showSnackbarShort(text: Int) {

    Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show()

}

/**
 * Both arguments are resource IDs; the single OK button only dismisses the dialog.
 */
fun Activity.displayAlert(title: Int, message: Int) {

    val builder = AlertDialog.Builder(this)

    builder.setMessage(getString(message))
    builder.setTitle(getString(title))

    builder.setPositiveButton(R.string.ok) {dialog, _ ->
        dialog.dismiss()
    }

    val alertDialog = builder.create()
    alertDialog.show()

}
