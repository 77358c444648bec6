/*
 * Binds the panel_frm_reset_password_main layout: a LinearLayout root and five required children,
 * namely a FancyButton, two LinearLayout containers, a Material text field and its TextInputLayout
 * wrapper. inflate builds the view from that layout and passes it to bind. bind looks each child
 * up in a fixed order and either returns a binding holding all of them or throws a
 * NullPointerException naming the first id it could not find.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsaro.android.fancybuttons.FancyButton;
import com.belsaro.mdc.android.R;

public final class PanelFrmResetPasswordMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FancyButton btnResetpasswordGetmethods;

  @NonNull
  public final LinearLayout llCustomLogin;

  @NonNull
  public final LinearLayout llSocialLogin;

  @NonNull
  public final TextInputEditText txtUser;

  @NonNull
  public final TextInputLayout txtUserIL;

  private PanelFrmResetPasswordMainBinding(@NonNull LinearLayout rootView,
      @NonNull FancyButton btnResetpasswordGetmethods, @NonNull LinearLayout llCustomLogin,
      @NonNull LinearLayout llSocialLogin, @NonNull TextInputEditText txtUser,
      @NonNull TextInputLayout txtUserIL) {
    this.rootView = rootView;
    this.btnResetpasswordGetmethods = btnResetpasswordGetmethods;
    this.llCustomLogin = llCustomLogin;
    this.llSocialLogin = llSocialLogin;
    this.txtUser = txtUser;
    this.txtUserIL = txtUserIL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelFrmResetPasswordMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are built for the root, so the layout_ attributes on its
    // root element are ignored. Use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelFrmResetPasswordMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_frm_reset_password_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelFrmResetPasswordMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss. For example, if both txtUser and
      // txtUserIL are absent, only txtUser's id reaches the message.
      id = R.id.btn_resetpassword_getmethods;
      FancyButton btnResetpasswordGetmethods = ViewBindings.findChildViewById(rootView, id);
      if (btnResetpasswordGetmethods == null) {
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

      id = R.id.txtUser;
      TextInputEditText txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      id = R.id.txtUserIL;
      TextInputLayout txtUserIL = ViewBindings.findChildViewById(rootView, id);
      if (txtUserIL == null) {
        break missingId;
      }

      // Every local here is known to be non-null, which is what lets the fields carry @NonNull;
      // the root cast assumes the layout's root element is a LinearLayout.
      return new PanelFrmResetPasswordMainBinding((LinearLayout) rootView,
          btnResetpasswordGetmethods, llCustomLogin, llSocialLogin, txtUser, txtUserIL);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
