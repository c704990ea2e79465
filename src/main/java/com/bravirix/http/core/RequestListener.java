package com.bravirix.http.core;

import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * Told by HttpInterceptor about each attempt of a request.
 */
public interface RequestListener {
    void onRequestStart(HttpRequest request);

    void onRetry(int attempt, int maxRetries, HttpRequest request, HttpResponse response);

    void onResponse(HttpRequest request, HttpResponse response);
}
