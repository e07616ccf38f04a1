/*
 * Declares the typed view holder for the thread-info screen: seven included information-line
 * bindings plus a header container and a footer container. A subclass constructor hands all of
 * them in after mapping them from the inflated view tree. The static inflate methods build the
 * layout through the data binding runtime, which creates the concrete subclass. Callers then read
 * the public fields directly.
 */
package com.rennotec.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rennotec.R;

public abstract class FragmentThreadInfoBinding extends ViewDataBinding {
  @NonNull
  public final AbstractTitleBinding blockingStatusLine;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final AbstractTitleBinding messageLine;

  @NonNull
  public final AbstractTitleBinding sentAtLine;

  @NonNull
  public final AbstractTitleBinding sentByLine;

  @NonNull
  public final AbstractTitleBinding toLine;

  @NonNull
  public final AbstractTitleBinding totalMessageCountLine;

  @NonNull
  public final AbstractTitleBinding virtualPhoneNumberLine;

  /**
   * Each information-line binding is registered with setContainedBinding so the parent tracks it
   * as an included child. The two LinearLayouts are plain views and are only stored.
   */
  protected FragmentThreadInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AbstractTitleBinding blockingStatusLine, AbstractTitleBinding toLine,
      AbstractTitleBinding sentByLine, AbstractTitleBinding sentAtLine,
      AbstractTitleBinding messageLine, AbstractTitleBinding totalMessageCountLine,
      LinearLayout threadInfoLinearLayout, LinearLayout headerLayout, LinearLayout footerLayout,
      AbstractTitleBinding virtualPhoneNumberLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blockingStatusLine = blockingStatusLine;
    setContainedBinding(this.blockingStatusLine);
    this.toLine = toLine;
    setContainedBinding(this.toLine);
    this.sentByLine = sentByLine;
    setContainedBinding(this.sentByLine);
    this.sentAtLine = sentAtLine;
    setContainedBinding(this.sentAtLine);
    this.messageLine = messageLine;
    setContainedBinding(this.messageLine);
    this.totalMessageCountLine = totalMessageCountLine;
    setContainedBinding(this.totalMessageCountLine);
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.virtualPhoneNumberLine = virtualPhoneNumberLine;
    setContainedBinding(this.virtualPhoneNumberLine);
  }

  @NonNull
  public static FragmentThreadInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using the application-wide default binding component held by DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentThreadInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_thread_info. The cast holds only if the runtime pairs that layout with
    // this binding type.
    return (FragmentThreadInfoBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_thread_info, root, attachToRoot, component);
  }
}
