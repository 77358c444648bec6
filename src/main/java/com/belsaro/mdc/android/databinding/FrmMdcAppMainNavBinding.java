/*
 * Binds the frm_mdc_app_main_nav layout to typed fields. inflate builds the view tree and hands
 * its root to bind. bind looks up the one required child and, if it cannot find it, throws with
 * that id's resource name. The root LinearLayout is stored twice, as rootView and as navSlMainSfl.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class FrmMdcAppMainNavBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llNavReactNative;

  @NonNull
  public final LinearLayout navSlMainSfl;

  private FrmMdcAppMainNavBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llNavReactNative, @NonNull LinearLayout navSlMainSfl) {
    this.rootView = rootView;
    this.llNavReactNative = llNavReactNative;
    this.navSlMainSfl = navSlMainSfl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmMdcAppMainNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmMdcAppMainNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater give the root layout parameters from the
    // parent without attaching it. Attaching is left to the next step, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.frm_mdc_app_main_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmMdcAppMainNavBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.ll_nav_react_native;
      LinearLayout llNavReactNative = ViewBindings.findChildViewById(rootView, id);
      if (llNavReactNative == null) {
        break missingId;
      }

      // No lookup is done here because navSlMainSfl is the root itself. If the root is not a
      // LinearLayout, this cast throws ClassCastException.
      LinearLayout navSlMainSfl = (LinearLayout) rootView;

      return new FrmMdcAppMainNavBinding((LinearLayout) rootView, llNavReactNative, navSlMainSfl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
