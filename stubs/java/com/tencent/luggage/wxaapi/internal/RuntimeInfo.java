package com.tencent.luggage.wxaapi.internal;

/**
 * Stand-in for the game runtime SDK's runtime info: the host app id of the stand-in api.
 */
public final class RuntimeInfo {
    private RuntimeInfo() {
    }

    public static final class Host {
        private Host() {
        }

        public static String appId() {
            return WxaApiCore.AppInfo.getAppId();
        }
    }
}
