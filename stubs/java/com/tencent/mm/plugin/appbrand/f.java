package com.tencent.mm.plugin.appbrand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game runtime's runtime under its obfuscated name (imported as AppBrandRuntime by
 * WxaLaunchPrepare): the runtime base with finish listeners.
 */
public class f extends com.tencent.luggage.wxa.eq.e {
    private final List<Runnable> onFinish = new CopyOnWriteArrayList<>();
    private volatile boolean finished;

    public f(String appId, int versionType) {
        super(appId, versionType);
    }

    public void addOnFinish(Runnable r) {
        onFinish.add(r);
    }

    public boolean isFinished() {
        return finished;
    }

    /** Ends the runtime: its finish listeners run. */
    public void finish() {
        finished = true;
        for (Runnable r : onFinish) {
            r.run();
        }
    }
}
