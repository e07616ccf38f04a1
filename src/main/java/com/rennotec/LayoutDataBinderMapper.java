/*
 * Connects five layout resources to their generated binding classes and names the variable ids
 * those bindings use. A resource id is first turned into a small local code through layoutCodes.
 * getDataBinder then switches on that code and checks the root view's tag before it builds the
 * matching binding. InnerLayoutIdLookup maps the other way, from tag to resource id, and
 * InnerBrLookup turns a variable id into its name. collectDependencies adds the data binding
 * library's base adapters mapper, so layouts not listed here can be resolved there.
 */
package com.rennotec;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rennotec.binding.InformationBinding;
import com.rennotec.binding.DetailsBindingImpl;
import com.rennotec.binding.TitleBindingImpl;
import com.rennotec.binding.FragmentThreadInfoBindingImpl;
import com.rennotec.binding.KeypadBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutDataBinderMapper extends androidx.databinding.DataBinderMapper {
  private static final int LAYOUT_FRAGMENTKEYPAD = 1;
  private static final int LAYOUT_FRAGMENTTHREADINFO = 2;
  private static final int LAYOUT_FRAGMENTVOICEMAILINFO = 3;
  private static final int LAYOUT_KEYPADLAYOUT = 4;
  private static final int LAYOUT_LAYOUTINFORMATIONLINE = 5;
  /**
   * SparseIntArray.get returns 0 for a missing key, so the local codes start at 1 and 0 can mean
   * "not handled by this mapper".
   */
  private static final SparseIntArray layoutCodes = new SparseIntArray(5);

  static {
    layoutCodes.put(R.layout.fragment_keypad, LAYOUT_FRAGMENTKEYPAD);
    layoutCodes.put(R.layout.fragment_thread_info, LAYOUT_FRAGMENTTHREADINFO);
    layoutCodes.put(R.layout.fragment_voicemail_info, LAYOUT_FRAGMENTVOICEMAILINFO);
    layoutCodes.put(R.layout.keypad_layout, LAYOUT_KEYPADLAYOUT);
    layoutCodes.put(R.layout.layout_information_line, LAYOUT_LAYOUTINFORMATIONLINE);
  }

  @Override
  public List<androidx.databinding.DataBinderMapper> collectDependencies() {
    ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<androidx.databinding.DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindings, View view, int layoutId) {
    // An unknown layout id gives 0, fails the > 0 test, and falls through to the null return,
    // which leaves that id to the other mappers.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch, so a known layout whose root has no tag fails with a
      // RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new java.lang.RuntimeException("view must have a tag");
      }
      // Each case accepts only its layout's "_0" tag. Any other tag throws
      // IllegalArgumentException instead of returning null.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTKEYPAD: {
          if ("layout/fragment_keypad_0".equals(tag)) {
            return new KeypadBindingImpl(bindings, view);
          }
          throw new IllegalArgumentException("The tag for fragment_keypad is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTHREADINFO: {
          if ("layout/fragment_thread_info_0".equals(tag)) {
            return new FragmentThreadInfoBindingImpl(bindings, view);
          }
          throw new IllegalArgumentException("The tag for fragment_thread_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVOICEMAILINFO: {
          if ("layout/fragment_voicemail_info_0".equals(tag)) {
            return new InformationBinding(bindings, view);
          }
          throw new IllegalArgumentException("The tag for fragment_voicemail_info is invalid. Received: " + tag);
        }
        case  LAYOUT_KEYPADLAYOUT: {
          if ("layout/keypad_layout_0".equals(tag)) {
            return new DetailsBindingImpl(bindings, view);
          }
          throw new IllegalArgumentException("The tag for keypad_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTINFORMATIONLINE: {
          if ("layout/layout_information_line_0".equals(tag)) {
            return new TitleBindingImpl(bindings, view);
          }
          throw new IllegalArgumentException("The tag for layout_information_line is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindings, View[] views, int layoutId) {
    // This multi-root form builds no binding. For a known layout it only checks that the first
    // view has a tag, and then it returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new java.lang.RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag maps to 0; for example "layout/foo_0" is not a key, so the result is
    // 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    if(tmpVal == null) {
      return 0;
    } else {
      return tmpVal;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids missing from the table, so ids 1 and 2 give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Nested holder class: Java builds its map only when getLayoutId first reads sKeys.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/fragment_keypad_0", R.layout.fragment_keypad);
      sKeys.put("layout/fragment_thread_info_0", R.layout.fragment_thread_info);
      sKeys.put("layout/fragment_voicemail_info_0", R.layout.fragment_voicemail_info);
      sKeys.put("layout/keypad_layout_0", R.layout.keypad_layout);
      sKeys.put("layout/layout_information_line_0", R.layout.layout_information_line);
    }
  }

  /**
   * BR ids of the variables these bindings notify: 0 is BR._all, 3 is the line's text, 4-6 are
   * a key's firstText, secondText and flag.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(3, "text");
      sKeys.put(4, "firstText");
      sKeys.put(5, "secondText");
      sKeys.put(6, "flag");
    }
  }
}
