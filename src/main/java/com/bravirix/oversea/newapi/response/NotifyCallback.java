/*
 * Signals that an operation finished, passing no result at all.
 */
package com.bravirix.oversea.newapi.response;

public interface NotifyCallback {
    void onFinish();
}
