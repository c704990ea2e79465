/*
 * Turns one transport answer into exactly one of onStop, onFailure or onSuccess, and does nothing
 * when there is no callback. The stop check comes first, so a cancelled answer or stopped request
 * counts as stopped even if it carries a body.
 */
package com.bravirix.http.circinushttp;

import com.bravirix.oversea.newnetwork.http.HttpRequest;

import org.json.JSONObject;

/**
 * Turns the transport answer of one request into the callback's outcome. A callback that is itself
 * an HttpResponse (a response model) receives itself as the response.
 */
public final class HttpTask {
    public final HttpRequest request;
    public final HttpCallback callback;

    public HttpTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void deliverResponse(com.bravirix.http.core.HttpResponse answer) {
        if (callback == null) {
            return;
        }
        HttpResponse response = callback instanceof HttpResponse ? (HttpResponse) callback : new HttpResponse();
        response.request = request;
        // A null answer also lands here; RequestSender passes null when the chain threw or gave no
        // result.
        if (answer == null || answer.cancelled || request.stopped.get()) {
            response.resultMsg = "stopped";
            callback.onStop(response);
            return;
        }
        response.body = answer.responseBody == null ? "" : answer.responseBody;
        if (!answer.isSuccessful()) {
            response.resultCode = answer.statusCode;
            response.retCode = answer.statusCode;
            // The error text is used when present, and the body otherwise.
            response.resultMsg = answer.error != null ? String.valueOf(answer.error) : response.body;
            callback.onFailure(response);
            return;
        }
        // Example: body {"ret":0,"msg":"ok"} gives resultCode 0 and resultMsg ok. A body that is
        // not JSON or lacks an int ret falls back to -1 with the raw body as message, and
        // onSuccess still runs.
        try {
            JSONObject json = new JSONObject(response.body);
            response.resultCode = json.getInt("ret");
            response.resultMsg = json.optString("msg");
        } catch (Exception e) {
            response.resultCode = -1;
            response.resultMsg = response.body;
        }
        response.retCode = response.resultCode;
        callback.onSuccess(response);
    }
}
