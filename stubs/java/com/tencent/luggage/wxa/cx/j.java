package com.tencent.luggage.wxa.cx;

import com.tencent.luggage.wxa.eq.e;
import com.tencent.luggage.wxa.jz.ad;
import com.tencent.mm.plugin.appbrand.appcache.ak;
import com.tencent.luggage.wxa.sf.c;

/**
 * Stand-in for the game runtime SDK's code package loader (obfuscated name; imported as WxaPkgLoader): the stand-in's package of the runtime's app.
 */
public class j {
    public ak a(c<e, ad> pair) {
        return new ak(pair.a.aj(), "wxa_standin/apps/" + pair.a.aj() + "/pkg_" + pair.a.ak() + ".wxapkg");
    }
}
