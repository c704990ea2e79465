package com.tencent.luggage.wxa.ipc;

/**
 * Stand-in for the game runtime SDK's IPC invoke callback: the answer, or why the call did not reach its task.
 */
public abstract class IpcInvokeCallback {
    public void onCallback(Object result) {
    }

    public void onBridgeNotFound() {
    }

    public void onCaughtInvokeException(Exception exception) {
    }
}
