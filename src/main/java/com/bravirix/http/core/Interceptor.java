package com.bravirix.http.core;

import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * One step of a request's chain (see HttpResultHandler.applyInterceptors). A step that sends the
 * request, as HttpInterceptor does, implements proceed; intercept hands the result's response to it.
 */
public interface Interceptor {
    default InterceptResult intercept(HttpRequest request, InterceptResult result) {
        if (result != null) {
            result.response = proceed(request, result.response);
        }
        return result;
    }

    default HttpResponse proceed(HttpRequest request, HttpResponse response) {
        return response;
    }
}
