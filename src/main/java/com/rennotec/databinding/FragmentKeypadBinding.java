/*
 * Holds typed references to the views of the fragment_keypad layout, so callers reach the toolbar,
 * number field, call and contact buttons and the twelve key cells without looking them up by id.
 * Each key cell is itself a KeypadLayoutBinding, and the constructor registers every one of them
 * as a contained binding of this object. All the static inflate and bind methods end in
 * ViewDataBinding with R.layout.fragment_keypad. Since this class is abstract, the object they
 * return is a concrete subclass such as FragmentKeypadBindingImpl, which fills these fields from
 * its mapped view array.
 */
package com.rennotec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.rennotec.R;
import com.rennotec.view.CutCopyPasteEditText;

/**
 * Abstract because the dirty flags and executeBindings belong to the subclass; this class only
 * fixes the public field set and the factory methods.
 */
public abstract class FragmentKeypadBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Key cells are child bindings, not views: their labels are set through setMainText and the
   * related setters, and a cell's views are reached through that child binding.
   */
  @NonNull
  public final KeypadLayoutBinding button0;

  @NonNull
  public final KeypadLayoutBinding button1;

  @NonNull
  public final KeypadLayoutBinding button2;

  @NonNull
  public final KeypadLayoutBinding button3;

  @NonNull
  public final KeypadLayoutBinding button4;

  @NonNull
  public final KeypadLayoutBinding button5;

  @NonNull
  public final KeypadLayoutBinding button6;

  @NonNull
  public final KeypadLayoutBinding button7;

  @NonNull
  public final KeypadLayoutBinding button8;

  @NonNull
  public final KeypadLayoutBinding button9;

  @NonNull
  public final KeypadLayoutBinding buttonAsterisk;

  @NonNull
  public final KeypadLayoutBinding buttonDash;

  @NonNull
  public final TextView callerName;

  @NonNull
  public final ConstraintLayout constraintLayout5;

  @NonNull
  public final ConstraintLayout constraintLayout6;

  @NonNull
  public final ConstraintLayout constraintLayout7;

  @NonNull
  public final ConstraintLayout constraintLayout8;

  @NonNull
  public final ConstraintLayout constraintLayout9;

  @NonNull
  public final ConstraintLayout inputLayout;

  @NonNull
  public final ConstraintLayout keyboardLayout;

  @NonNull
  public final AppCompatImageButton keypadDelete;

  @NonNull
  public final ConstraintLayout keypadLayout;

  @NonNull
  public final Toolbar keypadToolbar;

  @NonNull
  public final ImageButton makeCall;

  @NonNull
  public final CutCopyPasteEditText numberToCall;

  @NonNull
  public final AppCompatImageButton openContactsKeypad;

  @NonNull
  public final TextView toolbarSelectNumber;

  /**
   * Receives each view already resolved by the subclass; _localFieldCount is the number of
   * observed child slots, and FragmentKeypadBindingImpl passes 12, one per key cell.
   */
  protected FragmentKeypadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, KeypadLayoutBinding button0, KeypadLayoutBinding button1,
      KeypadLayoutBinding button2, KeypadLayoutBinding button3, KeypadLayoutBinding button4,
      KeypadLayoutBinding button5, KeypadLayoutBinding button6, KeypadLayoutBinding button7,
      KeypadLayoutBinding button8, KeypadLayoutBinding button9, KeypadLayoutBinding buttonAsterisk,
      KeypadLayoutBinding buttonDash, TextView callerName, ConstraintLayout constraintLayout5,
      ConstraintLayout constraintLayout6, ConstraintLayout constraintLayout7,
      ConstraintLayout constraintLayout8, ConstraintLayout constraintLayout9,
      ConstraintLayout inputLayout, ConstraintLayout keyboardLayout,
      AppCompatImageButton keypadDelete, ConstraintLayout keypadLayout, Toolbar keypadToolbar,
      ImageButton makeCall, CutCopyPasteEditText numberToCall,
      AppCompatImageButton openContactsKeypad, TextView toolbarSelectNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.button0 = button0;
    // setContainedBinding links the key cell to this binding, so the child's rebind requests are
    // routed through this parent and handled in its binding pass.
    setContainedBinding(this.button0);
    this.button1 = button1;
    setContainedBinding(this.button1);
    this.button2 = button2;
    setContainedBinding(this.button2);
    this.button3 = button3;
    setContainedBinding(this.button3);
    this.button4 = button4;
    setContainedBinding(this.button4);
    this.button5 = button5;
    setContainedBinding(this.button5);
    this.button6 = button6;
    setContainedBinding(this.button6);
    this.button7 = button7;
    setContainedBinding(this.button7);
    this.button8 = button8;
    setContainedBinding(this.button8);
    this.button9 = button9;
    setContainedBinding(this.button9);
    this.buttonAsterisk = buttonAsterisk;
    setContainedBinding(this.buttonAsterisk);
    this.buttonDash = buttonDash;
    setContainedBinding(this.buttonDash);
    // The remaining fields are plain views with no bindings of their own, so they are only stored.
    this.callerName = callerName;
    this.constraintLayout5 = constraintLayout5;
    this.constraintLayout6 = constraintLayout6;
    this.constraintLayout7 = constraintLayout7;
    this.constraintLayout8 = constraintLayout8;
    this.constraintLayout9 = constraintLayout9;
    this.inputLayout = inputLayout;
    this.keyboardLayout = keyboardLayout;
    this.keypadDelete = keypadDelete;
    this.keypadLayout = keypadLayout;
    this.keypadToolbar = keypadToolbar;
    this.makeCall = makeCall;
    this.numberToCall = numberToCall;
    this.openContactsKeypad = openContactsKeypad;
    this.toolbarSelectNumber = toolbarSelectNumber;
  }

  /**
   * Uses the default binding component; with attachToRoot true the inflated tree is added to root,
   * otherwise root only supplies layout parameters.
   */
  @NonNull
  public static FragmentKeypadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the overload above, but with an explicit binding component passed through to
   * inflateInternal.
   */
  @Deprecated
  @NonNull
  public static FragmentKeypadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentKeypadBinding>inflateInternal(inflater, R.layout.fragment_keypad, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view gets no layout parameters from a container until it
   * is added to one.
   */
  @NonNull
  public static FragmentKeypadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentKeypadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentKeypadBinding>inflateInternal(inflater, R.layout.fragment_keypad, null, false, component);
  }

  /**
   * Wraps a view that already holds the fragment_keypad hierarchy instead of inflating a new one.
   */
  public static FragmentKeypadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentKeypadBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library mapping R.layout.fragment_keypad to a FragmentKeypadBinding
    // subclass.
    return (FragmentKeypadBinding)bind(component, view, R.layout.fragment_keypad);
  }
}
