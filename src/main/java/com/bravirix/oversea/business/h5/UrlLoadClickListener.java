/*
 * Handles a click according to mode. Mode 0 closes the activity with a null argument. Any other
 * mode shows the loading view, hides the error view and reloads a page into the activity's web
 * view.
 */
package com.bravirix.oversea.business.h5;

import android.text.TextUtils;
import android.view.View;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.business.h5.url.UrlSource;
import com.bravirix.oversea.business.h5.webview.MWebView;

public final class UrlLoadClickListener implements View.OnClickListener {

    public final int mode;
    public final CTIWebActivity activity;

    public UrlLoadClickListener(CTIWebActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.mode != 0)
        {
            activity.loadingView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the error view's space in the layout while the page
            // loads.
            activity.errorView.setVisibility(View.INVISIBLE);
            MWebView webView;
            String url;
            // checkUrl only picks the branch. When it returns non-empty, the unchanged
            // activity.url is loaded; otherwise the URL comes from the activity's UrlSource.
            if (!TextUtils.isEmpty(activity.checkUrl(activity.url))) {
                CTILog.d("CTIWebActivity", "loadUrl url: " + activity.url);
                webView = activity.webView;
                url = activity.url;
            } else {
                UrlSource urlSource = activity.urlSource;
                activity.getApplicationContext();
                CTILog.d("CTIWebActivity", "loadUrl url: " + urlSource.getUrl());
                webView = activity.webView;
                UrlSource currentSource = activity.urlSource;
                activity.getApplicationContext();
                url = currentSource.getUrl();
            }
            webView.loadUrl(url);
        } else {
            activity.close(null);
        }
    }
}
