/*
 * Starts pre-initialization of one network. If an initializer is found, it puts an AdnInitCallback
 * behind a GuardedInitCallback that shares a new InitState. It then calls preInitialize with the
 * app id and the formatted ext, and arms a 60-second InitTimeoutTask. If no initializer is found,
 * or anything throws, it records a failure status and decrements the batch itself.
 */
package com.qq.e.tan.mediation;

import android.content.Context;

import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.interfaces.IAdnInitializer;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.Logger2;

public final class PreInitAdnTask implements Runnable {
    public final Context context;

    public final int adnId;

    public final InitBatch batch;

    public final AdnManager manager;

    public final NetworkConfig adnConfig;

    public final long startTime;

    public PreInitAdnTask(AdnManager adnManager, int adnId, NetworkConfig adnConfig, InitBatch initBatch, Context context, long startTime) {
        manager = adnManager;
        this.adnId = adnId;
        this.adnConfig = adnConfig;
        batch = initBatch;
        this.context = context;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        try {
            IAdnInitializer initializer = AdnManager.createInitializer(context, adnConfig);
            if (initializer != null) {
                Logger2.log(2, "m", "start pre-initializing " + adnConfig.adnName + " (adnId=" + adnId + ")");
                InitState initState = new InitState(manager, adnConfig, adnId, startTime, batch);
                AdnInitCallback innerCallback = new AdnInitCallback(manager, adnConfig, startTime, batch);
                GuardedInitCallback guardedCallback = new GuardedInitCallback(initState, innerCallback);
                MediationManager mediationManager = MediationManager.getInstance();
                String params = MediationManager.formatParams(adnConfig.ext);
                // The adapter reports back through guardedCallback, possibly synchronously before
                // this call returns.
                initializer.preInitialize(context, adnId, adnConfig.appId, params, guardedCallback);
                // Posted only after preInitialize returns; if a callback has already fired, this
                // timeout finds done set and does nothing.
                initState.timeoutTask = new InitTimeoutTask(initState);
                HandlerUtil.getHandler()
                        .postDelayed(initState.timeoutTask, 60000L);
            } else {
                // Codes used here: -2 for a missing initializer and -3 for a thrown exception;
                // InitTimeoutTask uses -4.
                AdnManager.updateStatus(manager, adnId, 4, -2, "Initializer not found");
                Logger2.logError("m", "failed to get initializer for " + adnConfig.adnName + " (adnId=" + adnId + ")", null, 2);
                // Example: a batch with 3 pending drops to 2, and at 0 it completes; a failed
                // network adds no name.
                if (batch != null && !batch.finished.get()) {
                    int remaining = batch.pendingCount.decrementAndGet();
                    if (remaining <= 0) {
                        batch.complete();
                    }
                }
            }
        } catch (Throwable t) {
            // If preInitialize throws, no timeout is posted, and the failure is recorded here.
            AdnManager.updateStatus(manager, adnId, 4, -3, t.getMessage());
            Logger2.logError("m", "failed to pre-initialize adnId=" + adnId, t, 2);
            if (batch != null && !batch.finished.get()) {
                int remaining = batch.pendingCount.decrementAndGet();
                if (remaining <= 0) {
                    batch.complete();
                }
            }
        }
    }
}
