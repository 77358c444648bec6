/*
 * Wraps the frm_start_splash layout, whose only bound view is its LinearLayout root, so bind makes
 * no child lookups and only checks for null and casts; inflate builds the layout and passes the
 * new root to bind.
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

public final class FrmStartSplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FrmStartSplashBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmStartSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmStartSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frm_start_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmStartSplashBinding bind(@NonNull View rootView) {
    // The parameter is marked NonNull, but a Java caller can still pass null; this check throws at
    // once, naming rootView, so a binding never holds a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FrmStartSplashBinding((LinearLayout) rootView);
  }
}
