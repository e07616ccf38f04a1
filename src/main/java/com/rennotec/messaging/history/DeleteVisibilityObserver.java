/*
 * Shows or hides a thread row's delete overlay when the delete-mode flag changes. It resets the
 * overlay's alpha to 0 on each change, so the row appears unselected.
 */
package com.rennotec.messaging.history;

import android.view.View;

import androidx.lifecycle.Observer;

final class DeleteVisibilityObserver implements Observer<Boolean> {
    final ThreadRecyclerAdapter.ThreadViewHolder holder;

    DeleteVisibilityObserver(ThreadRecyclerAdapter.ThreadViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(Boolean isEnabled) {
        View deleteView = this.holder.getDeleteView();
        deleteView.setAlpha(0.0F);
        deleteView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }
}
