package com.tencent.luggage.wxa.ipc;

/**
 * Stand-in for the game runtime SDK's asynchronous IPC task: runs in the target process and answers through the
 * callback.
 */
public interface IpcAsyncTask<I, O> {
    void invoke(I request, IpcCallback<O> callback);
}
