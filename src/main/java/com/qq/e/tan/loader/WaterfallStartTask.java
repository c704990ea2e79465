/*
 * Posted when the semi-auto loader finishes with a loaded ad; it finishes the waterfall loader,
 * which lets the final winner be picked.
 */
package com.qq.e.tan.loader;

public final class WaterfallStartTask implements Runnable {

    public final AdLoadController controller;

    public WaterfallStartTask(AdLoadController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.waterfallLoader.finishLoad();
    }
}
