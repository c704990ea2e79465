package com.bravirix.oversea.business.h5.webview;

import java.util.Map;

/**
 * Captures the view, URL and headers at construction so MWebView.loadWithHeaders can be posted and
 * run later.
 */
public final class LoadUrlTask implements Runnable {

    /** The WebView instance to load the URL in. */
    public final MWebView webView;

    /** The URL to load. */
    public final String url;

    /** The headers to apply to the request. */
    public final Map headers;
    public LoadUrlTask(MWebView webView, String url, Map headers) {
        super();
        this.webView = webView;
        this.url = url;
        this.headers = headers;
    }

    @Override
    public void run() {
        MWebView.loadWithHeaders(webView, url, headers);
    }
}
