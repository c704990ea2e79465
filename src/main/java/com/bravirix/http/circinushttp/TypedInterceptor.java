/*
 * A RequestListener built for one type; each callback checks the type and does nothing for the
 * others. The fields it sets on the request (timerId, stream times, success) are left for other
 * code to read. The end report passes a CoreResponse built from this response and the request's
 * stop flag at that moment.
 */
package com.bravirix.http.circinushttp;

import com.bravirix.comm.CTILog;
import com.bravirix.http.core.CoreResponse;
import com.bravirix.http.core.HttpResponse;
import com.bravirix.http.core.RequestListener;
import com.bravirix.oversea.comm.PerfTimer;
import com.bravirix.oversea.newnetwork.http.HttpRequest;
import com.bravirix.oversea.newnetwork.http.NetworkManager2;

/**
 * Per-attempt bookkeeping, one job per type: 4 starts the request's timer, 1 copies the stream
 * times, 2 logs retries, 3 sets success, 0 writes the cgi end report once the request is over.
 */
public final class TypedInterceptor implements RequestListener {
    public final RequestSender sender;
    public final int type;

    public TypedInterceptor(RequestSender sender, int type) {
        this.sender = sender;
        this.type = type;
    }

    @Override
    public void onRequestStart(HttpRequest request) {
        // retryCount 0 limits this to the first attempt, so retries keep the timer started before
        // them. The id is cgi_ plus the request's hashCode.
        if (type == 4 && request.retryCount == 0) {
            request.timerId = "cgi_" + request.hashCode();
            PerfTimer.start(request.timerId);
        }
    }

    @Override
    public void onRetry(int attempt, int maxRetries, HttpRequest request, HttpResponse response) {
        if (type == 2) {
            CTILog.d("HttpRetry", request.getUrl() + " retry " + attempt + "/" + maxRetries);
        }
    }

    @Override
    public void onResponse(HttpRequest request, HttpResponse response) {
        if (type == 1) {
            // Overwritten on every response, so the last attempt's times remain.
            request.inputStreamTime = request.receiveTime;
            request.outputStreamTime = request.sendTime;
        } else if (type == 3) {
            request.success = response.isSuccessful();
        } else if (type == 0 && (response.isSuccessful() || request.failed)) {
            NetworkManager2.reportCgiEnd(null, request, new CoreResponse(response, request.stopped.get()));
        }
    }
}
