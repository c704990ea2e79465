package com.qq.e.tan.waterfall;

import com.qq.e.tan.common.Logger2;

/**
 * Ends a semi-auto load that did not answer in time; the config keeps state 3 (timeout).
 */
public final class SemiAutoTimeoutTask implements Runnable {
    public final SemiAutoLoader loader;

    public SemiAutoTimeoutTask(SemiAutoLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (!loader.isFinish()) {
            Logger2.log(1, "f", "semi-auto timeout: " + loader.networkConfig);
            loader.finishLoad();
        }
    }
}
