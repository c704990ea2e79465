/*
 * Fires when the total timeout passes during a load. It sets totalTimeout so that finishAdapter
 * can report error 1001 if no ad won, and forces all four loaders to finish.
 */
package com.qq.e.tan.loader;

import com.qq.e.tan.common.Logger2;

public final class TimeoutTask implements Runnable {

    public final AdLoadController controller;

    public TimeoutTask(AdLoadController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // running is false after executeFinish, so a late firing does nothing.
        if (controller.running) {
            controller.totalTimeout = true;
            Logger2.log(2, "f", "Exceed the total timeout time");
            // 结束load流程
            controller.clientBiddingLoader.finishLoad();
            controller.serverBiddingLoader.finishLoad();
            controller.waterfallLoader.finishLoad();
            controller.semiAutoLoader.finishLoad();
        }
    }
}
