package com.bravirix.http.core;

import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * What travels along the interceptor chain; cancelled stops the chain.
 */
public final class InterceptResult {
    public HttpRequest request;
    public HttpResponse response;
    public boolean cancelled;
}
