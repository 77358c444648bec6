/*
 * Binds the developer-settings layout, rooted in a LinearLayout, to five numbered rows of controls
 * plus an inner content LinearLayout. Each row holds a clear ImageButton, an enable CheckBox, a
 * host EditText and a module-name EditText. The numbers 1 to 5 tie a row's controls together only
 * by field name; the class keeps no index or grouping, so code that treats them as rows must pick
 * the matching suffix itself. inflate builds the view tree and then calls bind, which looks up all
 * 21 children before constructing the object and otherwise throws, naming the first missing view.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

/**
 * Implements ViewBinding so callers can treat it generically through getRoot, which returns the
 * typed LinearLayout.
 */
public final class FrmDevSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClear1;

  @NonNull
  public final ImageButton btnClear2;

  @NonNull
  public final ImageButton btnClear3;

  @NonNull
  public final ImageButton btnClear4;

  @NonNull
  public final ImageButton btnClear5;

  /**
   * chkEnable1 to chkEnable5 only expose the CheckBox widgets; callers read and write their
   * checked state, and none of it is kept here.
   */
  @NonNull
  public final CheckBox chkEnable1;

  @NonNull
  public final CheckBox chkEnable2;

  @NonNull
  public final CheckBox chkEnable3;

  @NonNull
  public final CheckBox chkEnable4;

  @NonNull
  public final CheckBox chkEnable5;

  /**
   * A child found by id under the root and distinct from rootView, unlike the root-aliasing fields
   * in the other bindings here.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EditText txtHost1;

  @NonNull
  public final EditText txtHost2;

  @NonNull
  public final EditText txtHost3;

  @NonNull
  public final EditText txtHost4;

  @NonNull
  public final EditText txtHost5;

  @NonNull
  public final EditText txtModulename1;

  @NonNull
  public final EditText txtModulename2;

  @NonNull
  public final EditText txtModulename3;

  @NonNull
  public final EditText txtModulename4;

  @NonNull
  public final EditText txtModulename5;

  /**
   * The constructor is private, so instances come only from bind, which guarantees that no
   * argument is null.
   */
  private FrmDevSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnClear1,
      @NonNull ImageButton btnClear2, @NonNull ImageButton btnClear3, @NonNull ImageButton btnClear4,
      @NonNull ImageButton btnClear5, @NonNull CheckBox chkEnable1, @NonNull CheckBox chkEnable2,
      @NonNull CheckBox chkEnable3, @NonNull CheckBox chkEnable4, @NonNull CheckBox chkEnable5,
      @NonNull LinearLayout contentLayout, @NonNull EditText txtHost1, @NonNull EditText txtHost2,
      @NonNull EditText txtHost3, @NonNull EditText txtHost4, @NonNull EditText txtHost5,
      @NonNull EditText txtModulename1, @NonNull EditText txtModulename2,
      @NonNull EditText txtModulename3, @NonNull EditText txtModulename4,
      @NonNull EditText txtModulename5) {
    this.rootView = rootView;
    this.btnClear1 = btnClear1;
    this.btnClear2 = btnClear2;
    this.btnClear3 = btnClear3;
    this.btnClear4 = btnClear4;
    this.btnClear5 = btnClear5;
    this.chkEnable1 = chkEnable1;
    this.chkEnable2 = chkEnable2;
    this.chkEnable3 = chkEnable3;
    this.chkEnable4 = chkEnable4;
    this.chkEnable5 = chkEnable5;
    this.contentLayout = contentLayout;
    this.txtHost1 = txtHost1;
    this.txtHost2 = txtHost2;
    this.txtHost3 = txtHost3;
    this.txtHost4 = txtHost4;
    this.txtHost5 = txtHost5;
    this.txtModulename1 = txtModulename1;
    this.txtModulename2 = txtModulename2;
    this.txtModulename3 = txtModulename3;
    this.txtModulename4 = txtModulename4;
    this.txtModulename5 = txtModulename5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received.
    return rootView;
  }

  @NonNull
  public static FrmDevSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrmDevSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false for attaching; parent only supplies layout params and the
    // addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.frm_dev_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmDevSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; id then holds its resource id.
    int id;
    missingId: {
      // The lookup order is grouped by kind rather than by row: all clear buttons, then the check
      // boxes, the content layout, the hosts and the module names. If txtHost2 and chkEnable4 are
      // both missing, chkEnable4 is checked first, so id holds R.id.chkEnable4 and that name
      // appears in the exception.
      id = R.id.btnClear1;
      ImageButton btnClear1 = ViewBindings.findChildViewById(rootView, id);
      if (btnClear1 == null) {
        break missingId;
      }

      id = R.id.btnClear2;
      ImageButton btnClear2 = ViewBindings.findChildViewById(rootView, id);
      if (btnClear2 == null) {
        break missingId;
      }

      id = R.id.btnClear3;
      ImageButton btnClear3 = ViewBindings.findChildViewById(rootView, id);
      if (btnClear3 == null) {
        break missingId;
      }

      id = R.id.btnClear4;
      ImageButton btnClear4 = ViewBindings.findChildViewById(rootView, id);
      if (btnClear4 == null) {
        break missingId;
      }

      id = R.id.btnClear5;
      ImageButton btnClear5 = ViewBindings.findChildViewById(rootView, id);
      if (btnClear5 == null) {
        break missingId;
      }

      id = R.id.chkEnable1;
      CheckBox chkEnable1 = ViewBindings.findChildViewById(rootView, id);
      if (chkEnable1 == null) {
        break missingId;
      }

      id = R.id.chkEnable2;
      CheckBox chkEnable2 = ViewBindings.findChildViewById(rootView, id);
      if (chkEnable2 == null) {
        break missingId;
      }

      id = R.id.chkEnable3;
      CheckBox chkEnable3 = ViewBindings.findChildViewById(rootView, id);
      if (chkEnable3 == null) {
        break missingId;
      }

      id = R.id.chkEnable4;
      CheckBox chkEnable4 = ViewBindings.findChildViewById(rootView, id);
      if (chkEnable4 == null) {
        break missingId;
      }

      id = R.id.chkEnable5;
      CheckBox chkEnable5 = ViewBindings.findChildViewById(rootView, id);
      if (chkEnable5 == null) {
        break missingId;
      }

      // The resource id is content_layout while the field is contentLayout, so a search for one
      // name will not find the other.
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.txtHost1;
      EditText txtHost1 = ViewBindings.findChildViewById(rootView, id);
      if (txtHost1 == null) {
        break missingId;
      }

      id = R.id.txtHost2;
      EditText txtHost2 = ViewBindings.findChildViewById(rootView, id);
      if (txtHost2 == null) {
        break missingId;
      }

      id = R.id.txtHost3;
      EditText txtHost3 = ViewBindings.findChildViewById(rootView, id);
      if (txtHost3 == null) {
        break missingId;
      }

      id = R.id.txtHost4;
      EditText txtHost4 = ViewBindings.findChildViewById(rootView, id);
      if (txtHost4 == null) {
        break missingId;
      }

      id = R.id.txtHost5;
      EditText txtHost5 = ViewBindings.findChildViewById(rootView, id);
      if (txtHost5 == null) {
        break missingId;
      }

      id = R.id.txtModulename1;
      EditText txtModulename1 = ViewBindings.findChildViewById(rootView, id);
      if (txtModulename1 == null) {
        break missingId;
      }

      id = R.id.txtModulename2;
      EditText txtModulename2 = ViewBindings.findChildViewById(rootView, id);
      if (txtModulename2 == null) {
        break missingId;
      }

      id = R.id.txtModulename3;
      EditText txtModulename3 = ViewBindings.findChildViewById(rootView, id);
      if (txtModulename3 == null) {
        break missingId;
      }

      id = R.id.txtModulename4;
      EditText txtModulename4 = ViewBindings.findChildViewById(rootView, id);
      if (txtModulename4 == null) {
        break missingId;
      }

      id = R.id.txtModulename5;
      EditText txtModulename5 = ViewBindings.findChildViewById(rootView, id);
      if (txtModulename5 == null) {
        break missingId;
      }

      // Runs only when all 21 lookups succeeded; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new FrmDevSettingsBinding((LinearLayout) rootView, btnClear1, btnClear2, btnClear3,
          btnClear4, btnClear5, chkEnable1, chkEnable2, chkEnable3, chkEnable4, chkEnable5,
          contentLayout, txtHost1, txtHost2, txtHost3, txtHost4, txtHost5, txtModulename1,
          txtModulename2, txtModulename3, txtModulename4, txtModulename5);
    }
    // Only the last id assigned before the break is named, so one run reports one missing view
    // even if several are absent; once that view is added, a later lookup may fail next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
