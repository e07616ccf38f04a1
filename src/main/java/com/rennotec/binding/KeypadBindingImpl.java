/*
 * Concrete binding for the keypad layout. It maps the inflated tree into twenty-eight indexed
 * slots, passes them to the parent constructor, and on rebind writes each key's digit, subtitle
 * and flag from string resources. invalidateAll marks the parent and all twelve keys dirty and
 * schedules a rebind. executeBindings consumes the dirty bit, fills the keys, then runs each key's
 * own bindings. With no model variable, key contents change only through invalidation.
 */
package com.rennotec.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.rennotec.R;
import com.rennotec.view.CutCopyPasteEditText;

public class KeypadBindingImpl extends KeypadBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIds;

    static {
        // Twenty-eight slots in total. Slot 0 is the container, 1 to 4 are the row layouts, and 5
        // to 16 are the included key layouts, three per row. Slots 17 to 27 are the plain views
        // listed in viewIds.
        includedLayouts = new ViewDataBinding.IncludedLayouts(28);
        // Every include uses keypad_layout: row slot 1 holds keys 5 to 7, slot 2 holds 8 to 10,
        // slot 3 holds 11 to 13, and slot 4 holds 14 to 16.
        includedLayouts.setIncludes(1, new String[]{"keypad_layout", "keypad_layout", "keypad_layout"},
                new int[]{5, 6, 7},
                new int[]{R.layout.keypad_layout,
                        R.layout.keypad_layout,
                        R.layout.keypad_layout});
        includedLayouts.setIncludes(2, new String[]{"keypad_layout", "keypad_layout", "keypad_layout"},
                new int[]{8, 9, 10},
                new int[]{R.layout.keypad_layout,
                        R.layout.keypad_layout,
                        R.layout.keypad_layout});
        includedLayouts.setIncludes(3, new String[]{"keypad_layout", "keypad_layout", "keypad_layout"},
                new int[]{11, 12, 13},
                new int[]{R.layout.keypad_layout,
                        R.layout.keypad_layout,
                        R.layout.keypad_layout});
        includedLayouts.setIncludes(4, new String[]{"keypad_layout", "keypad_layout", "keypad_layout"},
                new int[]{14, 15, 16},
                new int[]{R.layout.keypad_layout,
                        R.layout.keypad_layout,
                        R.layout.keypad_layout});
        // These views have ids but no binding role. Fixed indices let mapBindings find them and
        // let the constructor cast them by position.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.appBarLayout, 17);
        viewIds.put(R.id.keypadToolbar, 18);
        viewIds.put(R.id.toolbarSelectNumber, 19);
        viewIds.put(R.id.inputLayout, 20);
        viewIds.put(R.id.numberToCall, 21);
        viewIds.put(R.id.keypadDelete, 22);
        viewIds.put(R.id.openContactsKeypad, 23);
        viewIds.put(R.id.callerName, 24);
        viewIds.put(R.id.keyboardLayout, 25);
        viewIds.put(R.id.constraintLayout8, 26);
        viewIds.put(R.id.btn_main_keypad_action, 27);
    }

    /**
     * Starts with all bits set until the constructor's invalidateAll narrows it to 0x1000.
     */
    private long mDirtyFlags = -1L;

    /**
     * Public entry point: mapBindings walks the root once and fills the 28-slot array that the
     * private constructor consumes.
     */
    public KeypadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 28, includedLayouts, viewIds));
    }

    private KeypadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Key indices: three 5, two 6, one 7, six 8, five 9, four 10, eight 11, seven 12, nine 13,
        // asterisk 14, zero 15, dash 16. Row fields: keypadRowLayout1 gets slot 3 (seven, eight,
        // nine), keypadRowLayout2 slot 2 (four, five, six), keypadRowLayout3 slot 4 (asterisk,
        // zero, dash), and keypadRowLayout4 slot 1 (one, two, three).
        super(bindingComponent, root, 12
                , (AppBarLayout) bindings[17]
                , (ImageButton) bindings[27]
                , (AbstractDetailsBinding) bindings[15]
                , (AbstractDetailsBinding) bindings[7]
                , (AbstractDetailsBinding) bindings[6]
                , (AbstractDetailsBinding) bindings[5]
                , (AbstractDetailsBinding) bindings[10]
                , (AbstractDetailsBinding) bindings[9]
                , (AbstractDetailsBinding) bindings[8]
                , (AbstractDetailsBinding) bindings[12]
                , (AbstractDetailsBinding) bindings[11]
                , (AbstractDetailsBinding) bindings[13]
                , (AbstractDetailsBinding) bindings[14]
                , (AbstractDetailsBinding) bindings[16]
                , (TextView) bindings[24]
                , (ConstraintLayout) bindings[3]
                , (ConstraintLayout) bindings[2]
                , (ConstraintLayout) bindings[4]
                , (ConstraintLayout) bindings[26]
                , (ConstraintLayout) bindings[1]
                , (ConstraintLayout) bindings[20]
                , (ConstraintLayout) bindings[25]
                , (AppCompatImageButton) bindings[22]
                , (ConstraintLayout) bindings[0]
                , (Toolbar) bindings[18]
                , (CutCopyPasteEditText) bindings[21]
                , (AppCompatImageButton) bindings[23]
                , (TextView) bindings[19]
        );
        // Clears the tags that mapBindings read on the five container layouts.
        this.keypadRowLayout1.setTag(null);
        this.keypadRowLayout2.setTag(null);
        this.keypadRowLayout3.setTag(null);
        this.keypadRowLayout4.setTag(null);
        this.keypadContainerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Returns false for every id, reporting that this binding accepts no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The keypad layout has no variables of its own.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying the flags to a local lets the lock be released before the resource lookups.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Bit 0x1000 is set only by invalidateAll or by the initial all-ones value. So the texts
        // are written only after a full invalidation, not on every rebind.
        if ((dirtyFlags & 0x1000L) != 0) {
            // Keys with a subtitle get both texts. The one, asterisk and dash keys set only the
            // first text, leaving their second text as their child binding holds it.
            keyZero.setFirstText(getRoot().getResources().getString(R.string.keyboard_0));
            keyZero.setSecondText(getRoot().getResources().getString(R.string.keyboard_0_subtitle));
            // The flag is TRUE for the ten digit keys and FALSE for asterisk and dash.
            keyZero.setFlag(Boolean.TRUE);
            keyOne.setFirstText(getRoot().getResources().getString(R.string.keyboard_1));
            keyOne.setFlag(Boolean.TRUE);
            keyTwo.setFirstText(getRoot().getResources().getString(R.string.keyboard_2));
            keyTwo.setSecondText(getRoot().getResources().getString(R.string.keyboard_2_subtitle));
            keyTwo.setFlag(Boolean.TRUE);
            keyThree.setFirstText(getRoot().getResources().getString(R.string.keyboard_3));
            keyThree.setSecondText(getRoot().getResources().getString(R.string.keyboard_3_subtitle));
            keyThree.setFlag(Boolean.TRUE);
            keyFour.setFirstText(getRoot().getResources().getString(R.string.keyboard_4));
            keyFour.setSecondText(getRoot().getResources().getString(R.string.keyboard_4_subtitle));
            keyFour.setFlag(Boolean.TRUE);
            keyFive.setFirstText(getRoot().getResources().getString(R.string.keyboard_5));
            keyFive.setSecondText(getRoot().getResources().getString(R.string.keyboard_5_subtitle));
            keyFive.setFlag(Boolean.TRUE);
            keySix.setFirstText(getRoot().getResources().getString(R.string.keyboard_6));
            keySix.setSecondText(getRoot().getResources().getString(R.string.keyboard_6_subtitle));
            keySix.setFlag(Boolean.TRUE);
            keySeven.setFirstText(getRoot().getResources().getString(R.string.keyboard_7));
            keySeven.setSecondText(getRoot().getResources().getString(R.string.keyboard_7_subtitle));
            keySeven.setFlag(Boolean.TRUE);
            keyEight.setFirstText(getRoot().getResources().getString(R.string.keyboard_8));
            keyEight.setSecondText(getRoot().getResources().getString(R.string.keyboard_8_subtitle));
            keyEight.setFlag(Boolean.TRUE);
            keyNine.setFirstText(getRoot().getResources().getString(R.string.keyboard_9));
            keyNine.setSecondText(getRoot().getResources().getString(R.string.keyboard_9_subtitle));
            keyNine.setFlag(Boolean.TRUE);
            keyAsterisk.setFirstText(getRoot().getResources().getString(R.string.keyboard_asterisk));
            keyAsterisk.setFlag(Boolean.FALSE);
            keyDash.setFirstText(getRoot().getResources().getString(R.string.keyboard_dash));
            keyDash.setFlag(Boolean.FALSE);
        }
        // Runs each key's pending bindings after its texts and flag were set above, so the new
        // values reach the key views in the same pass.
        ViewDataBinding.executeBindingsOn(keyThree);
        ViewDataBinding.executeBindingsOn(keyTwo);
        ViewDataBinding.executeBindingsOn(keyOne);
        ViewDataBinding.executeBindingsOn(keySix);
        ViewDataBinding.executeBindingsOn(keyFive);
        ViewDataBinding.executeBindingsOn(keyFour);
        ViewDataBinding.executeBindingsOn(keyEight);
        ViewDataBinding.executeBindingsOn(keySeven);
        ViewDataBinding.executeBindingsOn(keyNine);
        ViewDataBinding.executeBindingsOn(keyAsterisk);
        ViewDataBinding.executeBindingsOn(keyZero);
        ViewDataBinding.executeBindingsOn(keyDash);
    }

    @Override
    public boolean hasPendingBindings() {
        // The parent's own dirty bits are checked under the lock. The keys are then asked in the
        // same order as executeBindings, stopping at the first that has pending work.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (keyThree.hasPendingBindings()) {
            return true;
        }
        if (keyTwo.hasPendingBindings()) {
            return true;
        }
        if (keyOne.hasPendingBindings()) {
            return true;
        }
        if (keySix.hasPendingBindings()) {
            return true;
        }
        if (keyFive.hasPendingBindings()) {
            return true;
        }
        if (keyFour.hasPendingBindings()) {
            return true;
        }
        if (keyEight.hasPendingBindings()) {
            return true;
        }
        if (keySeven.hasPendingBindings()) {
            return true;
        }
        if (keyNine.hasPendingBindings()) {
            return true;
        }
        if (keyAsterisk.hasPendingBindings()) {
            return true;
        }
        if (keyZero.hasPendingBindings()) {
            return true;
        }
        if (keyDash.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs the flags, since 0x1000 is the only bit this binding reads.
            mDirtyFlags = 0x1000L;
        }
        keyThree.invalidateAll();
        keyTwo.invalidateAll();
        keyOne.invalidateAll();
        keySix.invalidateAll();
        keyFive.invalidateAll();
        keyFour.invalidateAll();
        keyEight.invalidateAll();
        keySeven.invalidateAll();
        keyNine.invalidateAll();
        keyAsterisk.invalidateAll();
        keyZero.invalidateAll();
        keyDash.invalidateAll();
        // Schedules executeBindings instead of running it now, so several invalidations before the
        // next pass cost one rebind.
        requestRebind();
    }
}
