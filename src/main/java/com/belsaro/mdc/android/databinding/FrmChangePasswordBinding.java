/*
 * Binds the change-password layout, rooted in a FrameLayout, to typed fields for its confirm
 * button, its header images and text, a top container, and three password inputs (old, new, new
 * repeated), each paired with its TextInputLayout. Both inflate overloads inflate the layout and
 * then call bind, which resolves the children in a fixed order and builds the object only when all
 * are present. The llMain field is not a separate child: bind sets it to the root itself, so
 * llMain and getRoot() return the same FrameLayout. A missing child ends binding with a
 * NullPointerException naming that view's resource id.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public final class FrmChangePasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FancyButton confirmButton;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final ImageView headerLogoAbout;

  @NonNull
  public final ImageView headerLogoLogin;

  @NonNull
  public final TextView headerText;

  /**
   * Same object as rootView; no child lookup backs it.
   */
  @NonNull
  public final FrameLayout llMain;

  @NonNull
  public final LinearLayout topContainer;

  @NonNull
  public final TextInputEditText txtNewPwd;

  @NonNull
  public final TextInputEditText txtNewPwdCheck;

  @NonNull
  public final TextInputLayout txtNewPwdCheckIL;

  @NonNull
  public final TextInputLayout txtNewPwdIL;

  @NonNull
  public final TextInputEditText txtOldPwd;

  @NonNull
  public final TextInputLayout txtOldPwdIL;

  /**
   * Holds references only; bind has already checked every argument for null.
   */
  private FrmChangePasswordBinding(@NonNull FrameLayout rootView,
      @NonNull FancyButton confirmButton, @NonNull ImageView headerIcon,
      @NonNull ImageView headerLogoAbout, @NonNull ImageView headerLogoLogin,
      @NonNull TextView headerText, @NonNull FrameLayout llMain,
      @NonNull LinearLayout topContainer, @NonNull TextInputEditText txtNewPwd,
      @NonNull TextInputEditText txtNewPwdCheck, @NonNull TextInputLayout txtNewPwdCheckIL,
      @NonNull TextInputLayout txtNewPwdIL, @NonNull TextInputEditText txtOldPwd,
      @NonNull TextInputLayout txtOldPwdIL) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.headerIcon = headerIcon;
    this.headerLogoAbout = headerLogoAbout;
    this.headerLogoLogin = headerLogoLogin;
    this.headerText = headerText;
    this.llMain = llMain;
    this.topContainer = topContainer;
    this.txtNewPwd = txtNewPwd;
    this.txtNewPwdCheck = txtNewPwdCheck;
    this.txtNewPwdCheckIL = txtNewPwdCheckIL;
    this.txtNewPwdIL = txtNewPwdIL;
    this.txtOldPwd = txtOldPwd;
    this.txtOldPwdIL = txtOldPwdIL;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while the false flag
    // keeps the root detached. The explicit addView then attaches it only on request, so a null
    // parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.frm_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmChangePasswordBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the first one here is
      // reported. With both headerText and txtOldPwd absent, id ends as R.id.headerText and the
      // message names headerText.
      id = R.id.confirm_button;
      FancyButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.headerIcon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.headerLogoAbout;
      ImageView headerLogoAbout = ViewBindings.findChildViewById(rootView, id);
      if (headerLogoAbout == null) {
        break missingId;
      }

      id = R.id.headerLogoLogin;
      ImageView headerLogoLogin = ViewBindings.findChildViewById(rootView, id);
      if (headerLogoLogin == null) {
        break missingId;
      }

      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // There is no lookup or id change here, since llMain is the root. A failed cast throws
      // ClassCastException rather than the missing-view exception below.
      FrameLayout llMain = (FrameLayout) rootView;

      id = R.id.top_container;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.txtNewPwd;
      TextInputEditText txtNewPwd = ViewBindings.findChildViewById(rootView, id);
      if (txtNewPwd == null) {
        break missingId;
      }

      id = R.id.txtNewPwdCheck;
      TextInputEditText txtNewPwdCheck = ViewBindings.findChildViewById(rootView, id);
      if (txtNewPwdCheck == null) {
        break missingId;
      }

      id = R.id.txtNewPwdCheckIL;
      TextInputLayout txtNewPwdCheckIL = ViewBindings.findChildViewById(rootView, id);
      if (txtNewPwdCheckIL == null) {
        break missingId;
      }

      id = R.id.txtNewPwdIL;
      TextInputLayout txtNewPwdIL = ViewBindings.findChildViewById(rootView, id);
      if (txtNewPwdIL == null) {
        break missingId;
      }

      id = R.id.txtOldPwd;
      TextInputEditText txtOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (txtOldPwd == null) {
        break missingId;
      }

      id = R.id.txtOldPwdIL;
      TextInputLayout txtOldPwdIL = ViewBindings.findChildViewById(rootView, id);
      if (txtOldPwdIL == null) {
        break missingId;
      }

      // Reached only after all twelve lookups returned non-null views.
      return new FrmChangePasswordBinding((FrameLayout) rootView, confirmButton, headerIcon,
          headerLogoAbout, headerLogoLogin, headerText, llMain, topContainer, txtNewPwd,
          txtNewPwdCheck, txtNewPwdCheckIL, txtNewPwdIL, txtOldPwd, txtOldPwdIL);
    }
    // getResourceName turns the int id into a name of the form package:id/entry, for example
    // ending in id/txtNewPwdIL, so the exception identifies the view rather than giving a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
