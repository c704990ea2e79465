package com.tencent.luggage.wxa.ipc;

import android.content.Context;

import com.tencent.luggage.wxa.util.AppContextHolder;

/**
 * Stand-in for the game runtime SDK's IPC dispatcher to the main process: the stand-in runs one process, so the
 * handler class runs here with the request, while AppContextHolder answers as the main process.
 */
public final class IpcDispatcher {
    private IpcDispatcher() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <I, O> void dispatch(Context context, I request, Class<?> handlerClass, IpcCallback<O> callback) {
        IpcHandler handler;
        try {
            handler = (IpcHandler) IpcInvoker.newTask(handlerClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ipc handler " + handlerClass.getName(), e);
        }
        AppContextHolder.runAsMainProcess(() -> handler.handleRequest(IpcInvoker.parcel(request), callback));
    }
}
