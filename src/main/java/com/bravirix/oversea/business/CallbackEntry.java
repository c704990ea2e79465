/*
 * Immutable pairing of a payment callback with a timestamp; executeCallback2 reads these from
 * CrossProcessCallbackManager.callbackMap by order key.
 */
package com.bravirix.oversea.business;

import com.bravirix.oversea.api.ICTICallBack;

/**
 * 跨进程回调在内存中的记录：回调及其时间戳
 */
public final class CallbackEntry {
    public final ICTICallBack callBack;
    public final long timestamp;

    public CallbackEntry(ICTICallBack callBack, long timestamp) {
        this.callBack = callBack;
        this.timestamp = timestamp;
    }
}
