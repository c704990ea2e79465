/*
 * Wraps another HTTP callback for report uploads. Success is logged with its result code and
 * failure with code and message, both under the NetworkManager tag. Each of the three outcomes is
 * then forwarded to the wrapped callback when there is one; a stop is forwarded without logging.
 */
package com.bravirix.oversea.newnetwork.model;

import com.bravirix.comm.CTILog;
import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;

/**
 * Logs a report upload's outcome and passes it on.
 */
public final class ReportResponseHandler implements HttpCallback {
    /**
     * May be null; each handler then only logs, or does nothing for a stop.
     */
    public final HttpCallback callback;

    public ReportResponseHandler(HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        CTILog.d("NetworkManager", "report success " + response.resultCode);
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    @Override
    public void onFailure(HttpResponse response) {
        CTILog.e("NetworkManager", "report failure " + response.resultCode + " " + response.resultMsg);
        if (callback != null) {
            callback.onFailure(response);
        }
    }

    @Override
    public void onStop(HttpResponse response) {
        if (callback != null) {
            callback.onStop(response);
        }
    }
}
