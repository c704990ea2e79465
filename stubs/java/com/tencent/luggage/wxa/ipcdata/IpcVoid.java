package com.tencent.luggage.wxa.ipcdata;

/**
 * Stand-in for the game runtime SDK's empty IPC result.
 */
public final class IpcVoid {
    public static final IpcVoid VOID = new IpcVoid();

    private IpcVoid() {
    }
}
