/*
 * Holds typed references to the views of the panel_frm_login_main_login layout so callers can
 * reach its buttons, labels, containers and text inputs without repeated id lookups. A caller
 * either inflates the layout through one of the two inflate methods or hands an already inflated
 * root to bind. Both routes end in bind, which resolves every id, checks each result against null
 * and only then calls the private constructor. The object cannot change after construction, and
 * getRoot returns the LinearLayout that bind was given, which is the view to place on screen.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public final class PanelFrmLoginMainLoginBinding implements ViewBinding {
  /**
   * Kept private so callers reach the root only through getRoot, the method the ViewBinding
   * interface declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FancyButton auth0LoginButton;

  @NonNull
  public final CheckBox chkRememberMe;

  @NonNull
  public final FancyButton customSigninButton;

  @NonNull
  public final FancyButton facebookLoginButton;

  @NonNull
  public final FancyButton googleLoginButton;

  @NonNull
  public final TextView lblExtraButtonCH;

  @NonNull
  public final TextView lblLoginAsGuest;

  @NonNull
  public final TextView lblPasswordRecoverCH;

  @NonNull
  public final TextView lblSignupCH;

  @NonNull
  public final TextView lblSpacer;

  @NonNull
  public final LinearLayout llCustomLogin;

  @NonNull
  public final LinearLayout llExtra;

  @NonNull
  public final LinearLayout llLoginAsGuest;

  @NonNull
  public final LinearLayout llSignup;

  @NonNull
  public final LinearLayout llSocialLogin;

  @NonNull
  public final FancyButton microsoftLoginButton;

  @NonNull
  public final FancyButton smsLoginButton;

  @NonNull
  public final TextInputEditText txtPwd;

  @NonNull
  public final TextInputLayout txtPwdIL;

  @NonNull
  public final TextInputEditText txtUser;

  @NonNull
  public final TextInputLayout txtUserIL;

  /**
   * Private so that instances come only from bind, where every argument has already been checked
   * against null; it only stores references and does no lookup of its own.
   */
  private PanelFrmLoginMainLoginBinding(@NonNull LinearLayout rootView,
      @NonNull FancyButton auth0LoginButton, @NonNull CheckBox chkRememberMe,
      @NonNull FancyButton customSigninButton, @NonNull FancyButton facebookLoginButton,
      @NonNull FancyButton googleLoginButton, @NonNull TextView lblExtraButtonCH,
      @NonNull TextView lblLoginAsGuest, @NonNull TextView lblPasswordRecoverCH,
      @NonNull TextView lblSignupCH, @NonNull TextView lblSpacer,
      @NonNull LinearLayout llCustomLogin, @NonNull LinearLayout llExtra,
      @NonNull LinearLayout llLoginAsGuest, @NonNull LinearLayout llSignup,
      @NonNull LinearLayout llSocialLogin, @NonNull FancyButton microsoftLoginButton,
      @NonNull FancyButton smsLoginButton, @NonNull TextInputEditText txtPwd,
      @NonNull TextInputLayout txtPwdIL, @NonNull TextInputEditText txtUser,
      @NonNull TextInputLayout txtUserIL) {
    this.rootView = rootView;
    this.auth0LoginButton = auth0LoginButton;
    this.chkRememberMe = chkRememberMe;
    this.customSigninButton = customSigninButton;
    this.facebookLoginButton = facebookLoginButton;
    this.googleLoginButton = googleLoginButton;
    this.lblExtraButtonCH = lblExtraButtonCH;
    this.lblLoginAsGuest = lblLoginAsGuest;
    this.lblPasswordRecoverCH = lblPasswordRecoverCH;
    this.lblSignupCH = lblSignupCH;
    this.lblSpacer = lblSpacer;
    this.llCustomLogin = llCustomLogin;
    this.llExtra = llExtra;
    this.llLoginAsGuest = llLoginAsGuest;
    this.llSignup = llSignup;
    this.llSocialLogin = llSocialLogin;
    this.microsoftLoginButton = microsoftLoginButton;
    this.smsLoginButton = smsLoginButton;
    this.txtPwd = txtPwd;
    this.txtPwdIL = txtPwdIL;
    this.txtUser = txtUser;
    this.txtUserIL = txtUserIL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout passed to bind; for inflate callers this is the inflated
    // layout root, which they must attach themselves if they did not ask inflate to do it.
    return rootView;
  }

  @NonNull
  public static PanelFrmLoginMainLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the layout is inflated without a parent to supply layout
    // parameters and the caller must add getRoot to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelFrmLoginMainLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always gets false for attaching, even when the caller asked for true. The parent,
    // if any, is used only to build layout parameters for the root. Attaching happens in the next
    // step so that bind receives the layout root itself, rather than the parent that inflate
    // returns when it attaches.
    View root = inflater.inflate(R.layout.panel_frm_login_main_login, parent, false);
    if (attachToParent) {
      // An attachToParent of true requires a non-null parent; with a null parent this call throws
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    // Any id missing from the inflated layout makes bind throw, so inflate never returns a partly
    // filled binding.
    return bind(root);
  }

  @NonNull
  public static PanelFrmLoginMainLoginBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order of these lookups decides which id the error reports when several are missing.
      // With both txtPwd and txtUser absent, the break at txtPwd happens first, so the message
      // names txtPwd and txtUser is never checked.
      id = R.id.auth0_login_button;
      // findChildViewById returns null when no view under rootView has the id. Its generic result
      // is assigned to the declared type, so a view with this id but a different class fails with
      // ClassCastException rather than taking the break.
      FancyButton auth0LoginButton = ViewBindings.findChildViewById(rootView, id);
      if (auth0LoginButton == null) {
        break missingId;
      }

      id = R.id.chkRememberMe;
      CheckBox chkRememberMe = ViewBindings.findChildViewById(rootView, id);
      if (chkRememberMe == null) {
        break missingId;
      }

      id = R.id.custom_signin_button;
      FancyButton customSigninButton = ViewBindings.findChildViewById(rootView, id);
      if (customSigninButton == null) {
        break missingId;
      }

      id = R.id.facebook_login_button;
      FancyButton facebookLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookLoginButton == null) {
        break missingId;
      }

      id = R.id.google_login_button;
      FancyButton googleLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginButton == null) {
        break missingId;
      }

      id = R.id.lblExtraButtonCH;
      TextView lblExtraButtonCH = ViewBindings.findChildViewById(rootView, id);
      if (lblExtraButtonCH == null) {
        break missingId;
      }

      id = R.id.lblLoginAsGuest;
      TextView lblLoginAsGuest = ViewBindings.findChildViewById(rootView, id);
      if (lblLoginAsGuest == null) {
        break missingId;
      }

      id = R.id.lblPasswordRecoverCH;
      TextView lblPasswordRecoverCH = ViewBindings.findChildViewById(rootView, id);
      if (lblPasswordRecoverCH == null) {
        break missingId;
      }

      id = R.id.lblSignupCH;
      TextView lblSignupCH = ViewBindings.findChildViewById(rootView, id);
      if (lblSignupCH == null) {
        break missingId;
      }

      id = R.id.lblSpacer;
      TextView lblSpacer = ViewBindings.findChildViewById(rootView, id);
      if (lblSpacer == null) {
        break missingId;
      }

      id = R.id.llCustomLogin;
      LinearLayout llCustomLogin = ViewBindings.findChildViewById(rootView, id);
      if (llCustomLogin == null) {
        break missingId;
      }

      id = R.id.llExtra;
      LinearLayout llExtra = ViewBindings.findChildViewById(rootView, id);
      if (llExtra == null) {
        break missingId;
      }

      id = R.id.llLoginAsGuest;
      LinearLayout llLoginAsGuest = ViewBindings.findChildViewById(rootView, id);
      if (llLoginAsGuest == null) {
        break missingId;
      }

      id = R.id.llSignup;
      LinearLayout llSignup = ViewBindings.findChildViewById(rootView, id);
      if (llSignup == null) {
        break missingId;
      }

      id = R.id.llSocialLogin;
      LinearLayout llSocialLogin = ViewBindings.findChildViewById(rootView, id);
      if (llSocialLogin == null) {
        break missingId;
      }

      id = R.id.microsoft_login_button;
      FancyButton microsoftLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (microsoftLoginButton == null) {
        break missingId;
      }

      id = R.id.sms_login_button;
      FancyButton smsLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (smsLoginButton == null) {
        break missingId;
      }

      id = R.id.txtPwd;
      TextInputEditText txtPwd = ViewBindings.findChildViewById(rootView, id);
      if (txtPwd == null) {
        break missingId;
      }

      id = R.id.txtPwdIL;
      TextInputLayout txtPwdIL = ViewBindings.findChildViewById(rootView, id);
      if (txtPwdIL == null) {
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

      // Reached only when all twenty-one lookups returned non-null. The cast assumes the view
      // handed to bind is a LinearLayout; any other root type throws ClassCastException here,
      // after every lookup has succeeded.
      return new PanelFrmLoginMainLoginBinding((LinearLayout) rootView, auth0LoginButton,
          chkRememberMe, customSigninButton, facebookLoginButton, googleLoginButton,
          lblExtraButtonCH, lblLoginAsGuest, lblPasswordRecoverCH, lblSignupCH, lblSpacer,
          llCustomLogin, llExtra, llLoginAsGuest, llSignup, llSocialLogin, microsoftLoginButton,
          smsLoginButton, txtPwd, txtPwdIL, txtUser, txtUserIL);
    }
    // Converts the int id into its full resource name, for example
    // com.belsaro.mdc.android:id/txtPwd, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the resource name, so a layout
    // edit that drops or renames one of these ids fails when the binding is created rather than
    // later, when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
