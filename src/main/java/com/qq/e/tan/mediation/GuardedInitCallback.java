/*
 * Wraps an AdnInitCallback so that, for one network, only the first outcome among success, failure
 * and timeout is acted on. Both callbacks compare-and-set the done flag in the InitState shared
 * with InitTimeoutTask. The loser is logged and dropped; the winner cancels the pending timeout
 * and forwards to the inner callback.
 */
package com.qq.e.tan.mediation;

import com.qq.e.tan.interfaces.IAdnInitializer;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.Logger2;

public final class GuardedInitCallback implements IAdnInitializer.InitializationCallback {
    public final InitState state;
    public final AdnInitCallback callback;

    public GuardedInitCallback(InitState state, AdnInitCallback callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void onInitFail(int adnId, int errorCode, String errorMsg) {
        if (!state.done.compareAndSet(false, true)) {
            Logger2.log(2, "m", "ADN initialization callback ignored " + "(already processed): " + state.adnConfig.adnName + " (adnId=" + adnId + ")");
            return;
        }
        // Null when the adapter calls back synchronously inside preInitialize, because
        // PreInitAdnTask assigns the timeout only after that call returns.
        InitTimeoutTask timeoutTask = state.timeoutTask;
        if (timeoutTask != null) {
            HandlerUtil.getHandler().removeCallbacks(timeoutTask);
        }
        callback.onInitFail(adnId, errorCode, errorMsg);
    }

    @Override
    public final void onInitSuccess(int adnId) {
        if (!state.done.compareAndSet(false, true)) {
            Logger2.log(2, "m", "ADN initialization callback ignored " + "(already processed): " + state.adnConfig.adnName + " (adnId=" + adnId + ")");
            return;
        }
        InitTimeoutTask timeoutTask = state.timeoutTask;
        if (timeoutTask != null) {
            HandlerUtil.getHandler().removeCallbacks(timeoutTask);
        }
        callback.onInitSuccess(adnId);
    }
}
