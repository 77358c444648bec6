/*
 * Tears down a WebView or prepares one for scripted local content. destroy removes the parent's
 * children when a parent is given, clears history and memory cache, loads a blank page and pauses
 * before the final destroy; setJavascriptEnabled enables scripts and file access, turns off
 * caching and blocks content URIs.
 */
package com.belsaro.mdc.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

    private WebViewUtil() {
        // Avoid class instantiation
    }

    public static void destroy(final WebView myWebView) {
        destroy(null, myWebView);
    }

    /**
     * The single-argument overload passes null here, so only the WebView itself is torn down.
     */
    public static void destroy(final ViewGroup myWebViewCaller, final WebView myWebView) {

        if( myWebViewCaller!=null)
            myWebViewCaller.removeAllViews();

        myWebView.clearHistory();
        myWebView.clearCache( false );
        myWebView.loadUrl( "about:blank" );
        myWebView.onPause();
        myWebView.removeAllViews();
        myWebView.destroyDrawingCache();
        myWebView.destroy();
    }


    public static void setJavascriptEnabled(WebView myWebView) {

        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        myWebView.getSettings().setAllowFileAccess(true);

        // Disabilita l'utilizzo di content://
        myWebView.getSettings().setAllowContentAccess(false);
    }



}
