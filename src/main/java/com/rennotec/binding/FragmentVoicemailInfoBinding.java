/*
 * Declares the typed view holder for the voicemail-info screen: six included information lines and
 * the root ConstraintLayout. A subclass supplies all of them after mapping them from the inflated
 * view. The static inflate methods create the layout through the data binding runtime. The line
 * fields carry ordinal names, which give only their order, not their content.
 */
package com.rennotec.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rennotec.R;

public abstract class FragmentVoicemailInfoBinding extends ViewDataBinding {
  @NonNull
  public final AbstractTitleBinding firstInfoLine;

  @NonNull
  public final AbstractTitleBinding fifthInfoLine;

  @NonNull
  public final AbstractTitleBinding fourthInfoLine;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AbstractTitleBinding secondInfoLine;

  @NonNull
  public final AbstractTitleBinding sixthInfoLine;

  @NonNull
  public final AbstractTitleBinding thirdInfoLine;

  protected FragmentVoicemailInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AbstractTitleBinding firstInfoLine, AbstractTitleBinding secondInfoLine,
      AbstractTitleBinding thirdInfoLine, AbstractTitleBinding fourthInfoLine,
      AbstractTitleBinding fifthInfoLine, ConstraintLayout rootLayout,
      AbstractTitleBinding sixthInfoLine) {
    // Each line binding is registered as a contained child so the parent tracks it. The root
    // layout is a plain view and is only stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.firstInfoLine = firstInfoLine;
    setContainedBinding(this.firstInfoLine);
    this.secondInfoLine = secondInfoLine;
    setContainedBinding(this.secondInfoLine);
    this.thirdInfoLine = thirdInfoLine;
    setContainedBinding(this.thirdInfoLine);
    this.fourthInfoLine = fourthInfoLine;
    setContainedBinding(this.fourthInfoLine);
    this.fifthInfoLine = fifthInfoLine;
    setContainedBinding(this.fifthInfoLine);
    this.rootLayout = rootLayout;
    this.sixthInfoLine = sixthInfoLine;
    setContainedBinding(this.sixthInfoLine);
  }

  @NonNull
  public static FragmentVoicemailInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using the default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVoicemailInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_voicemail_info. The cast relies on the runtime pairing that layout with
    // this type.
    return (FragmentVoicemailInfoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_voicemail_info, root, attachToRoot, component);
  }
}
