/*
 * Binds the six child views of the panel_frm_login_main_sms layout (a LinearLayout, a FancyButton,
 * two TextInputEditText fields and two TextInputLayouts) to final fields. inflate creates the
 * layout and forwards its root to bind. bind looks up each id and throws as soon as one is absent;
 * otherwise it builds the binding around the root LinearLayout.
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

public final class PanelFrmLoginMainSmsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSmsNumber;

  @NonNull
  public final FancyButton smsPhoneNumberConfirmButton;

  @NonNull
  public final TextInputEditText txtPhoneNumber;

  @NonNull
  public final TextInputLayout txtPhoneNumberL;

  @NonNull
  public final TextInputEditText txtPhoneNumberPrefix;

  @NonNull
  public final TextInputLayout txtPhoneNumberPrefixL;

  private PanelFrmLoginMainSmsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llSmsNumber, @NonNull FancyButton smsPhoneNumberConfirmButton,
      @NonNull TextInputEditText txtPhoneNumber, @NonNull TextInputLayout txtPhoneNumberL,
      @NonNull TextInputEditText txtPhoneNumberPrefix,
      @NonNull TextInputLayout txtPhoneNumberPrefixL) {
    this.rootView = rootView;
    this.llSmsNumber = llSmsNumber;
    this.smsPhoneNumberConfirmButton = smsPhoneNumberConfirmButton;
    this.txtPhoneNumber = txtPhoneNumber;
    this.txtPhoneNumberL = txtPhoneNumberL;
    this.txtPhoneNumberPrefix = txtPhoneNumberPrefix;
    this.txtPhoneNumberPrefixL = txtPhoneNumberPrefixL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelFrmLoginMainSmsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is neither attached nor given parent layout parameters; the
    // caller adds getRoot to the hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelFrmLoginMainSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attachToParent is true so that inflate returns the layout root,
    // which bind needs, instead of the parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.panel_frm_login_main_sms, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelFrmLoginMainSmsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this fixed order. If llSmsNumber and txtPhoneNumber are both absent, the
      // exception names llSmsNumber, because the first break ends the block.
      id = R.id.llSmsNumber;
      LinearLayout llSmsNumber = ViewBindings.findChildViewById(rootView, id);
      if (llSmsNumber == null) {
        break missingId;
      }

      id = R.id.sms_phone_number_confirm_button;
      FancyButton smsPhoneNumberConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (smsPhoneNumberConfirmButton == null) {
        break missingId;
      }

      id = R.id.txtPhoneNumber;
      TextInputEditText txtPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtPhoneNumber == null) {
        break missingId;
      }

      id = R.id.txtPhoneNumberL;
      TextInputLayout txtPhoneNumberL = ViewBindings.findChildViewById(rootView, id);
      if (txtPhoneNumberL == null) {
        break missingId;
      }

      id = R.id.txtPhoneNumberPrefix;
      TextInputEditText txtPhoneNumberPrefix = ViewBindings.findChildViewById(rootView, id);
      if (txtPhoneNumberPrefix == null) {
        break missingId;
      }

      id = R.id.txtPhoneNumberPrefixL;
      TextInputLayout txtPhoneNumberPrefixL = ViewBindings.findChildViewById(rootView, id);
      if (txtPhoneNumberPrefixL == null) {
        break missingId;
      }

      // Reached only once all six views were found; throws ClassCastException if rootView is not a
      // LinearLayout.
      return new PanelFrmLoginMainSmsBinding((LinearLayout) rootView, llSmsNumber,
          smsPhoneNumberConfirmButton, txtPhoneNumber, txtPhoneNumberL, txtPhoneNumberPrefix,
          txtPhoneNumberPrefixL);
    }
    // getResourceName turns the numeric value left in id into a readable package:type/name string
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
