package com.tencent.luggage.wxa.ov;

/**
 * Stand-in for the game runtime SDK's plugin JS API entry (obfuscated name; imported as PluginJsApiItem).
 */
public class b {
    public String name = "";
}
