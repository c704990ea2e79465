package com.tencent.luggage.wxa.ipcmodel;

/**
 * Stand-in for the game runtime SDK's IPC status result.
 */
public final class IpcResult {
    public static final IpcResult OK = new IpcResult(0);
    public static final IpcResult FAIL = new IpcResult(-1);

    public final int code;

    private IpcResult(int code) {
        this.code = code;
    }
}
