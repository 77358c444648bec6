/*
 * Holds typed references to the views of the frm_signup_and_edit_profile layout, so callers read
 * fields instead of calling findViewById. An instance comes either from inflate, which builds the
 * layout and hands the new root to bind, or from calling bind on a view already inflated from that
 * layout. bind looks the views up in a fixed order. It either returns a binding with every field
 * set or throws, naming the first id it could not find, so a binding never holds a null view. The
 * fields are final and set once in the private constructor, and getRoot returns the top-level
 * FrameLayout for display.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.edmodo.cropper.CropImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.belsaro.android.fancybuttons.FancyButton;
import com.belsaro.mdc.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FrmSignupAndEditProfileBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and reached only through getRoot, as the ViewBinding
   * interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is found once in bind and stays non-null for the life of the binding;
   * the fields point at the live views, so changes made through them show on screen.
   */
  @NonNull
  public final FancyButton btnChangePassword;

  @NonNull
  public final FancyButton btnRegister;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CropImageView cropImage;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final ImageView headerLogoAbout;

  @NonNull
  public final ImageView headerLogoLogin;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final CircleImageView imgProfile;

  @NonNull
  public final LinearLayout llActivationCode;

  @NonNull
  public final LinearLayout llCropper;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llRegister;

  @NonNull
  public final LinearLayout llServicePolicies;

  @NonNull
  public final ScrollView scrollRegister;

  @NonNull
  public final TextView txtClickHereForActivationCode;

  @NonNull
  public final TextView txtClickHereServicePolicies;

  @NonNull
  public final TextInputEditText txtConfirmPassword;

  @NonNull
  public final TextInputEditText txtEmailOrSms;

  @NonNull
  public final TextInputLayout txtEmailOrSmsIL;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextInputEditText txtNameOrUser;

  @NonNull
  public final TextInputLayout txtNameOrUserIL;

  @NonNull
  public final TextInputEditText txtPassword;

  @NonNull
  public final TextInputEditText txtSurname;

  @NonNull
  public final TextInputLayout txtSurnameIL;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself checks nothing and only stores the arguments.
   */
  private FrmSignupAndEditProfileBinding(@NonNull FrameLayout rootView,
      @NonNull FancyButton btnChangePassword, @NonNull FancyButton btnRegister,
      @NonNull LinearLayout contentLayout, @NonNull CropImageView cropImage,
      @NonNull ImageView headerIcon, @NonNull ImageView headerLogoAbout,
      @NonNull ImageView headerLogoLogin, @NonNull TextView headerText,
      @NonNull CircleImageView imgProfile, @NonNull LinearLayout llActivationCode,
      @NonNull LinearLayout llCropper, @NonNull LinearLayout llMessage,
      @NonNull LinearLayout llRegister, @NonNull LinearLayout llServicePolicies,
      @NonNull ScrollView scrollRegister, @NonNull TextView txtClickHereForActivationCode,
      @NonNull TextView txtClickHereServicePolicies,
      @NonNull TextInputEditText txtConfirmPassword, @NonNull TextInputEditText txtEmailOrSms,
      @NonNull TextInputLayout txtEmailOrSmsIL, @NonNull TextView txtMessage,
      @NonNull TextInputEditText txtNameOrUser, @NonNull TextInputLayout txtNameOrUserIL,
      @NonNull TextInputEditText txtPassword, @NonNull TextInputEditText txtSurname,
      @NonNull TextInputLayout txtSurnameIL) {
    this.rootView = rootView;
    this.btnChangePassword = btnChangePassword;
    this.btnRegister = btnRegister;
    this.contentLayout = contentLayout;
    this.cropImage = cropImage;
    this.headerIcon = headerIcon;
    this.headerLogoAbout = headerLogoAbout;
    this.headerLogoLogin = headerLogoLogin;
    this.headerText = headerText;
    this.imgProfile = imgProfile;
    this.llActivationCode = llActivationCode;
    this.llCropper = llCropper;
    this.llMessage = llMessage;
    this.llRegister = llRegister;
    this.llServicePolicies = llServicePolicies;
    this.scrollRegister = scrollRegister;
    this.txtClickHereForActivationCode = txtClickHereForActivationCode;
    this.txtClickHereServicePolicies = txtClickHereServicePolicies;
    this.txtConfirmPassword = txtConfirmPassword;
    this.txtEmailOrSms = txtEmailOrSms;
    this.txtEmailOrSmsIL = txtEmailOrSmsIL;
    this.txtMessage = txtMessage;
    this.txtNameOrUser = txtNameOrUser;
    this.txtNameOrUserIL = txtNameOrUserIL;
    this.txtPassword = txtPassword;
    this.txtSurname = txtSurname;
    this.txtSurnameIL = txtSurnameIL;
  }

  /**
   * Returns the FrameLayout that was passed to bind, typed narrower than the interface's View so
   * callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached; the caller must attach it, for example by passing getRoot to setContentView.
   */
  @NonNull
  public static FrmSignupAndEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls parent.addView.
   */
  @NonNull
  public static FrmSignupAndEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from parent and
    // return the inflated root itself; with true, LayoutInflater would return parent instead, and
    // bind would search the wrong view.
    View root = inflater.inflate(R.layout.frm_signup_and_edit_profile, parent, false);
    // Adding the view here gives the same tree as inflating with attach set, while root stays the
    // view handed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmSignupAndEditProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block, skips the constructor and reaches the throw
    // below; the block cannot fall through its end, because its last statement returns.
    missingId: {
      id = R.id.btnChangePassword;
      // findChildViewById searches the views beneath rootView and returns null rather than
      // throwing when none has the id.
      FancyButton btnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnChangePassword == null) {
        break missingId;
      }

      // Example: if btnChangePassword was found but btnRegister is missing, id holds
      // R.id.btnRegister when the break runs, so the exception names that view and the later
      // lookups are never tried.
      id = R.id.btnRegister;
      FancyButton btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      // The field is contentLayout but the resource id is content_layout, so renaming the id in
      // the layout means changing this lookup too.
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.cropImage;
      CropImageView cropImage = ViewBindings.findChildViewById(rootView, id);
      if (cropImage == null) {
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

      id = R.id.imgProfile;
      CircleImageView imgProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgProfile == null) {
        break missingId;
      }

      id = R.id.llActivationCode;
      LinearLayout llActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (llActivationCode == null) {
        break missingId;
      }

      id = R.id.llCropper;
      LinearLayout llCropper = ViewBindings.findChildViewById(rootView, id);
      if (llCropper == null) {
        break missingId;
      }

      id = R.id.llMessage;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.llRegister;
      LinearLayout llRegister = ViewBindings.findChildViewById(rootView, id);
      if (llRegister == null) {
        break missingId;
      }

      id = R.id.llServicePolicies;
      LinearLayout llServicePolicies = ViewBindings.findChildViewById(rootView, id);
      if (llServicePolicies == null) {
        break missingId;
      }

      id = R.id.scrollRegister;
      ScrollView scrollRegister = ViewBindings.findChildViewById(rootView, id);
      if (scrollRegister == null) {
        break missingId;
      }

      id = R.id.txtClickHereForActivationCode;
      TextView txtClickHereForActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (txtClickHereForActivationCode == null) {
        break missingId;
      }

      id = R.id.txtClickHereServicePolicies;
      TextView txtClickHereServicePolicies = ViewBindings.findChildViewById(rootView, id);
      if (txtClickHereServicePolicies == null) {
        break missingId;
      }

      id = R.id.txtConfirmPassword;
      TextInputEditText txtConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtConfirmPassword == null) {
        break missingId;
      }

      id = R.id.txtEmailOrSms;
      TextInputEditText txtEmailOrSms = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailOrSms == null) {
        break missingId;
      }

      id = R.id.txtEmailOrSmsIL;
      TextInputLayout txtEmailOrSmsIL = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailOrSmsIL == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtNameOrUser;
      TextInputEditText txtNameOrUser = ViewBindings.findChildViewById(rootView, id);
      if (txtNameOrUser == null) {
        break missingId;
      }

      id = R.id.txtNameOrUserIL;
      TextInputLayout txtNameOrUserIL = ViewBindings.findChildViewById(rootView, id);
      if (txtNameOrUserIL == null) {
        break missingId;
      }

      id = R.id.txtPassword;
      TextInputEditText txtPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtPassword == null) {
        break missingId;
      }

      id = R.id.txtSurname;
      TextInputEditText txtSurname = ViewBindings.findChildViewById(rootView, id);
      if (txtSurname == null) {
        break missingId;
      }

      id = R.id.txtSurnameIL;
      TextInputLayout txtSurnameIL = ViewBindings.findChildViewById(rootView, id);
      if (txtSurnameIL == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast requires the layout's top-level view to
      // be a FrameLayout, and any other root type throws ClassCastException here.
      return new FrmSignupAndEditProfileBinding((FrameLayout) rootView, btnChangePassword, btnRegister,
          contentLayout, cropImage, headerIcon, headerLogoAbout, headerLogoLogin, headerText,
          imgProfile, llActivationCode, llCropper, llMessage, llRegister, llServicePolicies,
          scrollRegister, txtClickHereForActivationCode, txtClickHereServicePolicies,
          txtConfirmPassword, txtEmailOrSms, txtEmailOrSmsIL, txtMessage, txtNameOrUser,
          txtNameOrUserIL, txtPassword, txtSurname, txtSurnameIL);
    }
    // id still holds the first missing view's id; getResourceName turns it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces here as a NullPointerException that carries the resource name,
    // instead of as a null field that fails later in use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
