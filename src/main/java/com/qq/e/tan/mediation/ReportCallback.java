package com.qq.e.tan.mediation;

import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.http.HttpResponse;
import com.qq.e.tan.network.HttpCallback;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;

/**
 * Outcome of the reward callback request, reported as event 1180505 with the HTTP status, or with
 * the network error code when the request failed.
 */
public final class ReportCallback implements HttpCallback {
    public final ReportParams params;

    public ReportCallback(ReportParams params) {
        this.params = params;
    }

    @Override
    public void onResponse(HttpResponse response) {
        ReportSender.report(1180505, response.statusCode, null, params);
    }

    @Override
    public void onError(Exception e) {
        ReportSender.report(1180505, null, AdErrors.fromException(e).errorCode, params);
    }
}
