package com.qq.e.tan.common;

/**
 * Runs a GAID-ready callback once it is posted to the main thread.
 */
public final class PostedCallback implements Runnable {
    public final Runnable callback;

    public PostedCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.run();
    }
}
