/*
 * Binds the panel_privacy_and_terms layout, whose LinearLayout root holds two CheckBox controls
 * and two TextView labels. inflate creates the view from that layout and hands it to bind. bind
 * finds the four children by id and reuses the root itself as llPrivacyEndTerms. It then either
 * builds the binding or throws a NullPointerException with the resource name of the first missing
 * id.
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

import com.belsaro.mdc.android.R;

public final class PanelPrivacyAndTermsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chkPrivacy;

  @NonNull
  public final CheckBox chkTerms;

  @NonNull
  public final TextView lblPrivacy;

  @NonNull
  public final TextView lblTerms;

  /**
   * Same object as rootView: bind passes the root for both, so getRoot() and this field are
   * interchangeable.
   */
  @NonNull
  public final LinearLayout llPrivacyEndTerms;

  private PanelPrivacyAndTermsBinding(@NonNull LinearLayout rootView, @NonNull CheckBox chkPrivacy,
      @NonNull CheckBox chkTerms, @NonNull TextView lblPrivacy, @NonNull TextView lblTerms,
      @NonNull LinearLayout llPrivacyEndTerms) {
    this.rootView = rootView;
    this.chkPrivacy = chkPrivacy;
    this.chkTerms = chkTerms;
    this.lblPrivacy = lblPrivacy;
    this.lblTerms = lblTerms;
    this.llPrivacyEndTerms = llPrivacyEndTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelPrivacyAndTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelPrivacyAndTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_privacy_and_terms, parent, false);
    // Attaching here rather than through the inflater keeps the returned view the panel root,
    // which bind needs; inflating with attach set would return the parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelPrivacyAndTermsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.chkPrivacy;
      CheckBox chkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (chkPrivacy == null) {
        break missingId;
      }

      id = R.id.chkTerms;
      CheckBox chkTerms = ViewBindings.findChildViewById(rootView, id);
      if (chkTerms == null) {
        break missingId;
      }

      id = R.id.lblPrivacy;
      TextView lblPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (lblPrivacy == null) {
        break missingId;
      }

      id = R.id.lblTerms;
      TextView lblTerms = ViewBindings.findChildViewById(rootView, id);
      if (lblTerms == null) {
        break missingId;
      }

      // There is no id lookup and no id update here. findChildViewById searches only beneath the
      // root, so the root's own id could never be found that way. The cast fails with
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout llPrivacyEndTerms = (LinearLayout) rootView;

      return new PanelPrivacyAndTermsBinding((LinearLayout) rootView, chkPrivacy, chkTerms,
          lblPrivacy, lblTerms, llPrivacyEndTerms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
