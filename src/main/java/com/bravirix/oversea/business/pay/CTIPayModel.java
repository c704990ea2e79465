/*
 * Bundles one order for a channel, namely an int key, the bill number and the BillingFlowParams
 * purchase, all fixed at construction.
 */
package com.bravirix.oversea.business.pay;

import com.bravirix.oversea.newapi.params.BillingFlowParams;

/**
 * The order a channel pays: its key, bill number and purchase.
 */
public final class CTIPayModel {
    /**
     * Public and final, so callers read the key directly; it has no getter.
     */
    public final int orderKey;
    private final String billNo;
    private final BillingFlowParams request;

    public CTIPayModel(int orderKey, String billNo, BillingFlowParams request) {
        this.orderKey = orderKey;
        this.billNo = billNo;
        this.request = request;
    }

    public String getBillNo() {
        return billNo;
    }

    public BillingFlowParams getRequest() {
        return request;
    }
}
