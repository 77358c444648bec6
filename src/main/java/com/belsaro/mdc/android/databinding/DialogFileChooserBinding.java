/*
 * Binds the file chooser dialog layout. bind looks up the ListView and the path TextView by ID and
 * wraps them with the LinearLayout root, throwing with the resource name of the first one it
 * cannot find.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class DialogFileChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView fileListView;

  @NonNull
  public final LinearLayout llMainFileChooser;

  @NonNull
  public final TextView txtCurrentPath;

  /**
   * bind passes the same view object as both rootView and llMainFileChooser.
   */
  private DialogFileChooserBinding(@NonNull LinearLayout rootView,
      @NonNull ListView fileListView, @NonNull LinearLayout llMainFileChooser,
      @NonNull TextView txtCurrentPath) {
    this.rootView = rootView;
    this.fileListView = fileListView;
    this.llMainFileChooser = llMainFileChooser;
    this.txtCurrentPath = txtCurrentPath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView does the attaching, so parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_file_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileChooserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fileListView;
      // A null ListView breaks out before the path label is looked up.
      ListView fileListView = ViewBindings.findChildViewById(rootView, id);
      if (fileListView == null) {
        break missingId;
      }

      // No lookup here: this field is the root view itself cast to LinearLayout, so it needs no
      // null check.
      LinearLayout llMainFileChooser = (LinearLayout) rootView;

      id = R.id.txtCurrentPath;
      TextView txtCurrentPath = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentPath == null) {
        break missingId;
      }

      return new DialogFileChooserBinding((LinearLayout) rootView, fileListView, llMainFileChooser,
          txtCurrentPath);
    }
    // Reached only after a break; id then names the missing ListView or TextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
