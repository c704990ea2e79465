/*
 * The client-side bidding loader. startLoad gives each config a fresh state and request id,
 * creates its adapter through the listener and starts all loads at once. It keys the configs map
 * by adapter hash so results can be matched back, and counts the answers still due in remaining.
 * finishLoad runs once, on the timeout or when no answers remain, and hands the victor fields to
 * the listener.
 */
package com.qq.e.tan.waterfall;

import android.os.SystemClock;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.TimeUtil;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.loader.AdLoadController;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Client-side bidding: every config loads at once and the highest returned ecpm wins. It finishes
 * when all have answered (RecordResultTask counts remaining down) or when the bidding timeout hits.
 */
public final class BiddingLoader extends BaseLoader {
    public final ArrayList configList;
    public final int timeoutMillis;
    /**
     * Keys are adapter hash codes, and values are the configs those adapters load.
     */
    public final HashMap configs = new HashMap<>();
    public int remaining;
    public IBaseAdnAd victorAd;
    /**
     * Stays -1 until a winning bid is recorded.
     */
    public long victorPrice = -1;
    public NetworkConfig victorConfig;

    public BiddingLoader(ArrayList configList, int timeoutMillis, MediationConfig mediationConfig, AdLoadController listener) {
        super(mediationConfig, listener);
        this.configList = configList != null ? configList : new ArrayList();
        this.timeoutMillis = timeoutMillis;
    }

    public void startLoad() {
        startState = 1;
        state = 1;
        // Starts at the config count. Adapters that cannot be created are subtracted right away.
        remaining = configList.size();
        Logger2.log(1, "c", "C2S startLoad, configs: " + remaining);
        // An empty list finishes at once with no victor.
        if (remaining == 0) {
            finishLoad();
            return;
        }
        if (timeoutMillis > 0) {
            // The timeout is posted under token so finishLoad can cancel it. A timeout of 0 or
            // less means waiting for every answer.
            handler.postAtTime(this::finishLoad, token, SystemClock.uptimeMillis() + timeoutMillis);
        }
        // Iterates over a copy, so changes to configList during the loop do not disturb it.
        for (Object item : new ArrayList(configList)) {
            NetworkConfig config = (NetworkConfig) item;
            config.reset();
            config.requestId = TimeUtil.generateRequestId();
            config.extra = mediationConfig.debugInfo;
            IBaseAdnAd adapter = listener.createAdapter(config);
            if (adapter == null) {
                // A failed creation is marked with loadCount 2 and a message, and it is no longer
                // waited for.
                config.loadCount = 2;
                config.errorMsg = "adapter not created";
                remaining--;
                continue;
            }
            // Registered before loading starts, so a result that arrives during onLoadAdapter can
            // already be matched.
            configs.put(adapter.hashCode(), config);
            config.startTime = System.currentTimeMillis();
            config.loadCount = 3;
            listener.adapterFactory.onLoadAdapter(adapter, config.adnetId);
        }
        // For example, three configs whose adapters all fail to create bring remaining to 0 and
        // finish right away.
        if (remaining <= 0) {
            finishLoad();
        }
    }

    @Override
    public void finishLoad() {
        // The timeout and the last answer may both arrive, and this guard makes the listener hear
        // only the first.
        if (isFinish()) {
            return;
        }
        super.finishLoad();
        state = 2;
        // Cancels the pending timeout after a normal finish.
        handler.removeCallbacksAndMessages(token);
        Logger2.log(1, "c", "C2S finish, victor: " + victorConfig + ", price: " + victorPrice);
        // The victor ad and config may be null when no bid came back.
        listener.onLoaderFinished(this, victorAd, victorConfig);
    }

    @Override
    public List getAdList() {
        return configList;
    }
}
