package com.bravirix.oversea.newnetwork.model;

import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;

/**
 * The response model of a pay cgi: it receives its own answer, keeps the answer JSON in resultJson
 * and passes itself on to callback.
 */
public class NetResponseModel extends HttpResponse implements HttpCallback {
    public final HttpCallback callback;
    public String resultJson = "";

    public NetResponseModel(HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        resultJson = response.body;
        if (callback != null) {
            callback.onSuccess(this);
        }
    }

    @Override
    public void onFailure(HttpResponse response) {
        if (callback != null) {
            callback.onFailure(this);
        }
    }

    @Override
    public void onStop(HttpResponse response) {
        if (callback != null) {
            callback.onStop(this);
        }
    }
}
