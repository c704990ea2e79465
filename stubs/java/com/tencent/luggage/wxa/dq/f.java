package com.tencent.luggage.wxa.dq;

import com.tencent.luggage.wxa.ov.b;

import java.util.HashMap;

/**
 * Stand-in for the game runtime SDK's system config of a launch (obfuscated name; imported as SysConfig): app id, package and plugin JS APIs (g).
 */
public class f {
    public String appId;
    public Object pkgInfo;
    public Object pluginJsApiInfo;
    public HashMap<String, b> g = new HashMap<>();
}
