package com.qq.e.tan.waterfall;

import android.os.SystemClock;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.mediation2.NetworkConfig;

/**
 * Runs every 200 ms while the waterfall loads. A config that has loaded longer than the per-network
 * timeout leaves the pool with state 3 (timeout), then the loader decides what comes next.
 */
public final class CheckLoadingAdnsTask implements Runnable {
    public static final long INTERVAL_MILLIS = 200;
    public final WaterfallLoader loader;

    public CheckLoadingAdnsTask(WaterfallLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.isFinish()) {
            return;
        }
        boolean removed = false;
        if (loader.capacity > 0) {
            long now = System.currentTimeMillis();
            NetworkConfig[] slots = loader.networkPool.slots;
            for (int i = 0; i < slots.length; i++) {
                NetworkConfig config = slots[i];
                if (config != null && now - config.startTime >= loader.capacity) {
                    Logger2.log(1, "j", "waterfall ADN timeout: " + config);
                    config.duration = now - config.startTime;
                    config.loadCount = 3;
                    slots[i] = null;
                    removed = true;
                }
            }
        }
        if (removed) {
            loader.checkLoadingAdns();
        }
        if (!loader.isFinish()) {
            loader.handler.postAtTime(this, loader.token, SystemClock.uptimeMillis() + INTERVAL_MILLIS);
        }
    }
}
