package com.tencent.luggage.wxa.ipc;

/**
 * Stand-in for the game runtime SDK's IPC result callback.
 */
public interface IpcCallback<T> {
    void onCallback(T result);
}
