package com.tencent.luggage.wxa.runtime;

import com.tencent.mm.plugin.appbrand.AppBrandRuntime;

/**
 * Stand-in for the game runtime's open-SDK runtime: the runtime that the stand-in engine launches.
 */
public class WxaRuntime extends AppBrandRuntime {

    public WxaRuntime(String appId) {
        super(appId);
    }
}
