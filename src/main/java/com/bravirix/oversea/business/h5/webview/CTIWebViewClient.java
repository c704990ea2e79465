/*
 * Handles navigation and load-lifecycle callbacks for an MWebView. Lifecycle callbacks feed shared
 * state used elsewhere: onPageCommitVisible marks the DOM timer that CTIWebChromeClient reads, and
 * onPageFinished stores currentPageUrl, which later becomes the Referer for channel-specific
 * navigations. While webView.loadTracking is set, errors are reported, and they are shown through
 * the errorListener. shouldOverrideUrlLoading routes each URL through a fixed order: external app
 * schemes, the MP result URLs, the interceptor's regex rules, common schemes, then
 * Referer-carrying or plain loads. It never returns false, so every URL it sees is sent to another
 * activity, consumed, or reloaded explicitly through loadUrl.
 */
package com.bravirix.oversea.business.h5.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravirix.comm.CTILog;
import com.bravirix.comm.log.LogStrings;
import com.bravirix.http.core.ActivityWrapper;
import com.bravirix.oversea.business.ReportCallback;
import com.bravirix.oversea.business.h5.CTIWebActivity;
import com.bravirix.oversea.comm.PerfTimer;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.newnetwork.http.HttpResultHandler;
import com.bravirix.oversea.newnetwork.http.NetworkManager2;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public final class CTIWebViewClient extends android.webkit.WebViewClient {

    private static final String TAG = "MWebView";

    public final MWebView webView;

    public CTIWebViewClient(MWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        CTILog.d(TAG, "onPageCommitVisible url: " + url);
        // The mark is set only during a tracked load. CTIWebChromeClient reads it as isvisable
        // when progress reaches 100.
        if (webView.loadTracking) {
            PerfTimer.mark("webview_dom_load");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CTILog.d(TAG, "onPageFinished url: " + url);
        super.onPageFinished(view, url);
        
        // 更新当前页面URL，用于Referer头
        webView.currentPageUrl = url;
        CTILog.d(TAG, "Updated currentPageUrl for referer: " + webView.currentPageUrl);
        
        // This queues an onfinish entry but leaves loadTracking set. Only CTIWebChromeClient
        // clears the flag, at 100 percent progress, so each page finish before that point adds its
        // own entry.
        if (webView.loadTracking) {
            ReportDataHolder.reportStore.addEntry("sdk.bravirix.webview.onfinish", "");
            ReporterHolder.reporter.uploadReports(new ReportCallback(3));
        }
        
        ErrorListener errorListener = webView.errorListener;
        if (errorListener != null) {
            CTILog.d("CTIWebActivity", "setListeners onPageFinished");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CTILog.d(TAG, "onPageStarted url: " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        CTILog.e(TAG, "onReceivedError description: " + description);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // An err entry is queued and uploaded only while tracking. Unlike the progress path, this
        // leaves loadTracking set.
        if (webView.loadTracking) {
            ReportDataHolder.reportStore.addEntry("sdk.bravirix.webview.err", "");
            ReporterHolder.reporter.uploadReports(new ReportCallback(3));
        }
        // The listener is held as the ErrorListener marker type and cast to NetworkManager2 to
        // show the error description.
        ErrorListener errorListener = webView.errorListener;
        if (errorListener != null) {
            ((NetworkManager2) errorListener).showLoadError(description);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The certificate may be null, so it is stringified conditionally for the log.
        SslCertificate cert = error.getCertificate();
        String url = view.getUrl();
        CTILog.e(TAG, "onReceivedSslError:" + error.getPrimaryError()
                + ", cert=" + (cert == null ? "null" : cert.toString()) + ", pageUrl=" + url);
        // The default WebViewClient handling cancels the request, so the page is not loaded over
        // the failed certificate. The listener then shows a fixed message.
        super.onReceivedSslError(view, handler, error);
        ErrorListener errorListener = webView.errorListener;
        if (errorListener != null) {
            ((NetworkManager2) errorListener).showLoadError("request error,https ssl error.");
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.d(TAG, "shouldInterceptRequest: " + request.getUrl());
        
        // 记录请求头中的Referer
        if (request.getRequestHeaders() != null) {
            String referer = request.getRequestHeaders().get("Referer");
            if (referer != null && !referer.isEmpty()) {
                CTILog.i(TAG, "Captured Referer from request headers: " + referer);
            }
        }

        if (webView.interceptorEnabled) {
            UrlInterceptor interceptor = webView.urlInterceptor;
            if (interceptor != null ) {
                // no request-level interception is done here
            }
        }
        // Only logging happens above. Returning the default lets the WebView fetch every resource
        // itself.
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * @param view webView
     * @param url loading url
     * @return refuse / accept
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Order matters here: each branch returns before later ones run. A URL naming an external
        // app scheme reaches the interceptor rules only if the launch throws.
        CTILog.i(TAG, "shouldOverrideUrlLoading url: " + url);
        CTILog.i(TAG, "payChannel = : "+webView.payChannel);
        // 检查是否是特定应用的URL scheme，如果是则启动对应应用
        if (url.contains("weixin://") || url.contains("shopeeid://") || url.contains("nidlogin://") ||  url.contains("kakaotalk://") || url.contains("gojek://")) {
            // Matching uses contains, so the scheme text may appear anywhere in the URL. If the
            // launch throws, control falls through to the routing below.
            try {
                CTILog.i(TAG, "Detected external app scheme, attempting to launch: " + url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                LogStrings.logException(e,
                        new StringBuilder("Failed to launch external app for URL: ").append(url).append(", error: "),
                        TAG);
                // 继续执行下面的逻辑处理
            }
        }
        // handle mp finish result, only for os_mp and os_midaspay channels
        if (("bravirix://sdk.os_mp.result.success".equals(url) || "bravirix://sdk.os_mp.result.cancel".equals(url)) &&
                ("os_mp".equals(webView.payChannel) || "os_midaspay".equals(webView.payChannel))) {
            // Only these two exact URLs, and only for the os_mp and os_midaspay channels, are
            // consumed here. Success maps to retcode 0 and cancel to 1, which is passed to
            // setMpResult.
            int retcode = "bravirix://sdk.os_mp.result.success".equals(url) ? 0 : 1; // 0: success, 1: cancel
            // set CTIWebActivity status
            CTIWebActivity activity =
                    (CTIWebActivity) ((ActivityWrapper) webView.webActivityRef).activity;
            try {
                Log.d("CTIWebActivity", "retCode: " + retcode);
                CTIWebActivity.setMpResult(activity, retcode);
            } catch (Throwable e) {
                Object[] args = {
                        "payChannel", activity.payChannel,
                        "orderKey", activity.orderKey,
                        "where", "onMpDestory",
                        "errType", e.getClass().getSimpleName(),
                        "errMsg", CTIWebActivity.sanitize(e.getMessage())
                };
                CTILog.e("CTIWebActivity", "onMpDestory error: " + Log.getStackTraceString(e));
                CTIWebActivity.reportError("sdk.bravirix.webview.h5.exception", args);
            }
            // This returns true even if setMpResult threw, so the result URL is never loaded.
            return true;
        }
        if (webView.interceptorEnabled) {
            UrlInterceptor interceptor = webView.urlInterceptor;
            if (interceptor != null) {
                HttpResultHandler handler = (HttpResultHandler) interceptor;
                UrlRule matchedRule = null;
                // The interceptor's delegate holds the UrlRule list. Rules are tried in list
                // order, and the first whose regex matches the whole URL wins, because
                // Pattern.matches needs a full match. An empty URL, or a missing or empty list,
                // skips rule matching and goes to the else branch.
                if (!TextUtils.isEmpty(url) && handler.delegate != null && !((ArrayList) handler.delegate).isEmpty()) {
                    Iterator iterator = ((ArrayList) handler.delegate).iterator();
                    while (iterator.hasNext()) {
                        UrlRule rule = (UrlRule) iterator.next();
                        if (Pattern.matches(rule.pattern, url)) {
                            matchedRule = rule;
                            break;
                        }
                    }
                    CTILog.i("MUrlIntercept","------->" + 0);
                    if (matchedRule != null) {
                        // A scheme rule hands the URL to any app through ACTION_VIEW. If that
                        // throws, control drops to the not-installed toast after the branch chain.
                        if (matchedRule.type.equals("scheme")) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                view.getContext().startActivity(intent);
                                return true;
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                        else if (matchedRule.type.equals("intent")) {
                            try {
                                // The parsed intent loses its explicit component, selector and
                                // flags and is limited to BROWSABLE. Only activities that accept
                                // browsable links can receive it, not a component named inside the
                                // URL.
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.setComponent(null);
                                IntentUtils.clearSelector(intent);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setFlags(0);
                                
                                // A null from resolveActivity means no installed activity can take
                                // the intent, so the toast is shown and the navigation is
                                // consumed.
                                if (view.getContext().getPackageManager().resolveActivity(intent, 0) == null) {
                                    HttpResultHandler.showNotInstalledToast(view.getContext());
                                    return true;
                                }
                                
                                try {
                                    view.getContext().startActivity(intent);
                                    return true;
                                } catch (Exception e) {
                                    // A failed launch here, or an unparseable URI, falls out of
                                    // the branch to the not-installed toast below.
                                    Log.e("MUrlIntercept", "ActivityNotFoundException: " + e.getLocalizedMessage());
                                }
                            } catch (URISyntaxException e) {
                                Log.e("MUrlIntercept", "URISyntaxException: " + e.getLocalizedMessage());
                            }
                        } else if (matchedRule.type.equals("referrer")) {
                            // Build the Referer header from the rule template
                            Map<String, String> headers = new HashMap<>();
                            // A referrer rule keeps the original URL and only attaches a Referer
                            // built from the template. If building it throws, the URL still loads
                            // with an empty header map.
                            try {
                                // Extract the query parameters from original URL
                                String queryParams = "";
                                // The query string is taken from the last '?', so for a?x=1?y=2
                                // only ?y=2 is appended.
                                int queryIndex = url.lastIndexOf('?');
                                if (queryIndex != -1) {
                                    queryParams = url.substring(queryIndex);
                                }
                                
                                // Apply the transformation based on the template
                                String transformedUrl = matchedRule.template.replace("{env}",
                                        "release".equals(handler.auxiliary) ? "hk" :
                                                "dev".equals(handler.auxiliary) ? (String) handler.auxiliary :
                                                        "sandbox") + queryParams;
                                
                                // The {env} value comes from handler.auxiliary: release becomes
                                // hk, dev stays dev, and anything else, null included, becomes
                                // sandbox. For example, template pay-{env}/done with auxiliary
                                // release and a URL ending in ?id=7 gives pay-hk/done?id=7.
                                CTILog.d("MUrlIntercept", " handleReferrer matched url: " + url);
                                CTILog.d("MUrlIntercept", "handleReferrer integerUrl url: " + transformedUrl);
                                headers.put("Referer", transformedUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            view.loadUrl(url, headers);
                            return true;
                        } else {
                            // Transform the URL according to the rule template
                            // Extract the query parameters from original URL
                            String queryParams = "";
                            // Any other rule type rewrites the navigation. The target becomes the
                            // template, with {env} filled as in the referrer branch, plus the
                            // original query string, and the original URL is never loaded.
                            int queryIndex = url.lastIndexOf('?');
                            if (queryIndex != -1) {
                                queryParams = url.substring(queryIndex);
                            }
                            
                            // Apply the transformation based on the template
                            String transformedUrl = matchedRule.template.replace("{env}",
                                    "release".equals(handler.auxiliary) ? "hk" :
                                            "dev".equals(handler.auxiliary) ? (String) handler.auxiliary :
                                                    "sandbox") + queryParams;
                            
                            CTILog.d("MUrlIntercept", "handleCustomUrl matched url: " + url);
                            CTILog.d("MUrlIntercept", "handleCustomUrl integerUrl url: " + transformedUrl);
                            view.loadUrl(transformedUrl);
                            return true;
                        }
                        
                        // This is reached only when the scheme or intent branch failed to launch.
                        // The navigation is still consumed.
                        HttpResultHandler.showNotInstalledToast(view.getContext());
                        return true;
                    }
                    
                    // When rules exist but none match, common schemes are tried before the plain
                    // load at the end.
                    if (HttpResultHandler.handleCommScheme(view, url)) {
                        return true;
                    }
                } else {
                    // Handle common scheme
                    if (HttpResultHandler.handleCommScheme(view, url)) {
                        return true;
                    }
                    
                    // Get payChannel from the MWebView
                    String payChannel = null;
                    try {
                        // Try to get payChannel from the view
                        if (view instanceof MWebView) {
                            // Here the view's own pay channel is read, while the MP result check
                            // above used the field on this client's webView.
                            payChannel = ((MWebView) view).getPayChannel();
                        }
                    } catch (Exception e) {
                        LogStrings.logException(e, new StringBuilder("Error getting payChannel: "), "MUrlIntercept");
                    }
                    
                    // only take effect when payChannel is mp, midaspay or h5_mall
                    if ("os_mp".equals(payChannel) || "os_midaspay".equals(payChannel) || "h5_mall".equals(payChannel)) {
                        // 检查是否是特定应用的URL scheme，如果是则启动对应应用
                        if (url.contains("weixin://") || url.contains("shopeeid://") || url.contains("nidlogin://") ||  url.contains("kakaotalk://") || url.contains("gojek://")) {
                            // The same check at the top returns on a successful launch, so this
                            // runs only after that launch threw. The retry adds no NEW_TASK flag.
                            try {
                                CTILog.i("MUrlIntercept", "Handling unknown URL scheme: " + url);
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                view.getContext().startActivity(intent);
                                return true;
                            } catch (Exception e) {
                                LogStrings.logException(e,
                                        new StringBuilder("Failed to handle URL scheme: ").append(url).append(", error: "),
                                        "MUrlIntercept");
                                // 继续执行下面的逻辑处理
                            }
                        }

                        // Get current page URL for referer
                        String currentUrl = null;
                        try {
                            if (view instanceof MWebView) {
                                // currentPageUrl is the value stored by onPageFinished. When it is
                                // unset, for instance before any page has finished, the WebView's
                                // current URL is used instead.
                                currentUrl = ((MWebView) view).getCurrentPageUrl();
                                // If currentPageUrl is null or empty, try getting current WebView URL
                                if (currentUrl == null || currentUrl.isEmpty()) {
                                    currentUrl = view.getUrl();
                                }
                            } else {
                                currentUrl = view.getUrl();
                            }
                        } catch (Exception e) {
                            CTILog.e("MUrlIntercept", "Error getting current page URL: " + e.getMessage());
                            currentUrl = view.getUrl();
                        }
                        
                        // With no usable page URL, control falls to the plain load at the end,
                        // with no Referer.
                        if (currentUrl != null && !currentUrl.isEmpty()) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Referer", currentUrl);
                            CTILog.i("MUrlIntercept", "Loading URL with Referer for os_web: " + currentUrl);
                            CTILog.i("MUrlIntercept", "Target URL: " + url);
                            view.loadUrl(url, headers);
                            return true;
                        }
                    }
                }
                // Default behavior
                view.loadUrl(url);
                return true;
            } else {
                // Default behavior
                if (url.contains("referer=")) {
                    // The Referer is the URL's own referer= value up to the next &. For
                    // ...?referer=abc&x=1 it is abc. With referer= at the very end, the -1 limit
                    // keeps an empty element, so the header is empty and the index still exists.
                    String referer = url.split("referer=", -1)[1].split("&", -1)[0];
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", referer);
                    view.loadUrl(url, headers);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        } else {
            // Default behavior
            if (url.contains("referer=")) {
                // This is the same referer= extraction used when an interceptor is missing,
                // applied when interception is disabled.
                String referer = url.split("referer=", -1)[1].split("&", -1)[0];
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", referer);
                view.loadUrl(url, headers);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }

}
