/*
 * Per-attempt state for one network, shared by GuardedInitCallback and InitTimeoutTask. done is
 * set once by whichever outcome comes first, and timeoutTask is filled in only after preInitialize
 * returns.
 */
package com.qq.e.tan.mediation;

import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InitState {
    public InitTimeoutTask timeoutTask;
    public final AdnManager manager;
    public final AtomicBoolean done;
    public final NetworkConfig adnConfig;
    public final int adnId;
    public final long startTime;
    public final InitBatch batch;

    public InitState(AdnManager adnManager, NetworkConfig adnConfig, int adnId, long startTime, InitBatch batch) {
        manager = adnManager;
        done = new AtomicBoolean(false);
        this.adnConfig = adnConfig;
        this.adnId = adnId;
        this.startTime = startTime;
        this.batch = batch;
    }
}
