/*
 * Binds the activation dialog layout to typed fields. inflate expands R.layout.dialog_activation
 * and hands the root to bind, which resolves twelve required children and builds an immutable
 * holder. Among them are two FancyButton controls, three TextInputEditText inputs and two
 * LinearLayout sections. Binding succeeds only when every child is found; otherwise it throws
 * naming the first absent ID, so a caller never holds a partly filled binding.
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

public final class DialogActivationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomSyncMessageLbl;

  @NonNull
  public final FancyButton btnActivationCode;

  @NonNull
  public final FancyButton btnActivationEmailPwd;

  @NonNull
  public final LinearLayout llActivationCode;

  @NonNull
  public final LinearLayout llActivationEmailPwd;

  @NonNull
  public final TextInputEditText txtActivationCode;

  @NonNull
  public final TextView txtBuild;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtMessageEmailPwd;

  @NonNull
  public final TextInputEditText txtPwd;

  @NonNull
  public final TextInputEditText txtUser;

  @NonNull
  public final TextView txtVersion;

  /**
   * Private; the only way to get an instance is bind, which passes views already checked to be
   * non-null.
   */
  private DialogActivationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomSyncMessageLbl, @NonNull FancyButton btnActivationCode,
      @NonNull FancyButton btnActivationEmailPwd, @NonNull LinearLayout llActivationCode,
      @NonNull LinearLayout llActivationEmailPwd, @NonNull TextInputEditText txtActivationCode,
      @NonNull TextView txtBuild, @NonNull TextView txtMessage,
      @NonNull TextView txtMessageEmailPwd, @NonNull TextInputEditText txtPwd,
      @NonNull TextInputEditText txtUser, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.bottomSyncMessageLbl = bottomSyncMessageLbl;
    this.btnActivationCode = btnActivationCode;
    this.btnActivationEmailPwd = btnActivationEmailPwd;
    this.llActivationCode = llActivationCode;
    this.llActivationEmailPwd = llActivationEmailPwd;
    this.txtActivationCode = txtActivationCode;
    this.txtBuild = txtBuild;
    this.txtMessage = txtMessage;
    this.txtMessageEmailPwd = txtMessageEmailPwd;
    this.txtPwd = txtPwd;
    this.txtUser = txtUser;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root that bind received, not a child view.
    return rootView;
  }

  @NonNull
  public static DialogActivationBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. addView adds the root instead, and it needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActivationBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it still holds the ID that came back null.
    int id;
    // Lookups run in the order listed and stop at the first null; if txtUser and txtVersion were
    // both absent, only txtUser would be reported.
    missingId: {
      id = R.id.bottomSyncMessageLbl;
      TextView bottomSyncMessageLbl = ViewBindings.findChildViewById(rootView, id);
      if (bottomSyncMessageLbl == null) {
        break missingId;
      }

      id = R.id.btnActivationCode;
      // findChildViewById casts to the declared type, so a view of another class under this ID
      // fails with ClassCastException instead of breaking out.
      FancyButton btnActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (btnActivationCode == null) {
        break missingId;
      }

      id = R.id.btnActivationEmailPwd;
      FancyButton btnActivationEmailPwd = ViewBindings.findChildViewById(rootView, id);
      if (btnActivationEmailPwd == null) {
        break missingId;
      }

      id = R.id.llActivationCode;
      LinearLayout llActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (llActivationCode == null) {
        break missingId;
      }

      id = R.id.llActivationEmailPwd;
      LinearLayout llActivationEmailPwd = ViewBindings.findChildViewById(rootView, id);
      if (llActivationEmailPwd == null) {
        break missingId;
      }

      id = R.id.txtActivationCode;
      // The activation code, user and password inputs are Material TextInputEditText views.
      TextInputEditText txtActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (txtActivationCode == null) {
        break missingId;
      }

      id = R.id.txtBuild;
      TextView txtBuild = ViewBindings.findChildViewById(rootView, id);
      if (txtBuild == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtMessageEmailPwd;
      TextView txtMessageEmailPwd = ViewBindings.findChildViewById(rootView, id);
      if (txtMessageEmailPwd == null) {
        break missingId;
      }

      id = R.id.txtPwd;
      TextInputEditText txtPwd = ViewBindings.findChildViewById(rootView, id);
      if (txtPwd == null) {
        break missingId;
      }

      id = R.id.txtUser;
      TextInputEditText txtUser = ViewBindings.findChildViewById(rootView, id);
      if (txtUser == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new DialogActivationBinding((LinearLayout) rootView, bottomSyncMessageLbl,
          btnActivationCode, btnActivationEmailPwd, llActivationCode, llActivationEmailPwd,
          txtActivationCode, txtBuild, txtMessage, txtMessageEmailPwd, txtPwd, txtUser, txtVersion);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the error message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
