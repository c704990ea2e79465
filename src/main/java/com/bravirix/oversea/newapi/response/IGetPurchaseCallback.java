package com.bravirix.oversea.newapi.response;

import java.util.List;

/**
 * Null stands for an empty purchase list.
 */
public interface IGetPurchaseCallback {
    void callback(List<String> purchases);
}
