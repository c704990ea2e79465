/*
 * Forwards each HTTP outcome unchanged to the owning activity wrapper, one call per outcome, with
 * no logic of its own.
 */
package com.bravirix.oversea.newnetwork.model;

import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.http.core.ActivityWrapper;

/**
 * Passes a request's outcome on to its owner.
 */
public final class ResponseCallback implements HttpCallback {
    /**
     * Must be non-null: every handler calls it without a check, so a null owner throws on the
     * first outcome.
     */
    public final ActivityWrapper owner;

    public ResponseCallback(ActivityWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        owner.onSuccess(response);
    }

    @Override
    public void onFailure(HttpResponse response) {
        owner.onFailure(response);
    }

    @Override
    public void onStop(HttpResponse response) {
        owner.onStop(response);
    }
}
