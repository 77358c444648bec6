/*
 * Binds the frm_signin screen to typed fields, with three nested panel bindings for llMainLogin,
 * llMainSms and llSmsConfirm. inflate creates the view tree from the layout and hands the root to
 * bind. bind looks up every required child in declaration order and returns a complete binding, or
 * throws with the first id it could not find. The header views, content_layout, llMain and
 * txtMessage are looked up with the same ids FrmResetPasswordBinding uses.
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

public final class FrmSigninBinding implements ViewBinding {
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
  public final LinearLayout llMain;

  /**
   * Holds the panel binding built from the llMainLogin subview. The panel's own views are reached
   * through it.
   */
  @NonNull
  public final PanelFrmLoginMainLoginBinding llMainLogin;

  @NonNull
  public final PanelFrmLoginMainSmsBinding llMainSms;

  @NonNull
  public final PanelFrmLoginSmsConfirmBinding llSmsConfirm;

  @NonNull
  public final TextView txtMessage;

  private FrmSigninBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull ImageView headerIcon, @NonNull ImageView headerLogoAbout,
      @NonNull ImageView headerLogoLogin, @NonNull TextView headerText,
      @NonNull TextView headerVersionText, @NonNull LinearLayout llMain,
      @NonNull PanelFrmLoginMainLoginBinding llMainLogin,
      @NonNull PanelFrmLoginMainSmsBinding llMainSms,
      @NonNull PanelFrmLoginSmsConfirmBinding llSmsConfirm, @NonNull TextView txtMessage) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.headerIcon = headerIcon;
    this.headerLogoAbout = headerLogoAbout;
    this.headerLogoLogin = headerLogoLogin;
    this.headerText = headerText;
    this.headerVersionText = headerVersionText;
    this.llMain = llMain;
    this.llMainLogin = llMainLogin;
    this.llMainSms = llMainSms;
    this.llSmsConfirm = llSmsConfirm;
    this.txtMessage = txtMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmSigninBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the parent only supplies layout parameters. The explicit addView below
    // does the attaching, and throws NullPointerException if attachToParent is true with a null
    // parent.
    View root = inflater.inflate(R.layout.frm_signin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmSigninBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out with id still naming that view. If headerText and txtMessage are
    // both missing, for example, only headerText is reported because it is checked first.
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

      id = R.id.llMain;
      LinearLayout llMain = ViewBindings.findChildViewById(rootView, id);
      if (llMain == null) {
        break missingId;
      }

      id = R.id.llMainLogin;
      // Found as a plain View because only PanelFrmLoginMainLoginBinding.bind uses it. That call
      // runs before the later lookups, so if a later view is missing, the panel binding already
      // built is discarded.
      View llMainLogin = ViewBindings.findChildViewById(rootView, id);
      if (llMainLogin == null) {
        break missingId;
      }
      PanelFrmLoginMainLoginBinding binding_llMainLogin = PanelFrmLoginMainLoginBinding.bind(llMainLogin);

      id = R.id.llMainSms;
      View llMainSms = ViewBindings.findChildViewById(rootView, id);
      if (llMainSms == null) {
        break missingId;
      }
      // Each panel subview is passed to its binding right after its null check. The resulting
      // binding, not the raw view, goes to the constructor.
      PanelFrmLoginMainSmsBinding binding_llMainSms = PanelFrmLoginMainSmsBinding.bind(llMainSms);

      id = R.id.llSmsConfirm;
      View llSmsConfirm = ViewBindings.findChildViewById(rootView, id);
      if (llSmsConfirm == null) {
        break missingId;
      }
      PanelFrmLoginSmsConfirmBinding binding_llSmsConfirm = PanelFrmLoginSmsConfirmBinding.bind(llSmsConfirm);

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast to FrameLayout throws
      // ClassCastException if the layout's top view is another type.
      return new FrmSigninBinding((FrameLayout) rootView, contentLayout, headerIcon, headerLogoAbout,
          headerLogoLogin, headerText, headerVersionText, llMain, binding_llMainLogin,
          binding_llMainSms, binding_llSmsConfirm, txtMessage);
    }
    // getResourceName turns the numeric id into its name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
