package com.tencent.luggage.wxa.jz;

/**
 * Stand-in for the game runtime SDK's game attributes store (obfuscated name; imported as WxaAttributesManager): the stand-in knows the attributes
 * of every non-empty app id.
 */
public final class af {
    private static final af INSTANCE = new af();

    public static af a() {
        return INSTANCE;
    }

    public ad b(String appId) {
        return appId == null || appId.isEmpty() ? null : new ad(appId);
    }
}
