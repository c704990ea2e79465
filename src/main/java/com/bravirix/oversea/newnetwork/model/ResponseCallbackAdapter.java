package com.bravirix.oversea.newnetwork.model;

import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.oversea.business.CallbackWrapper;

/**
 * Turns a request's outcome into callback(code, text): the answer's ret and body on success, the
 * failure code and message otherwise.
 */
public final class ResponseCallbackAdapter implements HttpCallback {
    public final CallbackWrapper callback;

    public ResponseCallbackAdapter(CallbackWrapper callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        callback.callback(response.resultCode, response.body);
    }

    @Override
    public void onFailure(HttpResponse response) {
        callback.callback(-1, response.resultMsg);
    }

    @Override
    public void onStop(HttpResponse response) {
        callback.callback(-1, "stopped");
    }
}
