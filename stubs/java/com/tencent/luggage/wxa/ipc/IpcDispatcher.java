package com.tencent.luggage.wxa.ipc;

import android.content.Context;

/**
 * Stand-in for the game runtime SDK's IPC dispatcher to the main process: the stand-in runs one process, so the
 * handler class runs here with the request.
 */
public final class IpcDispatcher {
    private IpcDispatcher() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <I, O> void dispatch(Context context, I request, Class<?> handlerClass, IpcCallback<O> callback) {
        try {
            IpcHandler handler = (IpcHandler) IpcInvoker.newTask(handlerClass);
            handler.handleRequest(IpcInvoker.parcel(request), callback);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ipc handler " + handlerClass.getName(), e);
        }
    }
}
