/*
 * Reacts to delete-mode changes for one cell: entering the mode collapses its options and shows
 * the compact duration, and every change resets the overlay to transparent, visible only in delete
 * mode.
 */
package com.rennotec.voicemail

import android.view.View

import androidx.lifecycle.Observer

internal class MultiDeleteVisibilityObserver(val holder: VoicemailAdapter.VoicemailViewHolder) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        if (t) {
            holder.optionsLayout.visibility = View.GONE
            holder.durationNoCollapseView.visibility = View.VISIBLE
        }
        holder.multiDeleteView.alpha = 0f
        holder.multiDeleteView.visibility = if (t) View.VISIBLE else View.GONE
    }
}
