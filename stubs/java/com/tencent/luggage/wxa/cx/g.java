package com.tencent.luggage.wxa.cx;

import com.tencent.luggage.wxa.dq.f;
import com.tencent.luggage.wxa.eq.e;
import com.tencent.luggage.wxa.jz.ad;
import com.tencent.luggage.wxa.re.fi;
import com.tencent.mm.plugin.appbrand.appcache.ak;

/**
 * Stand-in for the game runtime SDK's system config builder (obfuscated name; imported as SysConfigBuilder): a(appId, ...) builds the config,
 * a(runtime, pkg, config) hands it to the runtime.
 */
public final class g {
    private g() {
    }

    public static f a(String appId, ad attributes, ak pkg, fi pluginInfo) {
        f config = new f();
        config.appId = appId;
        config.pkgInfo = pkg;
        config.pluginJsApiInfo = pluginInfo;
        return config;
    }

    public static void a(e runtime, e.Pkg pkg, f config) {
        com.tencent.luggage.wxa.util.AppLog.i("Luggage.SysConfigBuilder", "config of " + runtime.aj() + " ready");
    }
}
