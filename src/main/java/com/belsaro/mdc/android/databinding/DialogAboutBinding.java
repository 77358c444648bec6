/*
 * Binds the about-dialog layout to typed fields. inflate expands R.layout.dialog_about and passes
 * its root to bind, which looks up each required child by ID and builds an immutable holder whose
 * getRoot returns the LinearLayout root. A missing child stops binding with an exception naming
 * that ID, so a caller gets either every field set or no binding at all.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class DialogAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView ScrollView01;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final TextView lblUsername;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView txtAbout;

  @NonNull
  public final TextView txtBuild;

  @NonNull
  public final TextView txtDeviceId;

  @NonNull
  public final TextView txtLinkReactivate;

  @NonNull
  public final TextView txtUsername;

  @NonNull
  public final TextView txtVersion;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private DialogAboutBinding(@NonNull LinearLayout rootView, @NonNull ScrollView ScrollView01,
      @NonNull ImageView imageLogo, @NonNull TextView lblUsername,
      @NonNull LinearLayout linearLayout1, @NonNull TextView txtAbout, @NonNull TextView txtBuild,
      @NonNull TextView txtDeviceId, @NonNull TextView txtLinkReactivate,
      @NonNull TextView txtUsername, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.ScrollView01 = ScrollView01;
    this.imageLogo = imageLogo;
    this.lblUsername = lblUsername;
    this.linearLayout1 = linearLayout1;
    this.txtAbout = txtAbout;
    this.txtBuild = txtBuild;
    this.txtDeviceId = txtDeviceId;
    this.txtLinkReactivate = txtLinkReactivate;
    this.txtUsername = txtUsername;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attachment is always false here. addView
    // below does the attaching, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAboutBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the first missing view.
    int id;
    // Each lookup leaves this labeled block on null, which skips the return and reaches the throw;
    // the checks run in field order.
    missingId: {
      id = R.id.ScrollView01;
      ScrollView ScrollView01 = ViewBindings.findChildViewById(rootView, id);
      if (ScrollView01 == null) {
        break missingId;
      }

      id = R.id.imageLogo;
      ImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.lblUsername;
      TextView lblUsername = ViewBindings.findChildViewById(rootView, id);
      if (lblUsername == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.txtAbout;
      TextView txtAbout = ViewBindings.findChildViewById(rootView, id);
      if (txtAbout == null) {
        break missingId;
      }

      id = R.id.txtBuild;
      TextView txtBuild = ViewBindings.findChildViewById(rootView, id);
      if (txtBuild == null) {
        break missingId;
      }

      id = R.id.txtDeviceId;
      TextView txtDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (txtDeviceId == null) {
        break missingId;
      }

      id = R.id.txtLinkReactivate;
      TextView txtLinkReactivate = ViewBindings.findChildViewById(rootView, id);
      if (txtLinkReactivate == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      TextView txtUsername = ViewBindings.findChildViewById(rootView, id);
      if (txtUsername == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with a different root type throws
      // ClassCastException here.
      return new DialogAboutBinding((LinearLayout) rootView, ScrollView01, imageLogo, lblUsername,
          linearLayout1, txtAbout, txtBuild, txtDeviceId, txtLinkReactivate, txtUsername,
          txtVersion);
    }
    // Turns the numeric ID into its resource name, in package:type/entry form, for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps bind's @NonNull contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
