/*
 * Listens to request events and fills the attempt and retry counters on the HttpRequest.
 */
package com.bravirix.oversea.newnetwork.model;

import com.bravirix.http.core.HttpResponse;
import com.bravirix.http.core.RequestListener;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * Counts a request's attempts (times) and retries (retryTimes) for the data report.
 */
public final class ModelInterceptor implements RequestListener {
    @Override
    public void onRequestStart(HttpRequest request) {
        // Counts up on every start it is told of and is never reset here.
        request.times++;
    }

    @Override
    public void onRetry(int attempt, int maxRetries, HttpRequest request, HttpResponse response) {
        // This is overwritten rather than added to, so it holds the latest attempt number
        // reported.
        request.retryTimes = attempt;
    }

    @Override
    public void onResponse(HttpRequest request, HttpResponse response) {
    }
}
