/*
 * Runs 60 seconds after a network's preInitialize call. If no callback has set done first, it
 * records status 4 with code -4 and sends an error report with error code 0 and enum code 1. It
 * then decrements the batch.
 */
package com.qq.e.tan.mediation;

import com.qq.e.tan.common.Logger2;

public final class InitTimeoutTask implements Runnable {
    public final InitState state;

    public InitTimeoutTask(InitState state) {
        this.state = state;
    }

    @Override
    public final void run() {
        // If a callback wins this race, the timeout does nothing; if the timeout wins,
        // GuardedInitCallback drops any later callback.
        if (state.done.compareAndSet(false, true)) {
            long endTime = System.currentTimeMillis();
            long duration = endTime - state.startTime;
            String logMessage = "ADN initialization timeout: " + state.adnConfig.adnName + " (adnId=" + state.adnId + ")" + ", start: " + state.startTime + ", " + "end: " + endTime + ", " + "duration: " + duration + "ms";
            Logger2.logError("m", logMessage, null, 3);
            AdnManager.updateStatus(state.manager, state.adnId, 4, -4, "ADN initialize timeout");
            AdnManager.reportInitError(state.manager, state.adnConfig, state.adnId, 0, null, 1);
            if (state.batch != null && !state.batch.finished.get()) {
                int remaining = state.batch.pendingCount.decrementAndGet();
                if (remaining <= 0) {
                    state.batch.complete();
                }
            }
        }
    }
}
