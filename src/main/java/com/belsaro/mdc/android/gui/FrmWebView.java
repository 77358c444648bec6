package com.belsaro.mdc.android.gui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.databinding.FrmWebviewBinding;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.util.WebViewUtil;

/**
 * Shows a web page inside the app (privacy and terms pages, the extra button and the page opened
 * after login). Parameters: "url", "title" (form title), "builtinzoom" (pinch zoom on the page).
 * When the page cannot be loaded, the message panel shows why.
 */
public class FrmWebView extends MdcBaseActivity {

    public static final String TAG = "FRM_WEBVIEW";

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BUILT_IN_ZOOM = "builtinzoom";

    private FrmWebviewBinding mBinder;

    private String mUrl = "";

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinder = FrmWebviewBinding.inflate(getLayoutInflater());
        setContentView(mBinder.getRoot());

        // Parameters (callers put them as Serializable)
        String title = "";
        boolean builtInZoom = false;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing url gives "", which shows the message panel instead of loading.
            mUrl = StringUtils.trim(extras.get(EXTRA_URL));
            title = StringUtils.trim(extras.get(EXTRA_TITLE));
            final Object zoom = extras.get(EXTRA_BUILT_IN_ZOOM);
            // Accepts a Boolean or the text "true" in any case; anything else, including a missing
            // extra, turns zoom off.
            builtInZoom = zoom instanceof Boolean ? (Boolean) zoom : Boolean.parseBoolean(StringUtils.trim(zoom));
        }
        setTitle(title);

        // The panel stays hidden until a load fails or there is no url.
        mBinder.msgPanel.setVisibility(View.GONE);

        final WebView webView = mBinder.webView;
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(builtInZoom);
        settings.setBuiltInZoomControls(builtInZoom);
        // Pinch zoom works without the on-screen zoom buttons.
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d(TAG, "loading {}", url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the page itself, not its images or scripts
                if (request.isForMainFrame()) {
                    // Errors of images or scripts are ignored so a partly broken page stays
                    // visible.
                    showMessage(String.valueOf(error.getDescription()));
                }
            }
        });

        if (mUrl.isEmpty()) {
            Logger.w(TAG, "no url to show");
            // With an empty reason the message shows only the url.
            showMessage("");
        } else {
            Logger.d(TAG, "show url {}", mUrl);
            webView.loadUrl(mUrl);
        }
    }

    private void showMessage(String reason) {
        Logger.w(TAG, "unable to show {}: {}", mUrl, reason);
        mBinder.txtMessage2.setText(reason.isEmpty() ? mUrl : mUrl + "\n" + reason);
        mBinder.msgPanel.setVisibility(View.VISIBLE);
        mBinder.webView.setVisibility(View.GONE);
    }

    @Override
    public void onToolbarHomeClick() {
        finish();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity and resumed after it, keeping the two in step.
        mBinder.webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBinder.webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // A failure while destroying the WebView is only logged, so super.onDestroy always runs.
        try {
            WebViewUtil.destroy(mBinder.webView);
        } catch (Exception ex) {
            Logger.e(TAG, ex, "onDestroy");
        }
        super.onDestroy();
    }
}
