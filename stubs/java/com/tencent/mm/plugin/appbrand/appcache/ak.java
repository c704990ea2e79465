package com.tencent.mm.plugin.appbrand.appcache;

/**
 * Stand-in for the game runtime's code package info (obfuscated name; imported as WxaPkgInfo): app id and path.
 */
public class ak {
    public final String appId;
    public final String path;

    public ak(String appId, String path) {
        this.appId = appId;
        this.path = path;
    }
}
