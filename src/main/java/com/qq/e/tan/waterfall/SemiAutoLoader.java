/*
 * Holds the state of one semi-auto load: its config, the adapter and whether the load succeeded.
 * The load ends only through finishLoad, which runs once. It clears every callback posted on the
 * handler under this loader's token, then reports to the controller. The adapter and config are
 * handed over only when loaded is set. Otherwise the controller gets two nulls.
 */
package com.qq.e.tan.waterfall;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.loader.AdLoadController;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Semi-auto (unified pricing) load. Its config comes from the auction answer; UpdateOtherLoadersTask
 * starts it when its price beats the waterfall and client bidding.
 */
public final class SemiAutoLoader extends BaseLoader {
    public final AdLoadController controller;
    public final long timeoutMillis;
    public final ArrayList loadedConfigs = new ArrayList<>();
    public NetworkConfig networkConfig;
    public IBaseAdnAd adapter;
    public boolean loaded;

    public SemiAutoLoader(MediationConfig mediationConfig, int timeoutMillis, AdLoadController controller) {
        super(mediationConfig, controller);
        this.controller = controller;
        // A non-positive timeout falls back to 5000 ms. For example, 0 or -1 gives 5000, and 3000
        // stays 3000.
        this.timeoutMillis = timeoutMillis > 0 ? timeoutMillis : 5000;
    }

    @Override
    public void finishLoad() {
        if (isFinish()) {
            return;
        }
        super.finishLoad();
        handler.removeCallbacksAndMessages(token);
        Logger2.log(1, "f", "semi-auto finish, loaded: " + loaded + ", config: " + networkConfig);
        controller.onLoaderFinished(this, loaded ? adapter : null, loaded ? networkConfig : null);
    }

    @Override
    public List getAdList() {
        return loadedConfigs;
    }
}
