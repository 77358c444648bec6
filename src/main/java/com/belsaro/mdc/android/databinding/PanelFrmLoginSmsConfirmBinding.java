/*
 * Gives typed access to the eight child views of the panel_frm_login_sms_confirm layout: an
 * OtpTextView, two TextInputEditText fields, two TextViews, two LinearLayouts and a FancyButton.
 * Callers create it through inflate or bind, and inflate feeds the new root into bind. bind checks
 * every id in a set order, throws on the first missing one, and passes only a full set to the
 * private constructor. The fields are final and hold the views found at bind time.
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
import com.belsaro.android.fancybuttons.FancyButton;
import com.belsaro.mdc.android.R;

import in.aabhasjindal.otptextview.OtpTextView;

public final class PanelFrmLoginSmsConfirmBinding implements ViewBinding {
  /**
   * The view passed to bind, narrowed to LinearLayout; exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblInfoNumber;

  @NonNull
  public final LinearLayout llSmsNumber;

  @NonNull
  public final LinearLayout llSmsSignup;

  @NonNull
  public final FancyButton smsConfirmCodeButton;

  @NonNull
  public final OtpTextView txtConfirmCode;

  @NonNull
  public final TextInputEditText txtSmsConfirmCognome;

  @NonNull
  public final TextInputEditText txtSmsConfirmNome;

  @NonNull
  public final TextView txtWelcomeBack;

  /**
   * Only bind calls this, after each argument has been found, so no field is null.
   */
  private PanelFrmLoginSmsConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lblInfoNumber, @NonNull LinearLayout llSmsNumber,
      @NonNull LinearLayout llSmsSignup, @NonNull FancyButton smsConfirmCodeButton,
      @NonNull OtpTextView txtConfirmCode, @NonNull TextInputEditText txtSmsConfirmCognome,
      @NonNull TextInputEditText txtSmsConfirmNome, @NonNull TextView txtWelcomeBack) {
    this.rootView = rootView;
    this.lblInfoNumber = lblInfoNumber;
    this.llSmsNumber = llSmsNumber;
    this.llSmsSignup = llSmsSignup;
    this.smsConfirmCodeButton = smsConfirmCodeButton;
    this.txtConfirmCode = txtConfirmCode;
    this.txtSmsConfirmCognome = txtSmsConfirmCognome;
    this.txtSmsConfirmNome = txtSmsConfirmNome;
    this.txtWelcomeBack = txtWelcomeBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelFrmLoginSmsConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the caller is responsible for placing getRoot into a
    // parent view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelFrmLoginSmsConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left out of inflation because inflate with attachment on returns the parent
    // instead of the layout root, which would make bind search and cast the wrong view.
    View root = inflater.inflate(R.layout.panel_frm_login_sms_confirm, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelFrmLoginSmsConfirmBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.lblInfoNumber;
      TextView lblInfoNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblInfoNumber == null) {
        break missingId;
      }

      id = R.id.llSmsNumber;
      LinearLayout llSmsNumber = ViewBindings.findChildViewById(rootView, id);
      if (llSmsNumber == null) {
        break missingId;
      }

      id = R.id.llSmsSignup;
      LinearLayout llSmsSignup = ViewBindings.findChildViewById(rootView, id);
      if (llSmsSignup == null) {
        break missingId;
      }

      id = R.id.sms_confirm_code_button;
      FancyButton smsConfirmCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (smsConfirmCodeButton == null) {
        break missingId;
      }

      id = R.id.txtConfirmCode;
      // The lookup is typed as OtpTextView, so a view with this id but another class raises
      // ClassCastException instead of taking the break.
      OtpTextView txtConfirmCode = ViewBindings.findChildViewById(rootView, id);
      if (txtConfirmCode == null) {
        break missingId;
      }

      id = R.id.txtSmsConfirmCognome;
      TextInputEditText txtSmsConfirmCognome = ViewBindings.findChildViewById(rootView, id);
      if (txtSmsConfirmCognome == null) {
        break missingId;
      }

      id = R.id.txtSmsConfirmNome;
      TextInputEditText txtSmsConfirmNome = ViewBindings.findChildViewById(rootView, id);
      if (txtSmsConfirmNome == null) {
        break missingId;
      }

      id = R.id.txtWelcomeBack;
      TextView txtWelcomeBack = ViewBindings.findChildViewById(rootView, id);
      if (txtWelcomeBack == null) {
        break missingId;
      }

      // All eight lookups succeeded; the cast requires the bound root itself to be a LinearLayout.
      return new PanelFrmLoginSmsConfirmBinding((LinearLayout) rootView, lblInfoNumber, llSmsNumber,
          llSmsSignup, smsConfirmCodeButton, txtConfirmCode, txtSmsConfirmCognome,
          txtSmsConfirmNome, txtWelcomeBack);
    }
    // id still holds the value set just before the failed lookup. For example, it is
    // R.id.llSmsSignup when that view is the first one absent, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
