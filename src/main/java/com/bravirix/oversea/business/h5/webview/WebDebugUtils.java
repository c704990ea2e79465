package com.bravirix.oversea.business.h5.webview;

import android.webkit.WebView;

/**
 * Process-wide switch: it enables debugging for every WebView in the app, not for one instance.
 */
public abstract class WebDebugUtils {

    /** Enables remote debugging of WebView contents. */
    public static void enableWebDebugging() {
        // Directly call the WebView.setWebContentsDebuggingEnabled() method.
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
