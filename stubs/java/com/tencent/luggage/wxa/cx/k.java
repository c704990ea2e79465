package com.tencent.luggage.wxa.cx;

import com.tencent.luggage.wxa.eq.e;
import com.tencent.luggage.wxa.jz.ad;
import com.tencent.luggage.wxa.ov.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game runtime SDK's plugin JS API loader (obfuscated name; imported as JsApiInfoLoader): the stand-in's games use no plugins.
 */
public class k {
    public Map<String, b> a(e runtime, ad attributes) {
        return new HashMap<>();
    }
}
