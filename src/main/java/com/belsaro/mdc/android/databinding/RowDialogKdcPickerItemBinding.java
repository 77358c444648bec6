/*
 * Binds one row_dialog_kdc_picker_item row: a LinearLayout root with an ImageButton and a
 * RadioButton. inflate builds the row from that layout and passes it to bind. bind resolves
 * itemButton, then itemValue, and either returns the binding or throws a NullPointerException
 * carrying the resource name of the first id not found.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class RowDialogKdcPickerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton itemButton;

  @NonNull
  public final RadioButton itemValue;

  private RowDialogKdcPickerItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton itemButton, @NonNull RadioButton itemValue) {
    this.rootView = rootView;
    this.itemButton = itemButton;
    this.itemValue = itemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDialogKdcPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from its own
    // layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDialogKdcPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_dialog_kdc_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDialogKdcPickerItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.itemButton;
      ImageButton itemButton = ViewBindings.findChildViewById(rootView, id);
      if (itemButton == null) {
        break missingId;
      }

      id = R.id.itemValue;
      RadioButton itemValue = ViewBindings.findChildViewById(rootView, id);
      if (itemValue == null) {
        break missingId;
      }

      return new RowDialogKdcPickerItemBinding((LinearLayout) rootView, itemButton, itemValue);
    }
    // getResourceName turns the numeric id into a package:type/entry string for the message. If
    // itemButton is missing, the message names itemButton even when itemValue is missing too,
    // since the lookups stop at the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
