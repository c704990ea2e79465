/*
 * Immutable record of one pay in progress: key identifies the order, request holds the billing
 * parameters and callBack receives the result. toString reads the channel and product from
 * request, so request must not be null when it is called.
 */
package com.bravirix.oversea.business.pay;

import com.bravirix.oversea.api.ICTICallBack;
import com.bravirix.oversea.newapi.params.BillingFlowParams;

/**
 * A pay in progress: what is bought and whom to tell the result.
 */
public final class CTIOrder {
    public final int key;
    public final BillingFlowParams request;
    public final ICTICallBack callBack;

    public CTIOrder(int key, BillingFlowParams request, ICTICallBack callBack) {
        this.key = key;
        this.request = request;
        this.callBack = callBack;
    }

    @Override
    public String toString() {
        return "CTIOrder{key=" + key + ", channel=" + request.getPayChannel() + ", product=" + request.getProductID() + "}";
    }
}
