package com.tencent.luggage.wxa.ilinksupport;

/**
 * Stand-in for the game runtime SDK's ilink debug-network setting: off unless a run sets a debug IP.
 */
public final class ILinkDebugConfig {
    private static volatile String debugIp = "";

    private ILinkDebugConfig() {
    }

    public static boolean isDebugNetEnabled() {
        return !debugIp.isEmpty();
    }

    public static String getDebugIp() {
        return debugIp;
    }

    public static void setDebugIp(String ip) {
        debugIp = ip == null ? "" : ip;
    }
}
