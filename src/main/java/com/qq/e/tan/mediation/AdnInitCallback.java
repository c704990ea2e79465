/*
 * Handles the outcome of one network's pre-initialization, normally through GuardedInitCallback. A
 * failure records status 4 and sends an error report. A success adds the id to initializedAdns,
 * records status 3 and sends a timing stat. In both cases the shared InitBatch moves forward, so
 * it can finish when its pending count reaches zero.
 */
package com.qq.e.tan.mediation;

import com.qq.e.tan.interfaces.IAdnInitializer;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.report.ReportParams;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.common.Logger2;

public final class AdnInitCallback implements IAdnInitializer.InitializationCallback {
    public final AdnManager manager;
    public final NetworkConfig adnConfig;
    public final long startTime;
    public final InitBatch batch;

    public AdnInitCallback(AdnManager adnManager, NetworkConfig adnConfig, long startTime, InitBatch batch) {
        this.manager = adnManager;
        this.adnConfig = adnConfig;
        this.startTime = startTime;
        this.batch = batch;
    }

    @Override
    public final void onInitFail(int adnId, int errorCode, String errorMsg) {
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        Logger2.logError("m", "ADN initialization failed: " + adnConfig.adnName + " (adnId=" + adnId + "), " + "start: " + startTime + ", " + "end: " + endTime + ", " + "duration: " + duration + "ms, " + "errorCode=" + errorCode + ", " + "errorMessage=" + (errorMsg != null ? errorMsg : "N/A"), null, 3);
        AdnManager.updateStatus(manager, adnId, 4, errorCode, errorMsg);
        AdnManager.reportInitError(manager, adnConfig, adnId, errorCode, errorMsg, 2);
        // A failure only decrements the count and adds no name to the batch messages. complete is
        // guarded, so reaching zero more than once still notifies the listener only once.
        if (batch != null && !batch.finished.get()) {
            int remaining = batch.pendingCount.decrementAndGet();
            if (remaining <= 0) {
                batch.complete();
            }
        }
    }

    @Override
    public final void onInitSuccess(int adnId) {
        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        Logger2.log(3, "m", "ADN initialization succeeded: " + adnConfig.adnName + " (adnId=" + adnId + "), " + "start: " + startTime + ", " + "end: " + endTime + ", " + "duration: " + duration + "ms");
        // On later runs, InitAdnsTask checks this set and skips the networks already in it.
        manager.initializedAdns.add(adnId);
        AdnManager.updateStatus(manager, adnId, 3, 0, null);
        ReportParams params = new ReportParams();
        params.put("adnet_id", adnId);
        // Duration is capped at one hour
        params.put("du", Math.min(duration, 3600000L));
        ReportSender.reportStat(1180701, null, null, params);
        if (batch != null) {
            // recordResult both adds the network's name and decrements the pending count.
            InitBatch.recordResult(batch, adnId);
        }
    }
}
