/*
 * Holds one string variable and writes it into the secondView TextView of a ConstraintLayout;
 * setText marks a dirty bit and requests a rebind, and executeBindings applies the text when a bit
 * is pending.
 */
package com.rennotec.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.rennotec.R;

public class TitleBindingImpl extends AbstractTitleBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The view with id txv_info goes to slot 2, so mapBindings finds it by id rather than by
        // tag; slot 0 is the root and slot 1 the tagged TextView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txv_info, 2);
    }
    private long mDirtyFlags=-1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    public TitleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private TitleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Only secondView's tag is cleared, because firstView was found by its id.
        this.secondView.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x4, which still makes the first executeBindings apply the
        // text.
        invalidateAll();
    }

    @Override
    public void setText(@Nullable String text) {
        this.text = text;
        // Set under the lock so this bit is not lost if executeBindings resets the flags at the
        // same moment.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 3 is the BR id that setText notifies.
        if (3 == variableId) {
            setText((String) variable);
            return true;
        }
        return false;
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
        String text = this.text;

        // setText sets 0x1 and invalidateAll() sets 0x4, so the text is applied on either a change
        // or a full rebind. firstView is never written here.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondView, text);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True while a setText or invalidateAll has not yet been applied by executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
