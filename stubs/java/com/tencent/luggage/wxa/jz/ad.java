package com.tencent.luggage.wxa.jz;

/**
 * Stand-in for the game runtime SDK's game attributes (obfuscated name; imported as WxaAttributes): the app id and name.
 */
public class ad {
    public final String appId;
    public String nickname;

    public ad(String appId) {
        this.appId = appId;
        this.nickname = appId;
    }
}
