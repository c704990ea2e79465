/*
 * Connects page-side events from an MWebView to its hosting CTIWebActivity: JavaScript alerts
 * carry bridge messages, and progress updates drive the load-timing report and the activity's
 * progress bar. Each callback reaches the activity through webView.webActivityRef and skips
 * activity work when that reference is null. Failures in activity work are logged and reported
 * under one exception event key, with payChannel, orderKey and the callback name, so they do not
 * propagate out of the WebView callback.
 */
package com.bravirix.oversea.business.h5.webview;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bravirix.comm.CTILog;
import com.bravirix.http.core.ActivityWrapper;
import com.bravirix.oversea.business.h5.CTIWebActivity;
import com.bravirix.oversea.business.ReportCallback;
import com.bravirix.oversea.comm.PerfTimer;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;

public final class CTIWebChromeClient extends WebChromeClient {
    /** The WebView instance to handle callbacks for. */
    public final MWebView webView;
    public CTIWebChromeClient(MWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        // The alert channel is used as a message bridge. The message text goes to jsBridge.handle,
        // its result is stored as the view's pendingState, and no dialog is built.
        WebActivityRef webActivityRef = webView.webActivityRef;
        if (webActivityRef != null) {
            CTIWebActivity activity =
                    (CTIWebActivity) ((ActivityWrapper)webActivityRef).activity;
            try {
                activity.jsBridge.handle(message);
                activity.webView.pendingState=activity.jsBridge.result;
            } catch (Throwable e) {
                Object[] args={
                        "payChannel",activity.payChannel,
                        "orderKey",activity.orderKey,
                        "where","onJsAlert",
                        "errType",e.getClass().getSimpleName(),
                        "errMsg",CTIWebActivity.sanitize(e.getMessage())
                };
                CTILog.e("CTIWebActivity","onJsAlert error: " + Log.getStackTraceString(e));
                CTIWebActivity.reportError("sdk.bravirix.webview.h5.exception",args);
            }
        }
        // Cancelling and returning true marks the alert as handled, so the page's script resumes
        // without a native dialog. This happens even when no activity is attached or the bridge
        // threw.
        result.cancel();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // loadTracking makes this a one-shot report: at 100 percent the timers are read, one end
        // entry is queued and uploaded, and the flag is cleared so later 100 callbacks report
        // nothing. For example, elapsed values 850, 1200, 900, 400 and cacheHit 1 give
        // time=850&processtime=1200&pagetime=900&isvisable=400&isCache=1.
        if (webView.loadTracking && newProgress == 100) {
            PerfTimer.mark("page_load");
            PerfTimer.mark("webview_load");
            long time = PerfTimer.elapsed("webview_load");
            long processtime=PerfTimer.elapsed("process_load");
            long pagetime = PerfTimer.elapsed("page_load");
            // webview_dom_load is marked by CTIWebViewClient.onPageCommitVisible during the same
            // tracked load.
            long isvisable = PerfTimer.elapsed("webview_dom_load");
            int isCache=webView.cacheHit;
            String logMessage = "time=" + time + "&processtime=" + processtime + "&pagetime=" + pagetime
                    + "&isvisable=" + isvisable + "&isCache=" + isCache;

            ReportDataHolder.reportStore.addEntry("sdk.bravirix.webview.end", logMessage);
            ReporterHolder.reporter.uploadReports(new ReportCallback(3));
            webView.loadTracking = false;
        }
        WebActivityRef webActivityRef = webView.webActivityRef;
        if (webActivityRef != null) {
            CTIWebActivity activity =
                    (CTIWebActivity) ((ActivityWrapper)webActivityRef).activity;
            try{
                final int progress = newProgress;
                Log.d("CTIWebActivity", "progress: " + progress);
                // The bar is hidden on completion and otherwise shown and set, so a new load
                // starting below 100 brings it back.
                if (progress == 100) {
                    activity.progressBar.setVisibility(
                            android.view.View.GONE
                    );
                } else {
                    activity.progressBar.setVisibility(
                            android.view.View.VISIBLE
                    );
                    activity.progressBar.setProgress(progress);
                }
            } catch (Throwable e) {
                Object[] args={
                        "payChannel",activity.payChannel,
                        "orderKey",activity.orderKey,
                        "where","onProgressChanged",
                        "errType",e.getClass().getSimpleName(),
                        "errMsg",CTIWebActivity.sanitize(e.getMessage())
                };
                CTILog.e("CTIWebActivity","onProgressChanged error: " + Log.getStackTraceString(e));
                CTIWebActivity.reportError("sdk.bravirix.webview.h5.exception",args);
            }

        }
    }

}
