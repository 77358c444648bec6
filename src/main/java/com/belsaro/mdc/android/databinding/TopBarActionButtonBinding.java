/*
 * Binds a top_bar_action_button view made of a LinearLayout root, an icon and a title. bind looks
 * up the icon and title by id and reuses the root as llActionButton. It then either returns the
 * binding or throws a NullPointerException naming the missing id. Both inflate overloads create
 * the view from that layout and end in bind.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class TopBarActionButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Always the root view itself, set by bind without an id lookup.
   */
  @NonNull
  public final LinearLayout llActionButton;

  @NonNull
  public final TextView title;

  private TopBarActionButtonBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull LinearLayout llActionButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.llActionButton = llActionButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopBarActionButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopBarActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so the returned view is the button root; attaching follows by hand
    // when requested.
    View root = inflater.inflate(R.layout.top_bar_action_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopBarActionButtonBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // This step sits between the two lookups and assigns no id, so a later miss on the title
      // still reports R.id.title. The cast throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout llActionButton = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new TopBarActionButtonBinding((LinearLayout) rootView, icon, llActionButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
