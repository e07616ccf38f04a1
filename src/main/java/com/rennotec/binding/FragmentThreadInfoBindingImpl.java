/*
 * Concrete binding for the thread-info layout: it locates the inflated views by index, fills each
 * included information line with a fixed title string, and forwards rebind work to those children.
 * invalidateAll marks the parent and every child dirty and schedules a rebind. executeBindings
 * consumes the dirty bit to set the titles, then runs each child. hasPendingBindings reports true
 * while the parent or any of the seven children still has work.
 */
package com.rennotec.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rennotec.R;

public class FragmentThreadInfoBindingImpl extends FragmentThreadInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        // Eleven slots in total. Slot 0 is the root, 1 and 2 are the header and footer containers,
        // 3 to 9 are the included lines, and 10 is the inner linear layout. The header holds
        // includes 3 to 6 and the footer holds 7 to 9.
        includedLayouts = new ViewDataBinding.IncludedLayouts(11);
        includedLayouts.setIncludes(1, new String[]{"layout_information_line", "layout_information_line", "layout_information_line", "layout_information_line"},
                new int[]{3, 4, 5, 6},
                new int[]{R.layout.layout_information_line,
                        R.layout.layout_information_line,
                        R.layout.layout_information_line,
                        R.layout.layout_information_line});
        includedLayouts.setIncludes(2, new String[]{"layout_information_line", "layout_information_line", "layout_information_line"},
                new int[]{7, 8, 9},
                new int[]{R.layout.layout_information_line,
                        R.layout.layout_information_line,
                        R.layout.layout_information_line});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.threadInfoLinearLayout, 10);
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with the single
     * title bit.
     */
    private long mDirtyFlags = -1L;

    public FragmentThreadInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewIds));
    }

    private FragmentThreadInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index-to-field map: blocking status 5, to 3, sent by 9, sent at 8, message 7, total
        // count 6, header 1, footer 2, virtual number 4. So the header shows to, virtual number,
        // blocking status and total count, and the footer shows message, sent at and sent by.
        super(bindingComponent, root, 7
                , (AbstractTitleBinding) bindings[5]
                , (AbstractTitleBinding) bindings[3]
                , (AbstractTitleBinding) bindings[9]
                , (AbstractTitleBinding) bindings[8]
                , (AbstractTitleBinding) bindings[7]
                , (AbstractTitleBinding) bindings[6]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[2]
                , (AbstractTitleBinding) bindings[4]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tags that mapBindings read to locate these views.
        this.rootLayout.setTag(null);
        this.footerLayout.setTag(null);
        this.headerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Returns true for every id, so any variable a caller sets is reported as accepted, though
     * nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout declares no variables of its own.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock, so an invalidateAll arriving mid-run sets the
        // bit again and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Bit 0x80 is the only bit invalidateAll sets, so the titles are reloaded from resources
        // only after a full invalidation.
        if ((dirtyFlags & 0x80L) != 0) {
            blockingStatusLine.setText(getRoot().getResources().getString(R.string.blocking_status));
            toLine.setText(getRoot().getResources().getString(R.string.to));
            sentByLine.setText(getRoot().getResources().getString(R.string.sent_by));
            sentAtLine.setText(getRoot().getResources().getString(R.string.sent_at));
            messageLine.setText(getRoot().getResources().getString(R.string.message));
            totalMessageCountLine.setText(getRoot().getResources().getString(R.string.total_message_count));
            virtualPhoneNumberLine.setText(getRoot().getResources().getString(R.string.virtual_phone_number));
        }
        // Children run after their titles are set, so the new text reaches their views in this
        // same pass.
        ViewDataBinding.executeBindingsOn(toLine);
        ViewDataBinding.executeBindingsOn(virtualPhoneNumberLine);
        ViewDataBinding.executeBindingsOn(blockingStatusLine);
        ViewDataBinding.executeBindingsOn(totalMessageCountLine);
        ViewDataBinding.executeBindingsOn(messageLine);
        ViewDataBinding.executeBindingsOn(sentAtLine);
        ViewDataBinding.executeBindingsOn(sentByLine);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toLine.hasPendingBindings()) {
            return true;
        }
        if (virtualPhoneNumberLine.hasPendingBindings()) {
            return true;
        }
        if (blockingStatusLine.hasPendingBindings()) {
            return true;
        }
        if (totalMessageCountLine.hasPendingBindings()) {
            return true;
        }
        if (messageLine.hasPendingBindings()) {
            return true;
        }
        if (sentAtLine.hasPendingBindings()) {
            return true;
        }
        if (sentByLine.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x80L;
        }
        toLine.invalidateAll();
        virtualPhoneNumberLine.invalidateAll();
        blockingStatusLine.invalidateAll();
        totalMessageCountLine.invalidateAll();
        messageLine.invalidateAll();
        sentAtLine.invalidateAll();
        sentByLine.invalidateAll();
        requestRebind();
    }
}
