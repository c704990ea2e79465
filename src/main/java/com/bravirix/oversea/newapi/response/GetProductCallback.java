/*
 * Receives the HttpResponse of a product request on success, failure or stop.
 */
package com.bravirix.oversea.newapi.response;

import com.bravirix.http.circinushttp.HttpResponse;

public interface GetProductCallback {
    void onSuccess(HttpResponse response);

    void onFailure(HttpResponse response);

    void onStop(HttpResponse response);
}
