package com.onestore.minigame.pay.callback;

import com.onestore.minigame.pay.model.PayResponse;

/** Stand-in for the partner pay SDK's pay callback. */
public interface IPayCallback {
    void onPayResult(PayResponse response);
}
