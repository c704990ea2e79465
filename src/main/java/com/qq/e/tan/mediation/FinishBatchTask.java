/*
 * Runnable that calls InitBatch.complete, posted with a delay as the timeout for the whole batch.
 */
package com.qq.e.tan.mediation;

public final class FinishBatchTask implements Runnable {

    public final InitBatch batch;

    public FinishBatchTask(InitBatch initBatch) {
        batch = initBatch;
    }

    @Override
    public final void run() {
        batch.complete();
    }
}
