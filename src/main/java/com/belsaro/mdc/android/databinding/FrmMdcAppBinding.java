/*
 * Binds the app layout whose root is a DrawerLayout; no children are looked up, and the single
 * field dlRoot is the root itself, so dlRoot and getRoot() return the same object.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.belsaro.mdc.android.R;

public final class FrmMdcAppBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout dlRoot;

  private FrmMdcAppBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout dlRoot) {
    this.rootView = rootView;
    this.dlRoot = dlRoot;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmMdcAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmMdcAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frm_mdc_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmMdcAppBinding bind(@NonNull View rootView) {
    // This check is explicit because @NonNull is only an annotation; a null root fails here with
    // the message rootView rather than at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a DrawerLayout.
    DrawerLayout dlRoot = (DrawerLayout) rootView;

    return new FrmMdcAppBinding((DrawerLayout) rootView, dlRoot);
  }
}
