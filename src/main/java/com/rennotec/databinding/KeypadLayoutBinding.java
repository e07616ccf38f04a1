/*
 * Binds one keypad_layout key cell: it holds the cell's container and two text views and keeps
 * four bindable values in protected fields. The setters are abstract, while the getters only
 * return the stored field, so what a getter reports depends on the subclass setter. inflate and
 * bind reach ViewDataBinding with R.layout.keypad_layout.
 */
package com.rennotec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rennotec.R;

public abstract class KeypadLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @Bindable
  protected String mMainText;

  @Bindable
  protected String mSubtitleText;

  /**
   * A boxed Boolean, so getSubtitleVisible returns null until a value is stored.
   */
  @Bindable
  protected Boolean mSubtitleVisible;

  /**
   * A primitive, so it reads false until it is set; FragmentKeypadBindingImpl never calls
   * setBiggerFontSize.
   */
  @Bindable
  protected boolean mBiggerFontSize;

  protected KeypadLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, TextView textView3, TextView textView4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.textView3 = textView3;
    this.textView4 = textView4;
  }

  /**
   * Abstract, so getMainText reflects a new value only if the subclass implementation writes
   * mMainText.
   */
  public abstract void setMainText(@Nullable String mainText);

  @Nullable
  public String getMainText() {
    return mMainText;
  }

  public abstract void setSubtitleText(@Nullable String subtitleText);

  @Nullable
  public String getSubtitleText() {
    return mSubtitleText;
  }

  public abstract void setSubtitleVisible(@Nullable Boolean subtitleVisible);

  @Nullable
  public Boolean getSubtitleVisible() {
    return mSubtitleVisible;
  }

  /**
   * Takes a primitive, so unlike the other setters it cannot receive null.
   */
  public abstract void setBiggerFontSize(boolean biggerFontSize);

  public boolean getBiggerFontSize() {
    return mBiggerFontSize;
  }

  @NonNull
  public static KeypadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static KeypadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<KeypadLayoutBinding>inflateInternal(inflater, R.layout.keypad_layout, root, attachToRoot, component);
  }

  @NonNull
  public static KeypadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static KeypadLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<KeypadLayoutBinding>inflateInternal(inflater, R.layout.keypad_layout, null, false, component);
  }

  public static KeypadLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static KeypadLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the library mapping R.layout.keypad_layout to a KeypadLayoutBinding
    // subclass.
    return (KeypadLayoutBinding)bind(component, view, R.layout.keypad_layout);
  }
}
