package com.bravirix.oversea.business;

import com.bravirix.oversea.newapi.response.ICTICallback;

/**
 * Passes callback(code, msg) on to the wrapped callback; manager holds the RestoreManager when the
 * wrapper serves the restore broadcast.
 */
public final class CallbackWrapper implements ICTICallback {
    public final ICTICallback callback;
    public Object manager;

    public CallbackWrapper(ICTICallback callback) {
        this.callback = callback;
    }

    @Override
    public void callback(int code, String msg) {
        if (callback != null) {
            callback.callback(code, msg);
        }
    }
}
