/*
 * Keeps the text and visibility of a container's two TextViews in step with three variables. Each
 * setter stores its value, sets one dirty bit under the lock and requests a rebind;
 * executeBindings then snapshots and clears the bits and writes only the views whose bits are set.
 * The flag decides whether secondTextView is shown, and a full invalidation rewrites every view.
 */
package com.rennotec.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Dirty bits: 0x1 flag, 0x2 secondText, 0x8 firstText, 0x10 full rebind from invalidateAll(). Starting at -1
 * covers every bit.
 */
public class DetailsBindingImpl extends AbstractDetailsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags=-1L;
    public DetailsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps the layout's views into a three-entry array that the private constructor unpacks.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the view tags that mapBindings used to find the views, then attaches this binding
        // to the root.
        this.container.setTag(null);
        this.firstTextView.setTag(null);
        this.secondTextView.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with just 0x10, which still makes the first executeBindings
        // write every view.
        invalidateAll();
    }

    @Override
    public void setFirstText(@Nullable String firstText) {
        this.firstText = firstText;
        // The lock makes this bit-set and executeBindings' read-and-reset atomic, so a change made
        // on another thread between them is not lost.
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setSecondText(@Nullable String secondText) {
        this.secondText = secondText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setFlag(@Nullable Boolean flag) {
        this.flag = flag;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 4, 5 and 6 are the BR ids that the setters notify.
        if (4 == variableId) {
            setFirstText((String) variable);
        } else if (5 == variableId) {
            setSecondText((String) variable);
        } else if (6 == variableId) {
            setFlag((Boolean) variable);
        } else {
            return false;
        }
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
        // Copies the variables to locals once, so each write below uses one consistent value even
        // if a setter runs meanwhile.
        Boolean flag = this.flag;
        String secondText = this.secondText;
        String firstText = this.firstText;

        int flagSecondTextViewVISIBLEInt0 = 0;
        boolean flagFlag = false; 

        // Bit 0x1 (flag changed) or 0x10 (full rebind). Example: after invalidateAll with flag
        // never set, safeUnbox turns null into false, so secondTextView becomes GONE.
        if ((dirtyFlags & 0x11L) != 0) {

            flagFlag = safeUnbox(flag);
            if((dirtyFlags & 0x11L) != 0) {
                if(flagFlag) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


            flagSecondTextViewVISIBLEInt0 = flagFlag ? View.VISIBLE : View.GONE;
        }
        // 0x18 is firstText's bit 0x8 plus the full-rebind bit 0x10; 0x12 below is likewise 0x2
        // plus 0x10.
        if ((0x18L & dirtyFlags) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstTextView, firstText);
        }
        if ((0x12L & dirtyFlags) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondTextView, secondText);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            this.secondTextView.setVisibility(flagSecondTextViewVISIBLEInt0);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is still set, that is, a setter or invalidateAll ran after the last
        // executeBindings.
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
            // Overwrites rather than ORs, because 0x10 alone already makes executeBindings rewrite
            // all three views.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
