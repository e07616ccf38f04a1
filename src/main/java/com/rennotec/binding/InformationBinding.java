/*
 * Binds a ConstraintLayout whose LinearLayout holds six included information-line layouts, each
 * with its own child binding. On a full rebind it writes a fixed label string from resources into
 * each child, then runs every child's pending bindings in the same pass. Invalidating or checking
 * for pending work always covers the six children as well as this binding's own dirty bits.
 */
package com.rennotec.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rennotec.R;

public class InformationBinding extends FragmentVoicemailInfoBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eight binding slots in all: the ConstraintLayout at 0, the LinearLayout at 1, and the
        // six includes at 2 to 7, all placed inside slot 1.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(
            1
            , new String[] {"layout_information_line", "layout_information_line", "layout_information_line", "layout_information_line", "layout_information_line", "layout_information_line"}
            , new int[] {2, 3, 4, 5, 6, 7}
            , new int[] {R.layout.layout_information_line, R.layout.layout_information_line,
                R.layout.layout_information_line, R.layout.layout_information_line,
                R.layout.layout_information_line, R.layout.layout_information_line});
        sViewsWithIds = null;
    }
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout lineContainer;

    public InformationBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private InformationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Hands the ConstraintLayout and the six child bindings to the superclass in its parameter
        // order, which is not slot order; 6 is passed as the local field count.
        super(bindingComponent, root, 6
            , (com.rennotec.binding.AbstractTitleBinding) bindings[4]
            , (com.rennotec.binding.AbstractTitleBinding) bindings[5]
            , (com.rennotec.binding.AbstractTitleBinding) bindings[2]
            , (com.rennotec.binding.AbstractTitleBinding) bindings[3]
            , (com.rennotec.binding.AbstractTitleBinding) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.rennotec.binding.AbstractTitleBinding) bindings[6]
            );
        this.lineContainer = (LinearLayout) bindings[1];
        this.lineContainer.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after the superclass has stored the child bindings, since invalidateAll calls into
        // each of them.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as handled and stores nothing.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x40 is set only by invalidateAll, so the labels are looked up and pushed once per full
        // rebind, not on every pass.
        if ((dirtyFlags & 0x40L) != 0) {

                this.firstInfoLine.setText(getRoot().getResources().getString(R.string.date_amp_time));
                this.secondInfoLine.setText(getRoot().getResources().getString(R.string.duration));
                this.thirdInfoLine.setText(getRoot().getResources().getString(R.string.caller_phone_number));
                this.fourthInfoLine.setText(getRoot().getResources().getString(R.string.virtual_phone_number));
                this.fifthInfoLine.setText(getRoot().getResources().getString(R.string.blocking_status));
                this.sixthInfoLine.setText(getRoot().getResources().getString(R.string.status));
        }
        // Runs after the label writes, so each child's new text reaches its views in this same
        // pass rather than on a later frame.
        ViewDataBinding.executeBindingsOn(thirdInfoLine);
        ViewDataBinding.executeBindingsOn(fourthInfoLine);
        ViewDataBinding.executeBindingsOn(firstInfoLine);
        ViewDataBinding.executeBindingsOn(secondInfoLine);
        ViewDataBinding.executeBindingsOn(sixthInfoLine);
        ViewDataBinding.executeBindingsOn(fifthInfoLine);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Any child with pending work makes this whole layout pending, so a caller waiting on this
        // binding also waits for all six lines.
        if (thirdInfoLine.hasPendingBindings()) {
            return true;
        }
        if (fourthInfoLine.hasPendingBindings()) {
            return true;
        }
        if (firstInfoLine.hasPendingBindings()) {
            return true;
        }
        if (secondInfoLine.hasPendingBindings()) {
            return true;
        }
        if (sixthInfoLine.hasPendingBindings()) {
            return true;
        }
        if (fifthInfoLine.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x40L;
        }
        // Each child is fully invalidated too, so its own views are rewritten along with the new
        // labels.
        thirdInfoLine.invalidateAll();
        fourthInfoLine.invalidateAll();
        firstInfoLine.invalidateAll();
        secondInfoLine.invalidateAll();
        sixthInfoLine.invalidateAll();
        fifthInfoLine.invalidateAll();
        requestRebind();
    }


}
