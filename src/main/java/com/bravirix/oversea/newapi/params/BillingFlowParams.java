/*
 * Reads one purchase out of a payInfo JSONObject at construction and exposes it through read-only
 * getters. The nested extra class reads four more keys from the same object.
 */
package com.bravirix.oversea.newapi.params;

import org.json.JSONObject;

/**
 * One purchase, read from the pay request's payInfo JSON. Absent keys read as "" (type "save").
 */
public class BillingFlowParams {
    private final String type;
    private final String productID;
    private final String productName;
    private final boolean autoPay;
    private final String country;
    private final String currencyType;
    private final String payChannel;
    private final BillingFlowParamsExtra extra;

    public BillingFlowParams(JSONObject info, String defaultPayChannel) {
        // Only type and payChannel have non-empty fallbacks; optString gives "" for the other
        // absent keys.
        type = info.optString("type", "save");
        productID = info.optString("productId");
        productName = info.optString("productName");
        // optBoolean also accepts the strings "true" and "false"; any other value reads as false.
        autoPay = info.optBoolean("autoPay", false);
        country = info.optString("country");
        currencyType = info.optString("currencyType");
        // A payChannel key in the JSON wins over the caller's default, so {"payChannel":"a"} with
        // default "b" gives "a".
        payChannel = info.optString("payChannel", defaultPayChannel);
        // The extra reads the same info object, so both objects reflect one payInfo.
        extra = new BillingFlowParamsExtra(info);
    }

    public String getType() { return type; }

    public String getProductID() { return productID; }

    public String getProductName() { return productName; }

    public boolean isAutoPay() { return autoPay; }

    public String getCountry() { return country; }

    public String getCurrencyType() { return currencyType; }

    public String getPayChannel() { return payChannel; }

    public BillingFlowParamsExtra getExtra() { return extra; }

    public static class BillingFlowParamsExtra {
        private final String appExtends;
        private final String drmInfo;
        private final String channelExtras;
        private final String goodsZoneId;

        /**
         * This constructor is package-private, so only code in this package, such as the outer
         * constructor, can build an extra.
         */
        BillingFlowParamsExtra(JSONObject info) {
            appExtends = info.optString("appExtends");
            drmInfo = info.optString("drmInfo");
            channelExtras = info.optString("channelExtras");
            goodsZoneId = info.optString("goodsZoneId");
        }

        public String getAppExtends() { return appExtends; }

        public String getDrmInfo() { return drmInfo; }

        public String getChannelExtras() { return channelExtras; }

        public String getGoodsZoneId() { return goodsZoneId; }
    }
}
