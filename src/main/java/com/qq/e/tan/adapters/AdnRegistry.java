/*
 * Lists the supported ad networks as a static array of AdnInfo entries, each pairing a network
 * name with a manager class name. The second entry uses the no-argument constructor, which gives
 * separate initializer and helper class names instead of one shared class.
 */
package com.qq.e.tan.adapters;

public abstract class AdnRegistry {

    public static final AdnInfo[] list = {
        new AdnInfo("AdMob", "com.qq.e.tan.adapter.admob.util.AdmobManager"),
        new AdnInfo(),
        new AdnInfo("Mintegral", "com.qq.e.tan.adapter.mintegral.util.MintegralManager"),
        new AdnInfo("Pangle", "com.qq.e.tan.adapter.pangle.util.PangleManager"),
        new AdnInfo("AppLovin", "com.qq.e.tan.adapter.applovin.util.ApplovinManager"),
        new AdnInfo("Bigo", "com.qq.e.tan.adapter.bigo.util.BigoManager"),
        new AdnInfo("InMobi", "com.qq.e.tan.adapter.inmobi.util.InMobiManager"),
        new AdnInfo("Liftoff", "com.qq.e.tan.adapter.vungle.util.VungleManager"),
        new AdnInfo("AdSurge", "com.qq.e.tan.adapter.serafino.util.SerafinoManager"),
        new AdnInfo("TradPlus", "com.qq.e.tan.adapter.tradplus.util.TradPlusManager"),
        new AdnInfo("MAX", "com.qq.e.tan.adapter.max.util.MaxManager")
    };
}
