/*
 * Writes one debug line tagged SenderInterceptor at each start, at each retry with its attempt
 * number, and at each response with its status. Every line goes through CTILog, so nothing is
 * written while logging is disabled; sender is kept but not read.
 */
package com.bravirix.http.circinushttp;

import com.bravirix.comm.CTILog;
import com.bravirix.http.core.HttpResponse;
import com.bravirix.http.core.RequestListener;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * Logs each attempt of a request.
 */
public final class SenderInterceptor implements RequestListener {
    public final RequestSender sender;

    public SenderInterceptor(RequestSender sender) {
        this.sender = sender;
    }

    @Override
    public void onRequestStart(HttpRequest request) {
        CTILog.d("SenderInterceptor", "start " + request.getUrl());
    }

    @Override
    public void onRetry(int attempt, int maxRetries, HttpRequest request, HttpResponse response) {
        CTILog.d("SenderInterceptor", "retry " + attempt + " of " + request.getUrl());
    }

    @Override
    public void onResponse(HttpRequest request, HttpResponse response) {
        // statusCode is read directly, so a null response would throw here.
        CTILog.d("SenderInterceptor", "response " + response.statusCode + " of " + request.getUrl());
    }
}
