package com.qq.e.tan.common;

/**
 * Runs a GAID-ready callback when the wait for the id times out.
 */
public final class TimeoutCallback implements Runnable {
    public final Runnable callback;

    public TimeoutCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.run();
    }
}
