package com.onestore.minigame.pay.api;

import com.onestore.minigame.pay.callback.IPayCallback;
import com.onestore.minigame.pay.model.InitRequest;
import com.onestore.minigame.pay.model.PayRequest;
import com.onestore.minigame.pay.model.PayResponse;

/**
 * Stand-in for the partner mini-game pay SDK that CTIPartnerBridge reaches by reflection. Init
 * succeeds for any non-empty partner app id; every pay answers "1" (cancelled): nothing is charged.
 */
public final class PayAPI {
    private static final PayAPI INSTANCE = new PayAPI();

    public static PayAPI singleton() {
        return INSTANCE;
    }

    public boolean miniGameInit(InitRequest request) {
        return request.getPartnerAppId() != null && !request.getPartnerAppId().isEmpty();
    }

    public void miniGamePay(PayRequest request, IPayCallback callback) {
        callback.onPayResult(new PayResponse("1", "stand-in: not paid", request.getMetaData(),
                request.getPartnerExtraData(), ""));
    }
}
