/*
 * Binds the main-content layout, whose LinearLayout root is also exposed as llReactNative, so any
 * view added to llReactNative is added to the root that getRoot() returns. bind checks the root
 * for null and casts it, without any child lookup.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.belsaro.mdc.android.R;

public final class FrmMdcAppMainContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llReactNative;

  private FrmMdcAppMainContentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llReactNative) {
    this.rootView = rootView;
    this.llReactNative = llReactNative;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmMdcAppMainContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmMdcAppMainContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below does the attaching, not the inflater, so the parent only shapes layout
    // params unless attachToParent is true.
    View root = inflater.inflate(R.layout.frm_mdc_app_main_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmMdcAppMainContentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with ClassCastException for a non-LinearLayout root.
    LinearLayout llReactNative = (LinearLayout) rootView;

    return new FrmMdcAppMainContentBinding((LinearLayout) rootView, llReactNative);
  }
}
