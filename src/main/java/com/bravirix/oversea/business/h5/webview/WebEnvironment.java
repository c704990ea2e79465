package com.bravirix.oversea.business.h5.webview;

import android.graphics.Color;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Each method calls an API level 21 method directly with no version check, so callers must run
 * only on API 21 or later.
 */
public abstract class WebEnvironment {

    /** Sets the status bar color of the given Window to transparent. */
    public static void resetStatusBarColor(Window window) {
        // Directly set the status bar color to transparent.
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Enables third-party cookies for a CookieManager and WebView instance. */
    public static void enableThirdPartyCookies(CookieManager cookieManager, WebView webView) {
        // Call the new API directly.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    /** Allows mixed content in a WebSettings instance. */
    public static void allowMixedContent(WebSettings webSettings) {
        // Call the new API directly.
        webSettings.setMixedContentMode(
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
