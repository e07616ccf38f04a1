/*
 * Resolves every view of the fragment_keypad layout once, drives the twelve key cells and writes
 * their label strings. Static tables tell mapBindings that slots 5 to 16 of a 28-entry array are
 * included keypad_layout cells inside the container slots 1 to 4, and that slots 17 to 27 are
 * found by view id. The private constructor casts those slots into the superclass fields. A 13-bit
 * dirty mask ties the methods together: bits 0 to 11 record whole-cell changes reported through
 * onFieldChange, and bit 12, set by invalidateAll, makes executeBindings load label strings into
 * the cells before it runs each cell's own pending bindings.
 */
package com.rennotec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rennotec.R;

/**
 * The view fields come from FragmentKeypadBinding; this class adds only the mask handling and the
 * binding pass.
 */
public class FragmentKeypadBindingImpl extends FragmentKeypadBinding {

    /**
     * Describes which slots are filled by included layouts; it is sized to the same 28 slots that
     * the constructor passes to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(28);
        // Container slot 1 (constraintLayout9) holds cells in slots 5, 6 and 7, which the
        // constructor hands to button3, button2 and button1. Slots 2, 3 and 4 follow the same
        // pattern for button6/5/4, button8/7/9 and buttonAsterisk/button0/buttonDash.
        sIncludes.setIncludes(1, 
            new String[] {"keypad_layout", "keypad_layout", "keypad_layout"},
            new int[] {5, 6, 7},
            new int[] {com.rennotec.R.layout.keypad_layout,
                com.rennotec.R.layout.keypad_layout, com.rennotec.R.layout.keypad_layout});
        sIncludes.setIncludes(2, 
            new String[] {"keypad_layout", "keypad_layout", "keypad_layout"},
            new int[] {8, 9, 10},
            new int[] {com.rennotec.R.layout.keypad_layout,
                com.rennotec.R.layout.keypad_layout, com.rennotec.R.layout.keypad_layout});
        sIncludes.setIncludes(3, 
            new String[] {"keypad_layout", "keypad_layout", "keypad_layout"},
            new int[] {11, 12, 13},
            new int[] {com.rennotec.R.layout.keypad_layout,
                com.rennotec.R.layout.keypad_layout, com.rennotec.R.layout.keypad_layout});
        sIncludes.setIncludes(4, 
            new String[] {"keypad_layout", "keypad_layout", "keypad_layout"},
            new int[] {14, 15, 16},
            new int[] {com.rennotec.R.layout.keypad_layout,
                com.rennotec.R.layout.keypad_layout, com.rennotec.R.layout.keypad_layout});
        // Views located by id rather than by binding tag; each id maps to its array slot, e.g.
        // R.id.makeCall lands in slot 27 and becomes the makeCall field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 17);
        sViewsWithIds.put(R.id.keypadToolbar, 18);
        sViewsWithIds.put(R.id.toolbarSelectNumber, 19);
        sViewsWithIds.put(R.id.inputLayout, 20);
        sViewsWithIds.put(R.id.numberToCall, 21);
        sViewsWithIds.put(R.id.keypadDelete, 22);
        sViewsWithIds.put(R.id.openContactsKeypad, 23);
        sViewsWithIds.put(R.id.callerName, 24);
        sViewsWithIds.put(R.id.keyboardLayout, 25);
        sViewsWithIds.put(R.id.constraintLayout8, 26);
        sViewsWithIds.put(R.id.makeCall, 27);
    }

    /**
     * mapBindings walks the inflated tree once and returns the 28-slot array that the private
     * constructor consumes.
     */
    public FragmentKeypadBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private FragmentKeypadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 12 as the local field count, one per onFieldChange case 0 to 11. Slot order does
        // not follow field order: button0 comes from slot 15 and button1 from slot 7. Any edit to
        // the tables above therefore means updating these indices together.
        super(bindingComponent, root, 12
            , (com.google.android.material.appbar.AppBarLayout) bindings[17]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[15]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[7]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[6]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[5]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[10]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[9]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[8]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[12]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[11]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[13]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[14]
            , (com.rennotec.databinding.KeypadLayoutBinding) bindings[16]
            , (android.widget.TextView) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[18]
            , (android.widget.ImageButton) bindings[27]
            , (com.rennotec.view.CutCopyPasteEditText) bindings[21]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[23]
            , (android.widget.TextView) bindings[19]
            );
        // Slots 0 to 4 were located through binding tags, which are cleared once the views are
        // resolved; constraintLayout8 is located by id (slot 26) and is left as is.
        constraintLayout5.setTag(null);
        constraintLayout6.setTag(null);
        constraintLayout7.setTag(null);
        constraintLayout9.setTag(null);
        this.keypadLayout.setTag(null);
        // Stores this binding on the root view, so later bind or getBinding calls on that view
        // return this object.
        setRootTag(root);
        // Schedules the first pass; it sets bit 12 and so writes all key labels.
        invalidateAll();
    }

    /**
     * The mask is replaced rather than OR-ed: the cells are invalidated directly below, so only
     * the label bit 12 is needed here.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        button3.invalidateAll();
        button2.invalidateAll();
        button1.invalidateAll();
        button6.invalidateAll();
        button5.invalidateAll();
        button4.invalidateAll();
        button8.invalidateAll();
        button7.invalidateAll();
        button9.invalidateAll();
        buttonAsterisk.invalidateAll();
        button0.invalidateAll();
        buttonDash.invalidateAll();
        // Queues a binding pass instead of running executeBindings at once.
        requestRebind();
    }

    /**
     * Returns true if this binding or any cell still has work. The checks stop at the first cell
     * that reports pending bindings, so with only buttonDash dirty the result is true after eleven
     * false checks.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that the onChange methods and executeBindings use for the
            // mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (button3.hasPendingBindings()) {
            return true;
        }
        if (button2.hasPendingBindings()) {
            return true;
        }
        if (button1.hasPendingBindings()) {
            return true;
        }
        if (button6.hasPendingBindings()) {
            return true;
        }
        if (button5.hasPendingBindings()) {
            return true;
        }
        if (button4.hasPendingBindings()) {
            return true;
        }
        if (button8.hasPendingBindings()) {
            return true;
        }
        if (button7.hasPendingBindings()) {
            return true;
        }
        if (button9.hasPendingBindings()) {
            return true;
        }
        if (buttonAsterisk.hasPendingBindings()) {
            return true;
        }
        if (button0.hasPendingBindings()) {
            return true;
        }
        if (buttonDash.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts any variable id and returns true without storing anything, so setVariable calls have
     * no effect on the views.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Forwarded to every cell, so any lifecycle-aware observation inside a cell follows the same
     * owner as this binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        button3.setLifecycleOwner(lifecycleOwner);
        button2.setLifecycleOwner(lifecycleOwner);
        button1.setLifecycleOwner(lifecycleOwner);
        button6.setLifecycleOwner(lifecycleOwner);
        button5.setLifecycleOwner(lifecycleOwner);
        button4.setLifecycleOwner(lifecycleOwner);
        button8.setLifecycleOwner(lifecycleOwner);
        button7.setLifecycleOwner(lifecycleOwner);
        button9.setLifecycleOwner(lifecycleOwner);
        buttonAsterisk.setLifecycleOwner(lifecycleOwner);
        button0.setLifecycleOwner(lifecycleOwner);
        buttonDash.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the observer slot 0 to 11; each case casts the changed object to the cell
     * binding and sets that cell's bit. Returning true makes the library schedule a rebind; ids
     * outside 0 to 11 return false and request none.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeButtonAsterisk(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 1 :
                return onChangeButton6(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 2 :
                return onChangeButton5(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 3 :
                return onChangeButton1(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 4 :
                return onChangeButton7(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 5 :
                return onChangeButton2(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 6 :
                return onChangeButton8(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 7 :
                return onChangeButton3(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 8 :
                return onChangeButton9(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 9 :
                return onChangeButton4(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 10 :
                return onChangeButton0(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
            case 11 :
                return onChangeButtonDash(((com.rennotec.databinding.KeypadLayoutBinding) object), fieldId);
        }
        return false;
    }
    // field id 0 means every field of the included binding changed
    private boolean onChangeButtonAsterisk(com.rennotec.databinding.KeypadLayoutBinding ButtonAsterisk, int fieldId) {
        // Only fieldId 0 sets the bit; a non-zero id returns false and leaves the mask unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton6(com.rennotec.databinding.KeypadLayoutBinding Button6, int fieldId) {
        // Same pattern with bit 0x2: a whole-cell change on button6 turns a clean mask 0x0 into
        // 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton5(com.rennotec.databinding.KeypadLayoutBinding Button5, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton1(com.rennotec.databinding.KeypadLayoutBinding Button1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton7(com.rennotec.databinding.KeypadLayoutBinding Button7, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton2(com.rennotec.databinding.KeypadLayoutBinding Button2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton8(com.rennotec.databinding.KeypadLayoutBinding Button8, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton3(com.rennotec.databinding.KeypadLayoutBinding Button3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton9(com.rennotec.databinding.KeypadLayoutBinding Button9, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton4(com.rennotec.databinding.KeypadLayoutBinding Button4, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButton0(com.rennotec.databinding.KeypadLayoutBinding Button0, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeButtonDash(com.rennotec.databinding.KeypadLayoutBinding ButtonDash, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * One binding pass: take and clear the mask, apply the labels if bit 12 is set, then flush
     * every cell.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a change reported while this pass runs sets a
        // fresh bit and leads to a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only bit 12 is tested here; cell bits 0 to 11 do not enter this block. With mask 0x1000
        // after invalidateAll all labels are reloaded; with mask 0x2 (button6 changed) this block
        // is skipped and only the cell flushes below run.
        if ((dirtyFlags & 0x1000L) != 0) {

            // Strings are read from the root view's resources on each pass, so they follow that
            // context's current configuration.
            button0.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_0));
            button0.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_0_subtitle));
            button0.setSubtitleVisible(true);
            button1.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_1));
            // button1 gets a visible subtitle but no subtitle string from this block.
            button1.setSubtitleVisible(true);
            button2.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_2));
            button2.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_2_subtitle));
            button2.setSubtitleVisible(true);
            button3.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_3));
            button3.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_3_subtitle));
            button3.setSubtitleVisible(true);
            button4.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_4));
            button4.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_4_subtitle));
            button4.setSubtitleVisible(true);
            button5.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_5));
            button5.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_5_subtitle));
            button5.setSubtitleVisible(true);
            button6.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_6));
            button6.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_6_subtitle));
            button6.setSubtitleVisible(true);
            button7.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_7));
            button7.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_7_subtitle));
            button7.setSubtitleVisible(true);
            button8.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_8));
            button8.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_8_subtitle));
            button8.setSubtitleVisible(true);
            button9.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_9));
            button9.setSubtitleText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_9_subtitle));
            button9.setSubtitleVisible(true);
            buttonAsterisk.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_asterisk));
            // The asterisk and dash cells get no subtitle string, and their subtitle is set to
            // hidden.
            buttonAsterisk.setSubtitleVisible(false);
            buttonDash.setMainText(getRoot().getResources().getString(com.rennotec.R.string.keyboard_dash));
            buttonDash.setSubtitleVisible(false);
        }
        // Runs each cell's own bindings after the setters above, so the new text reaches the
        // cell's views in this same pass.
        executeBindingsOn(button3);
        executeBindingsOn(button2);
        executeBindingsOn(button1);
        executeBindingsOn(button6);
        executeBindingsOn(button5);
        executeBindingsOn(button4);
        executeBindingsOn(button8);
        executeBindingsOn(button7);
        executeBindingsOn(button9);
        executeBindingsOn(buttonAsterisk);
        executeBindingsOn(button0);
        executeBindingsOn(buttonDash);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): button_asterisk
        flag 1 (0x2L): button6
        flag 2 (0x4L): button5
        flag 3 (0x8L): button1
        flag 4 (0x10L): button7
        flag 5 (0x20L): button2
        flag 6 (0x40L): button8
        flag 7 (0x80L): button3
        flag 8 (0x100L): button9
        flag 9 (0x200L): button4
        flag 10 (0x400L): button0
        flag 11 (0x800L): button_dash
        flag 12 (0x1000L): null
    flag mapping end*/
}
