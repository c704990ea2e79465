package com.tencent.luggage.wxaapi.internal;

/**
 * Stand-in for the game runtime SDK's debug switch: the debug IP setting of the stand-in api.
 */
public final class WxaApiDebug {
    private WxaApiDebug() {
    }

    public static boolean isDebugEnabled() {
        WxaApiImpl api = WxaApiImpl.current();
        return api != null && api.isDebugIP();
    }
}
