/*
 * Connects the ten child views of the panel_frm_reset_password_confirm layout to final fields: one
 * FancyButton, two LinearLayouts, three TextInputEditText fields, three TextInputLayouts and a
 * TextView. Both inflate overloads end in bind, which resolves ids in a fixed order. bind throws
 * NullPointerException naming the first id it cannot find; otherwise it hands all ten views, with
 * the root LinearLayout, to the private constructor. getRoot then gives back that root for placing
 * on screen.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsaro.android.fancybuttons.FancyButton;
import com.belsaro.mdc.android.R;

public final class PanelFrmResetPasswordConfirmBinding implements ViewBinding {
  /**
   * Set once from bind's argument and returned by getRoot; unlike the child views it is not
   * public.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FancyButton btnResetpasswordConfirm;

  @NonNull
  public final LinearLayout llCustomLogin;

  @NonNull
  public final LinearLayout llSocialLogin;

  @NonNull
  public final TextInputEditText txtOTP;

  @NonNull
  public final TextInputLayout txtOTPIL;

  @NonNull
  public final TextInputEditText txtPwd;

  @NonNull
  public final TextInputEditText txtPwdConfirm;

  @NonNull
  public final TextInputLayout txtPwdConfirmIL;

  @NonNull
  public final TextInputLayout txtPwdIL;

  @NonNull
  public final TextView txtTitle;

  /**
   * Stores the references only. Callers cannot reach it, so every instance has passed bind's null
   * checks.
   */
  private PanelFrmResetPasswordConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull FancyButton btnResetpasswordConfirm, @NonNull LinearLayout llCustomLogin,
      @NonNull LinearLayout llSocialLogin, @NonNull TextInputEditText txtOTP,
      @NonNull TextInputLayout txtOTPIL, @NonNull TextInputEditText txtPwd,
      @NonNull TextInputEditText txtPwdConfirm, @NonNull TextInputLayout txtPwdConfirmIL,
      @NonNull TextInputLayout txtPwdIL, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnResetpasswordConfirm = btnResetpasswordConfirm;
    this.llCustomLogin = llCustomLogin;
    this.llSocialLogin = llSocialLogin;
    this.txtOTP = txtOTP;
    this.txtOTPIL = txtOTPIL;
    this.txtPwd = txtPwd;
    this.txtPwdConfirm = txtPwdConfirm;
    this.txtPwdConfirmIL = txtPwdConfirmIL;
    this.txtPwdIL = txtPwdIL;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the layout root, not any of the child views, as the view to attach or set as
    // content.
    return rootView;
  }

  @NonNull
  public static PanelFrmResetPasswordConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelFrmResetPasswordConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects. If the
    // parent were attached here, inflate would return the parent, and the LinearLayout cast in
    // bind would apply to it.
    View root = inflater.inflate(R.layout.panel_frm_reset_password_confirm, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent; the one-argument overload never reaches this line with
      // true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelFrmResetPasswordConfirmBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // When several ids are absent, only the earliest in this sequence is reported: with txtOTP
      // and txtTitle both missing, the exception names txtOTP.
      id = R.id.btn_resetpassword_confirm;
      FancyButton btnResetpasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnResetpasswordConfirm == null) {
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

      id = R.id.txtOTP;
      TextInputEditText txtOTP = ViewBindings.findChildViewById(rootView, id);
      if (txtOTP == null) {
        break missingId;
      }

      id = R.id.txtOTPIL;
      TextInputLayout txtOTPIL = ViewBindings.findChildViewById(rootView, id);
      if (txtOTPIL == null) {
        break missingId;
      }

      id = R.id.txtPwd;
      TextInputEditText txtPwd = ViewBindings.findChildViewById(rootView, id);
      if (txtPwd == null) {
        break missingId;
      }

      id = R.id.txtPwdConfirm;
      TextInputEditText txtPwdConfirm = ViewBindings.findChildViewById(rootView, id);
      if (txtPwdConfirm == null) {
        break missingId;
      }

      id = R.id.txtPwdConfirmIL;
      TextInputLayout txtPwdConfirmIL = ViewBindings.findChildViewById(rootView, id);
      if (txtPwdConfirmIL == null) {
        break missingId;
      }

      id = R.id.txtPwdIL;
      TextInputLayout txtPwdIL = ViewBindings.findChildViewById(rootView, id);
      if (txtPwdIL == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Runs only after all ten lookups returned views; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new PanelFrmResetPasswordConfirmBinding((LinearLayout) rootView,
          btnResetpasswordConfirm, llCustomLogin, llSocialLogin, txtOTP, txtOTPIL, txtPwd,
          txtPwdConfirm, txtPwdConfirmIL, txtPwdIL, txtTitle);
    }
    // Converts the int id into its resource name, such as com.belsaro.mdc.android:id/txtOTP,
    // so the exception names the view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException carrying the resource name, so a layout
    // change that drops any of these ids surfaces when the binding is created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
