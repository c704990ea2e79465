/*
 * Receives the promotion query's reply as one raw response string.
 */
package com.bravirix.oversea.api.request;

public interface ICTIPromotionCallback {
    void onPromotionInfoResp(String resp);
}
