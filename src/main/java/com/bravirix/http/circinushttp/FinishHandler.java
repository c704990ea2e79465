/*
 * An interceptor step that returns result untouched and only reports. The report goes through
 * LogFileManager.sendDataReport, for a request marked failed whose response is unsuccessful.
 */
package com.bravirix.http.circinushttp;

import com.bravirix.comm.log.LogFileManager;
import com.bravirix.http.core.HttpResponse;
import com.bravirix.http.core.InterceptResult;
import com.bravirix.http.core.Interceptor;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * After sending: a request that failed for good is written to the network data report.
 */
public final class FinishHandler implements Interceptor {
    public final RequestSender sender;

    public FinishHandler(RequestSender sender) {
        this.sender = sender;
    }

    @Override
    public InterceptResult intercept(HttpRequest request, InterceptResult result) {
        HttpResponse response = result != null ? result.response : null;
        // Both conditions are needed. A null result or null response skips the report, and -1 is
        // passed as the second report argument.
        if (request != null && response != null && request.failed && !response.isSuccessful()) {
            LogFileManager.sendDataReport(request, -1, response.statusCode, String.valueOf(response.error), response);
        }
        return result;
    }
}
