/*
 * Binds the frm_webview layout, exposing a message panel, a text view and the WebView under a
 * LinearLayout root. inflate creates the layout and passes the root to bind. bind looks the three
 * views up in order and throws, naming the first one missing, so a returned binding has all fields
 * set.
 */
package com.belsaro.mdc.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belsaro.mdc.android.R;

public final class FrmWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout msgPanel;

  @NonNull
  public final TextView txtMessage2;

  @NonNull
  public final WebView webView;

  private FrmWebviewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout msgPanel,
      @NonNull TextView txtMessage2, @NonNull WebView webView) {
    this.rootView = rootView;
    this.msgPanel = msgPanel;
    this.txtMessage2 = txtMessage2;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrmWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since the root is inflated detached and then
   * added with parent.addView.
   */
  @NonNull
  public static FrmWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frm_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrmWebviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break jumps past the return to the throw with id naming the failed lookup; if only webView
    // is missing, the message carries the resource name of R.id.webView.
    missingId: {
      id = R.id.msgPanel;
      LinearLayout msgPanel = ViewBindings.findChildViewById(rootView, id);
      if (msgPanel == null) {
        break missingId;
      }

      id = R.id.txtMessage2;
      TextView txtMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage2 == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Requires the top-level view of frm_webview to be a LinearLayout; otherwise the cast throws
      // ClassCastException.
      return new FrmWebviewBinding((LinearLayout) rootView, msgPanel, txtMessage2, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
