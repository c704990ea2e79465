package com.tencent.luggage.wxaapi.internal;

/**
 * Stand-in for the game runtime SDK's core info: the host app id of the stand-in api.
 */
public final class WxaApiCore {
    private WxaApiCore() {
    }

    public static final class AppInfo {
        private AppInfo() {
        }

        public static String getAppId() {
            WxaApiImpl api = WxaApiImpl.current();
            return api == null || api.getHostAppId() == null ? "" : api.getHostAppId();
        }
    }
}
