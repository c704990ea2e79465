package com.qq.e.tan.adn;

/**
 * AdNetwork 枚举 - 统一的广告网络标识
 */
public enum AdNetwork {
    /**
     * -100 lies outside the 200+ range used by the real networks, so it cannot collide with them.
     */
    UNKNOWN(-100, "unknown adn"),      // 未知 ADN

    META(200, "Meta"),                 // Meta(Facebook) 广告网络
    ADMOB(201, "Admob"),               // Google Admob 广告网络
    APPLOVIN(202, "Applovin"),         // Applovin 广告网络
    PANGLE(203, "Pangle"),             // Pangle 广告网络
    MINTERGRAL(204, "Mintegral"),      // Mintegral 广告网络

    INMOBI(210, "Inmobi"),             // Inmobi 广告网络
    ADSURGE(211, "AdSurge"),           // AdSurge 广告网络
    BIGO(212, "Bigo"),                 // Bigo 广告网络
    LIFTOFF(213, "Liftoff"),           // Liftoff 广告网络
    MAX(214, "MAX"),                   // MAX 广告网络
    TRADPLUS(215, "TradPlus");         // TradPlus 广告网络

    public final int code;
    public final String label;

    AdNetwork(int code, String displayName) {
        this.code = code;
        this.label = displayName;
    }

    /**
     * Linear scan over values(). Any code with no matching constant maps to UNKNOWN, so this never
     * returns null.
     */
    public static AdNetwork fromCode(int code) {
        for (AdNetwork adNetwork : AdNetwork.values()) {
            if (adNetwork.code == code) {
                return adNetwork;
            }
        }
        return AdNetwork.UNKNOWN;
    }
}
