/*
 * Declares the typed view holder for a dial keypad: twelve key bindings from an included key
 * layout, four row containers and an outer container. A subclass passes every mapped view to the
 * constructor. The constructor keeps the keys and layouts as public final fields and registers
 * each key as a contained binding, so rebinding reaches every key.
 */
package com.rennotec.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.rennotec.view.CutCopyPasteEditText;

public abstract class KeypadBinding extends ViewDataBinding {
  /**
   * Each key uses the two-text detail binding, which exposes a first text, a second text and a
   * flag that the subclass fills.
   */
  @NonNull
  public final AbstractDetailsBinding keyAsterisk;

  @NonNull
  public final AbstractDetailsBinding keyDash;

  @NonNull
  public final AbstractDetailsBinding keyEight;

  @NonNull
  public final AbstractDetailsBinding keyFive;

  @NonNull
  public final AbstractDetailsBinding keyFour;

  @NonNull
  public final AbstractDetailsBinding keyNine;

  @NonNull
  public final AbstractDetailsBinding keyOne;

  @NonNull
  public final AbstractDetailsBinding keySeven;

  @NonNull
  public final AbstractDetailsBinding keySix;

  @NonNull
  public final AbstractDetailsBinding keyThree;

  @NonNull
  public final AbstractDetailsBinding keyTwo;

  @NonNull
  public final AbstractDetailsBinding keyZero;

  /**
   * Outer container of the rows; the subclass passes the root view in this position.
   */
  @NonNull
  public final ConstraintLayout keypadContainerLayout;

  /**
   * Row fields are assigned by constructor position, and the subclass decides which mapped view
   * goes to which row. Check its index list before reordering rows.
   */
  @NonNull
  public final ConstraintLayout keypadRowLayout1;

  @NonNull
  public final ConstraintLayout keypadRowLayout2;

  @NonNull
  public final ConstraintLayout keypadRowLayout3;

  @NonNull
  public final ConstraintLayout keypadRowLayout4;

  /**
   * Parameters are positional and many share a type. Swapping two of the same type still compiles
   * but binds the wrong view, so keep this order in step with the subclass call.
   */
  protected KeypadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBarLayout, ImageButton btnMainKeypadAction, AbstractDetailsBinding keyZero,
      AbstractDetailsBinding keyOne, AbstractDetailsBinding keyTwo, AbstractDetailsBinding keyThree,
      AbstractDetailsBinding keyFour, AbstractDetailsBinding keyFive, AbstractDetailsBinding keySix,
      AbstractDetailsBinding keySeven, AbstractDetailsBinding keyEight, AbstractDetailsBinding keyNine,
      AbstractDetailsBinding keyAsterisk, AbstractDetailsBinding keyDash, TextView callerName,
      ConstraintLayout keypadRowLayout1, ConstraintLayout keypadRowLayout2,
      ConstraintLayout keypadRowLayout3, ConstraintLayout constraintLayout8,
      ConstraintLayout keypadRowLayout4, ConstraintLayout inputLayout,
      ConstraintLayout keyboardLayout, AppCompatImageButton keypadDelete,
      ConstraintLayout keypadContainerLayout, Toolbar keypadToolbar, CutCopyPasteEditText numberToCall,
      AppCompatImageButton openContactsKeypad, TextView toolbarSelectNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.keyZero = keyZero;
    setContainedBinding(this.keyZero);
    this.keyOne = keyOne;
    setContainedBinding(this.keyOne);
    this.keyTwo = keyTwo;
    setContainedBinding(this.keyTwo);
    this.keyThree = keyThree;
    setContainedBinding(this.keyThree);
    this.keyFour = keyFour;
    setContainedBinding(this.keyFour);
    this.keyFive = keyFive;
    setContainedBinding(this.keyFive);
    this.keySix = keySix;
    setContainedBinding(this.keySix);
    this.keySeven = keySeven;
    setContainedBinding(this.keySeven);
    this.keyEight = keyEight;
    setContainedBinding(this.keyEight);
    this.keyNine = keyNine;
    setContainedBinding(this.keyNine);
    this.keyAsterisk = keyAsterisk;
    setContainedBinding(this.keyAsterisk);
    this.keyDash = keyDash;
    setContainedBinding(this.keyDash);
    this.keypadRowLayout1 = keypadRowLayout1;
    this.keypadRowLayout2 = keypadRowLayout2;
    this.keypadRowLayout3 = keypadRowLayout3;
    this.keypadRowLayout4 = keypadRowLayout4;
    this.keypadContainerLayout = keypadContainerLayout;
  }
}
