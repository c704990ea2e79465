package com.bravirix.oversea.api.request;

/**
 * payInfo is a JSON object string: productId, productName, payChannel, country, currencyType,
 * appExtends and, for the mini-game channel, sdkret.
 */
public class CTIPayRequest {
    public String payInfo = "";
}
