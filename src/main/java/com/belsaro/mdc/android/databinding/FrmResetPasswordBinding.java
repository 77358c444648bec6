/*
 * Binds the frm_reset_password screen to typed fields, including three nested panel bindings held
 * in llContactSelection, llMainResetPassword and llPasswordConfirm. inflate creates the view tree
 * and hands it to bind. bind looks up each required child in a fixed order and either returns a
 * complete binding or throws with the first id it could not find. Each panel child is found as a
 * plain view and then passed to its own panel binding class. Callers reach that panel's views
 * through the nested binding, not through this class.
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

import com.belsaro.mdc.android.R;

public final class FrmResetPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final ImageView headerLogoAbout;

  @NonNull
  public final ImageView headerLogoLogin;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView headerVersionText;

  @NonNull
  public final TextView lblPasswordRecoverCancel;

  /**
   * Holds the binding built from the llContactSelection subview, not the subview itself.
   */
  @NonNull
  public final PanelFrmResetPasswordContactBinding llContactSelection;

  @NonNull
  public final LinearLayout llMain;

  @NonNull
  public final PanelFrmResetPasswordMainBinding llMainResetPassword;

  @NonNull
  public final PanelFrmResetPasswordConfirmBinding llPasswordConfirm;

  @NonNull
  public final TextView txtMessage;

  private FrmResetPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull ImageView headerIcon,
      @NonNull ImageView headerLogoAbout, @NonNull ImageView headerLogoLogin,
      @NonNull TextView headerText, @NonNull TextView headerVersionText,
      @NonNull TextView lblPasswordRecoverCancel,
      @NonNull PanelFrmResetPasswordContactBinding llContactSelection,
      @NonNull LinearLayout llMain, @NonNull PanelFrmResetPasswordMainBinding llMainResetPassword,
      @NonNull PanelFrmResetPasswordConfirmBinding llPasswordConfirm,
      @NonNull TextView txtMessage) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.headerIcon = headerIcon;
    this.headerLogoAbout = headerLogoAbout;
    this.headerLogoLogin = headerLogoLogin;
    this.headerText = headerText;
    this.headerVersionText = headerVersionText;
    this.lblPasswordRecoverCancel = lblPasswordRecoverCancel;
    this.llContactSelection = llContactSelection;
    this.llMain = llMain;
    this.llMainResetPassword = llMainResetPassword;
    this.llPasswordConfirm = llPasswordConfirm;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true, so the parent only
    // supplies layout parameters. The explicit addView below does the attaching and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.frm_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmResetPasswordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order the fields are declared. A null result breaks to the error path
    // below with id still set to the failed view, so only the first missing view is reported.
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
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

      id = R.id.headerVersionText;
      TextView headerVersionText = ViewBindings.findChildViewById(rootView, id);
      if (headerVersionText == null) {
        break missingId;
      }

      id = R.id.lblPasswordRecoverCancel;
      TextView lblPasswordRecoverCancel = ViewBindings.findChildViewById(rootView, id);
      if (lblPasswordRecoverCancel == null) {
        break missingId;
      }

      id = R.id.llContactSelection;
      // Typed as View because only the panel binding uses it.
      // PanelFrmResetPasswordContactBinding.bind receives it on the next line, before the
      // remaining lookups run. If a later view turns out to be missing, that panel binding is
      // discarded when the exception is thrown.
      View llContactSelection = ViewBindings.findChildViewById(rootView, id);
      if (llContactSelection == null) {
        break missingId;
      }
      PanelFrmResetPasswordContactBinding binding_llContactSelection = PanelFrmResetPasswordContactBinding.bind(llContactSelection);

      id = R.id.llMain;
      LinearLayout llMain = ViewBindings.findChildViewById(rootView, id);
      if (llMain == null) {
        break missingId;
      }

      id = R.id.llMainResetPassword;
      View llMainResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (llMainResetPassword == null) {
        break missingId;
      }
      // Follows the same pattern as the contact panel. The found subview goes to
      // PanelFrmResetPasswordMainBinding.bind, and that call's result is what the constructor
      // receives.
      PanelFrmResetPasswordMainBinding binding_llMainResetPassword = PanelFrmResetPasswordMainBinding.bind(llMainResetPassword);

      id = R.id.llPasswordConfirm;
      View llPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (llPasswordConfirm == null) {
        break missingId;
      }
      PanelFrmResetPasswordConfirmBinding binding_llPasswordConfirm = PanelFrmResetPasswordConfirmBinding.bind(llPasswordConfirm);

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // All lookups have succeeded by this point. The cast to FrameLayout throws
      // ClassCastException if the layout's top view is another type.
      return new FrmResetPasswordBinding((FrameLayout) rootView, contentLayout, headerIcon,
          headerLogoAbout, headerLogoLogin, headerText, headerVersionText,
          lblPasswordRecoverCancel, binding_llContactSelection, llMain,
          binding_llMainResetPassword, binding_llPasswordConfirm, txtMessage);
    }
    // Only a break reaches this point. getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
