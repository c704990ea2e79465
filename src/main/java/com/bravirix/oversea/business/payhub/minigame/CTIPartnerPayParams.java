/*
 * Mutable carrier for the eleven string values that CTIPay fills before a partner payment;
 * CTIPartnerBridge.pay reads each through its getter and passes it to the matching setter of the
 * partner's PayRequest. Every field starts as an empty string, so a value never set is passed on
 * as "" rather than null, while the setters store whatever they are given, including null.
 */
package com.bravirix.oversea.business.payhub.minigame;

/**
 * Plain Java holder for the partner {@code PayRequest} fields.
 *
 * <p>{@link CTIPartnerBridge} is responsible for reflectively copying fields from this
 * DTO into the actual partner class instance.</p>
 */
public class CTIPartnerPayParams {
    /**
     * itemId through partnerExtraData map to setters the bridge treats as required on the partner
     * class.
     */
    private String itemId = "";
    private String itemName = "";
    private String currencyCode = "";
    private String regionCode = "";
    private String orderId = "";
    /**
     * CTIPay does not set this field, so it reaches the partner as the empty default.
     */
    private String metaData = "";
    private String partnerExtraData = "";
    /**
     * userId through miniGameAppId map to optional partner setters; the bridge skips any that are
     * missing.
     */
    private String userId = "";
    private String serverId = "";
    private String roleId = "";
    private String miniGameAppId = "";

    public CTIPartnerPayParams() {
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getMiniGameAppId() {
        return miniGameAppId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPartnerExtraData() {
        return partnerExtraData;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setMiniGameAppId(String miniGameAppId) {
        this.miniGameAppId = miniGameAppId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPartnerExtraData(String partnerExtraData) {
        this.partnerExtraData = partnerExtraData;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // CTIPay reports this whole string as the paying event, so every field, including user and
        // role ids, ends up in that report.
        return "CTIPartnerPayParams{" +
                "itemId='" + itemId + '\'' +
                ", itemName='" + itemName + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", orderId='" + orderId + '\'' +
                ", metaData='" + metaData + '\'' +
                ", partnerExtraData='" + partnerExtraData + '\'' +
                ", userId='" + userId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", miniGameAppId='" + miniGameAppId + '\'' +
                '}';
    }
}
