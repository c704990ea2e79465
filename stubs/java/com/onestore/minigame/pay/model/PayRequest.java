package com.onestore.minigame.pay.model;

/** Stand-in for the partner pay SDK's pay request: the setters CTIPartnerBridge calls. */
public class PayRequest {
    private String itemId;
    private String itemName;
    private String currencyCode;
    private String regionCode;
    private String orderId;
    private String metaData;
    private String partnerExtraData;
    private String userId;
    private String serverId;
    private String roleId;
    private String miniGameAppId;

    public void setItemId(String itemId) { this.itemId = itemId; }

    public void setItemName(String itemName) { this.itemName = itemName; }

    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }

    public void setRegionCode(String regionCode) { this.regionCode = regionCode; }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public String getMetaData() { return metaData; }

    public void setMetaData(String metaData) { this.metaData = metaData; }

    public String getPartnerExtraData() { return partnerExtraData; }

    public void setPartnerExtraData(String partnerExtraData) { this.partnerExtraData = partnerExtraData; }

    public void setUserId(String userId) { this.userId = userId; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public void setMiniGameAppId(String miniGameAppId) { this.miniGameAppId = miniGameAppId; }

}
