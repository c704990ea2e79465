package com.tencent.luggage.wxa.re;

/**
 * Stand-in for the game runtime SDK's plugin JS API info (obfuscated name; imported as PluginJsApiInfo).
 */
public class fi {
    public String appId = "";
}
