package com.bravirix.http.circinushttp;

/**
 * The outcome of one request sent by RequestSender, delivered on the main thread.
 */
public interface HttpCallback {
    void onSuccess(HttpResponse response);

    void onFailure(HttpResponse response);

    void onStop(HttpResponse response);
}
