/*
 * Hands the semi-auto config from the server bidding response to the semi-auto loader; posted to
 * the main handler when server bidding finishes.
 */
package com.qq.e.tan.loader;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.waterfall.SemiAutoLoader;

public final class SetSemiAutoConfigTask implements Runnable {

    public final AdLoadController controller;
    public final NetworkConfig config;

    public SetSemiAutoConfigTask(AdLoadController controller, NetworkConfig config) {
        this.controller = controller;
        this.config = config;
    }

    @Override
    public final void run() {
        SemiAutoLoader semiAutoLoader = controller.semiAutoLoader;
        NetworkConfig networkConfig = config;

        Logger2.log(1, "f", "setSemiAutoConfig:" + networkConfig);
        // loaded is reset first. A null config has nothing to load, so the loader finishes at
        // once; a real one waits for UpdateOtherLoadersTask to decide whether to start it.
        semiAutoLoader.loaded = false;
        if (networkConfig != null) {
            semiAutoLoader.networkConfig = networkConfig;
        } else {
            semiAutoLoader.finishLoad();
        }
    }
}
