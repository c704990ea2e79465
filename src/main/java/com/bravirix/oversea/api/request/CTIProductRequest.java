/*
 * Product query input: the unified SKU ids to look up plus the pay channel, which is private
 * behind a getter and setter; both start empty.
 */
package com.bravirix.oversea.api.request;

import java.util.ArrayList;
import java.util.List;

public class CTIProductRequest {
    public List<String> unifiedSkuLists = new ArrayList<>();
    private String payChannel = "";

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
