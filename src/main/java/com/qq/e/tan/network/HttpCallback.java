/*
 * Receives the outcome of a dispatched request, either an HTTP response or a transport exception.
 */
package com.qq.e.tan.network;

import com.qq.e.tan.http.HttpResponse;

public interface HttpCallback {

    void onResponse(HttpResponse response);

    void onError(Exception e);
}
