package com.bravirix.oversea.api.request;

/**
 * What init needs to know about the game and the player.
 */
public class CTIGameRequest {
    public String serverId = "";
    public String roleId = "";
    public String offerId = "";
    public String providerOfferId = "";
    public String openId = "";
    public String userId = "";
    public String regionCode = "";
    public String currencyCode = "";
    public final MpInfo mpInfo = new MpInfo();

    public static class MpInfo {
        public String payChannel = "";
    }
}
