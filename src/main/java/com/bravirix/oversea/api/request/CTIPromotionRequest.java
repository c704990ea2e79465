/*
 * Promotion query input: unified SKU ids plus a payment method, both empty by default.
 */
package com.bravirix.oversea.api.request;

import java.util.ArrayList;
import java.util.List;

public class CTIPromotionRequest {
    public List<String> unifiedSkuLists = new ArrayList<>();
    public String paymentMethod = "";
}
