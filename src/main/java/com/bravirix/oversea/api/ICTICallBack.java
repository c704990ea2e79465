package com.bravirix.oversea.api;

import com.bravirix.oversea.business.pay.CTIResponse;

/**
 * The caller's pay callback: the pay result, or a request to log in again.
 */
public interface ICTICallBack {
    void BravirixPayCallBack(CTIResponse response);

    void BravirixPayNeedLogin();
}
