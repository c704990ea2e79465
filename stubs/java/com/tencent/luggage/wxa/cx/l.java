package com.tencent.luggage.wxa.cx;

import com.tencent.luggage.wxa.eq.e;
import com.tencent.luggage.wxa.jz.ad;
import com.tencent.luggage.wxa.re.fi;

/**
 * Stand-in for the game runtime SDK's plugin info loader (obfuscated name; imported as PluginInfoLoader).
 */
public class l {
    public fi a(e runtime, ad attributes) {
        fi info = new fi();
        info.appId = runtime.aj();
        return info;
    }
}
