package com.onestore.minigame.pay.model;

/** Stand-in for the partner pay SDK's init request. */
public class InitRequest {
    private String partnerAppId;
    private String env;

    public String getPartnerAppId() {
        return partnerAppId;
    }

    public void setPartnerAppId(String partnerAppId) {
        this.partnerAppId = partnerAppId;
    }

    public void setEnv(String env) {
        this.env = env;
    }
}
