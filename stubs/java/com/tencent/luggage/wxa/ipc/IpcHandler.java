package com.tencent.luggage.wxa.ipc;

/**
 * Stand-in for the game runtime SDK's IPC request handler (reached through IpcDispatcher).
 */
public interface IpcHandler<I, O> {
    void handleRequest(I request, IpcCallback<O> callback);
}
