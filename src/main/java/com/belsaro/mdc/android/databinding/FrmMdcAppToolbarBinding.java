/*
 * Binds the frm_mdc_app_toolbar layout. inflate creates the tree and passes its root to bind. bind
 * looks up toolbar and then toolbarimg, and returns a binding only when both exist. toolbarlayout
 * and rootView are the same AppBarLayout.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.belsaro.mdc.android.R;

public final class FrmMdcAppToolbarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarimg;

  @NonNull
  public final AppBarLayout toolbarlayout;

  private FrmMdcAppToolbarBinding(@NonNull AppBarLayout rootView, @NonNull Toolbar toolbar,
      @NonNull ImageView toolbarimg, @NonNull AppBarLayout toolbarlayout) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarimg = toolbarimg;
    this.toolbarlayout = toolbarlayout;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmMdcAppToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmMdcAppToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frm_mdc_app_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmMdcAppToolbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still set to that view's id. The
    // exception below therefore names the first missing view in lookup order, with toolbar checked
    // before toolbarimg.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarimg;
      ImageView toolbarimg = ViewBindings.findChildViewById(rootView, id);
      if (toolbarimg == null) {
        break missingId;
      }

      // The root doubles as toolbarlayout. A root of any other type fails this cast with
      // ClassCastException.
      AppBarLayout toolbarlayout = (AppBarLayout) rootView;

      return new FrmMdcAppToolbarBinding((AppBarLayout) rootView, toolbar, toolbarimg,
          toolbarlayout);
    }
    // Only a break reaches this point. The resource name is used so the message shows the id's
    // name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
