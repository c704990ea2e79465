package com.qq.e.tan.common;

import java.util.concurrent.TimeUnit;

/**
 * Retries up to MAX_RETRIES times, waiting 1 s, 2 s, then 3 s; after that it gives up once.
 */
public final class RetryTask {
    public static final int MAX_RETRIES = 3;
    public final Runnable onRetry;
    public final Runnable onGiveUp;
    public int attempts;

    public RetryTask(Runnable onRetry, Runnable onGiveUp) {
        this.onRetry = onRetry;
        this.onGiveUp = onGiveUp;
    }

    public synchronized void retry() {
        if (attempts >= MAX_RETRIES) {
            attempts = 0;
            onGiveUp.run();
            return;
        }
        attempts++;
        ThreadPools.scheduler.schedule(onRetry, 1000L * attempts, TimeUnit.MILLISECONDS);
    }

    public synchronized void reset() {
        attempts = 0;
    }
}
