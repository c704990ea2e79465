package com.tencent.luggage.wxa.process;

/**
 * Stand-in for the game runtime SDK's process setup: the stand-in runs games in the host's process, so nothing needs
 * IPC unless a run sets it.
 */
public final class ProcessConfig {
    private static volatile boolean useIpc;

    private ProcessConfig() {
    }

    public static boolean shouldUseIpc() {
        return useIpc;
    }

    public static void setUseIpc(boolean value) {
        useIpc = value;
    }
}
