package com.tencent.luggage.wxa.eq;

import com.tencent.luggage.wxa.pc.AppLaunchOptions;
import com.tencent.mm.plugin.appbrand.appcache.r;

/**
 * Stand-in for the game runtime SDK's runtime base (obfuscated name; WxaLaunchPrepare imports it as AppRuntime): aj() app id, ak() version type,
 * aA() env version, N() the package wrapping info, m() launch options, R()/a(r) the code package cache.
 */
public class e {

    /** The package wrapping info; l() is the instance id. */
    public static class Pkg {
        private final String instanceId;

        public Pkg(String instanceId) {
            this.instanceId = instanceId;
        }

        public String l() {
            return instanceId;
        }
    }

    private final String appId;
    private final int versionType;
    private final Pkg pkg;
    private final AppLaunchOptions launchOptions = new AppLaunchOptions();
    private r pkgCache;

    public e(String appId, int versionType) {
        this.appId = appId;
        this.versionType = versionType;
        this.pkg = new Pkg(appId + ":" + System.nanoTime());
    }

    public String aj() {
        return appId;
    }

    public int ak() {
        return versionType;
    }

    public int aA() {
        return versionType;
    }

    public Pkg N() {
        return pkg;
    }

    public AppLaunchOptions m() {
        return launchOptions;
    }

    public r R() {
        return pkgCache;
    }

    public void a(r cache) {
        pkgCache = cache;
    }
}
