package com.tencent.luggage.wxaapi.internal;

import com.tencent.luggage.wxaapi.ClearWxaCacheOption;
import com.tencent.luggage.wxaapi.WxaAppCacheSizeListener;

import java.util.List;

/**
 * Stand-in for the game runtime SDK's cache manager: clearing removes the chosen caches of the stand-in api's games;
 * with a listener it tells the size the options cover instead.
 */
public final class WxaAppCacheManager {
    private WxaAppCacheManager() {
    }

    public static void clearOptions(List<? extends ClearWxaCacheOption> options) {
        WxaApiImpl api = WxaApiImpl.current();
        if (api != null) {
            api.clearWxaAppCache(options);
        }
    }

    public static void clearOptions(List<? extends ClearWxaCacheOption> options, WxaAppCacheSizeListener listener) {
        WxaApiImpl api = WxaApiImpl.current();
        if (api == null) {
            listener.onWxaAppCacheSizeCalculate(0L);
            return;
        }
        api.calculateExpectCleanSize(options, listener);
    }
}
