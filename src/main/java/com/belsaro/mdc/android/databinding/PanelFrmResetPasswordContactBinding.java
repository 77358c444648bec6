/*
 * Inflates the panel_frm_reset_password_contact layout, or wraps a view already inflated from it,
 * and looks up its four required child views once, keeping them in final fields beside the root.
 * Both inflate overloads hand the new view to bind, and bind is the only caller of the private
 * constructor. An instance therefore exists only when every view was found; otherwise bind throws
 * a NullPointerException naming the missing id.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class PanelFrmResetPasswordContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llContactMethodsContainer;

  @NonNull
  public final LinearLayout llCustomLogin;

  @NonNull
  public final LinearLayout llSocialLogin;

  @NonNull
  public final TextView txtTitle;

  private PanelFrmResetPasswordContactBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llContactMethodsContainer, @NonNull LinearLayout llCustomLogin,
      @NonNull LinearLayout llSocialLogin, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.llContactMethodsContainer = llContactMethodsContainer;
    this.llCustomLogin = llCustomLogin;
    this.llSocialLogin = llSocialLogin;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelFrmResetPasswordContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelFrmResetPasswordContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set would return the parent instead of the new root, so attaching is
    // done by hand below. The parent is still passed so the root gets layout params that suit it.
    View root = inflater.inflate(R.layout.panel_frm_reset_password_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelFrmResetPasswordContactBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The id is stored before each lookup, so after a break it still names the view that failed;
      // only the first missing view is reported.
      id = R.id.ll_contact_methods_container;
      LinearLayout llContactMethodsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContactMethodsContainer == null) {
        break missingId;
      }

      id = R.id.llCustomLogin;
      LinearLayout llCustomLogin = ViewBindings.findChildViewById(rootView, id);
      if (llCustomLogin == null) {
        break missingId;
      }

      id = R.id.llSocialLogin;
      LinearLayout llSocialLogin = ViewBindings.findChildViewById(rootView, id);
      if (llSocialLogin == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast rather than looked up because findChildViewById searches only its
      // children; a root of another type throws ClassCastException here.
      return new PanelFrmResetPasswordContactBinding((LinearLayout) rootView,
          llContactMethodsContainer, llCustomLogin, llSocialLogin, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
