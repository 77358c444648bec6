/*
 * Binds one row_dialog_about_extra_ver table row of four text columns, with a TableRow as the
 * root. inflate creates the row from that layout, optionally adds it to a parent, and passes it to
 * bind. bind resolves txtCol1 through txtCol4 in order and either returns a binding or throws a
 * NullPointerException naming the first missing column.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class RowDialogAboutExtraVerBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TextView txtCol1;

  @NonNull
  public final TextView txtCol2;

  @NonNull
  public final TextView txtCol3;

  @NonNull
  public final TextView txtCol4;

  private RowDialogAboutExtraVerBinding(@NonNull TableRow rootView, @NonNull TextView txtCol1,
      @NonNull TextView txtCol2, @NonNull TextView txtCol3, @NonNull TextView txtCol4) {
    this.rootView = rootView;
    this.txtCol1 = txtCol1;
    this.txtCol2 = txtCol2;
    this.txtCol3 = txtCol3;
    this.txtCol4 = txtCol4;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDialogAboutExtraVerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater builds no layout params for the TableRow root, so the layout_
    // attributes on that element are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDialogAboutExtraVerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_dialog_about_extra_ver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDialogAboutExtraVerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The labelled block lets any failed lookup skip the constructor and fall through to the error
    // path with id still set. For example, with columns 3 and 4 both gone, R.id.txtCol3 is
    // reported.
    missingId: {
      id = R.id.txtCol1;
      TextView txtCol1 = ViewBindings.findChildViewById(rootView, id);
      if (txtCol1 == null) {
        break missingId;
      }

      id = R.id.txtCol2;
      TextView txtCol2 = ViewBindings.findChildViewById(rootView, id);
      if (txtCol2 == null) {
        break missingId;
      }

      id = R.id.txtCol3;
      TextView txtCol3 = ViewBindings.findChildViewById(rootView, id);
      if (txtCol3 == null) {
        break missingId;
      }

      id = R.id.txtCol4;
      TextView txtCol4 = ViewBindings.findChildViewById(rootView, id);
      if (txtCol4 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a TableRow; any other root type throws
      // ClassCastException here rather than a NullPointerException.
      return new RowDialogAboutExtraVerBinding((TableRow) rootView, txtCol1, txtCol2, txtCol3,
          txtCol4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
