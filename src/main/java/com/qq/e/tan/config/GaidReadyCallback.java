package com.qq.e.tan.config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the first config request once the advertising id is known or the wait timed out, whichever
 * comes first; the later call does nothing.
 */
public final class GaidReadyCallback implements Runnable {
    public final ConfigManager manager;
    public final AtomicBoolean done = new AtomicBoolean(false);

    public GaidReadyCallback(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (done.compareAndSet(false, true)) {
            manager.requestConfig(true);
        }
    }
}
