/*
 * Binds the bottom-bar layout, a LinearLayout root exposed twice: through getRoot() and through
 * llMainAppBar, which bind sets to that same root instead of searching for a child. The inflate
 * overloads inflate the layout and pass it to bind.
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

public final class FrmMdcAppBottombarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llMainAppBar;

  private FrmMdcAppBottombarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llMainAppBar) {
    this.rootView = rootView;
    this.llMainAppBar = llMainAppBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmMdcAppBottombarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmMdcAppBottombarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent throws at addView, since the inflater itself is
    // never asked to attach.
    View root = inflater.inflate(R.layout.frm_mdc_app_bottombar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmMdcAppBottombarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no lookup, so bind cannot fail for a missing child; only a null root or a
    // non-LinearLayout root throws.
    LinearLayout llMainAppBar = (LinearLayout) rootView;

    return new FrmMdcAppBottombarBinding((LinearLayout) rootView, llMainAppBar);
  }
}
