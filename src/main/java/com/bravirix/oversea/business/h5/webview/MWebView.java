package com.bravirix.oversea.business.h5.webview;

import android.content.Context;
import android.webkit.WebView;

import com.bravirix.oversea.comm.PerfTimer;

import java.util.Map;

/**
 * The pay page's WebView with the state its clients share.
 */
public class MWebView extends WebView {
    public WebActivityRef webActivityRef;
    /** JS to run in the page once the current bridge call is handled. */
    public Object pendingState;
    public boolean loadTracking;
    public int cacheHit;
    public String currentPageUrl;
    public ErrorListener errorListener;
    public boolean interceptorEnabled;
    public UrlInterceptor urlInterceptor;
    public String payChannel = "";

    public MWebView(Context context) {
        super(context);
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getCurrentPageUrl() {
        return currentPageUrl;
    }

    /** Loads url as a tracked load: the load-time reports are written when it completes. */
    public static void doLoadUrl(MWebView view, String url) {
        PerfTimer.start("webview_load");
        view.loadTracking = true;
        view.loadUrl(url);
    }

    public static void loadWithHeaders(MWebView view, String url, Map headers) {
        view.loadUrl(url, (Map<String, String>) headers);
    }

    public static void runPending(MWebView view) {
        Object pending = view.pendingState;
        view.pendingState = null;
        if (pending != null) {
            view.evaluateJavascript(String.valueOf(pending), null);
        }
    }
}
