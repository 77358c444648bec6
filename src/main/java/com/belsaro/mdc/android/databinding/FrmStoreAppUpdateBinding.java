/*
 * Binds the frm_store_app_update layout. inflate builds it and hands the new root to bind, which
 * finds seven named child views in a fixed order and stores them, with the LinearLayout root, in a
 * new instance. If any lookup returns null, bind stops there and throws with that view's resource
 * name, so all public fields are non-null once construction succeeds. getRoot returns the root for
 * display.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class FrmStoreAppUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appLogoImg;

  @NonNull
  public final ImageView backgroundImg;

  @NonNull
  public final LinearLayout backgroundLayout;

  @NonNull
  public final ImageView btnGooglePlay;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final TextView updatetext;

  @NonNull
  public final TextView updatetitle;

  private FrmStoreAppUpdateBinding(@NonNull LinearLayout rootView, @NonNull ImageView appLogoImg,
      @NonNull ImageView backgroundImg, @NonNull LinearLayout backgroundLayout,
      @NonNull ImageView btnGooglePlay, @NonNull RelativeLayout mainLayout,
      @NonNull TextView updatetext, @NonNull TextView updatetitle) {
    this.rootView = rootView;
    this.appLogoImg = appLogoImg;
    this.backgroundImg = backgroundImg;
    this.backgroundLayout = backgroundLayout;
    this.btnGooglePlay = btnGooglePlay;
    this.mainLayout = mainLayout;
    this.updatetext = updatetext;
    this.updatetitle = updatetitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmStoreAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent; the layout is inflated detached and added
   * afterwards, so bind always receives the inflated root and not the parent.
   */
  @NonNull
  public static FrmStoreAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frm_store_app_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmStoreAppUpdateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The first failed lookup breaks out here with id still set to it; for example, if mainLayout
    // is missing after four successful lookups, id equals R.id.mainLayout and updatetext and
    // updatetitle are never looked up.
    missingId: {
      id = R.id.appLogoImg;
      ImageView appLogoImg = ViewBindings.findChildViewById(rootView, id);
      if (appLogoImg == null) {
        break missingId;
      }

      id = R.id.backgroundImg;
      ImageView backgroundImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImg == null) {
        break missingId;
      }

      id = R.id.backgroundLayout;
      LinearLayout backgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLayout == null) {
        break missingId;
      }

      id = R.id.btnGooglePlay;
      ImageView btnGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnGooglePlay == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.updatetext;
      TextView updatetext = ViewBindings.findChildViewById(rootView, id);
      if (updatetext == null) {
        break missingId;
      }

      id = R.id.updatetitle;
      TextView updatetitle = ViewBindings.findChildViewById(rootView, id);
      if (updatetitle == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a LinearLayout. The argument order must match
      // the constructor's parameters, and some neighbours share a type, so swapping the two
      // ImageViews or the two TextViews would still compile but fill the wrong fields.
      return new FrmStoreAppUpdateBinding((LinearLayout) rootView, appLogoImg, backgroundImg,
          backgroundLayout, btnGooglePlay, mainLayout, updatetext, updatetitle);
    }
    // Converts the integer id into its resource name, so the failure names the view rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
