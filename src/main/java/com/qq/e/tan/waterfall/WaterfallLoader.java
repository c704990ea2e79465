/*
 * Loads ad networks for a placement one batch at a time from a sorted copy of the config list.
 * loadAdapters sorts and starts the first batch and schedules a check task. loadNextAdns fills the
 * free slots of a fixed-size pool with the next configs in order and skips any config priced at or
 * below biddingVictorCost. checkLoadingAdns decides whether to start more networks or to call
 * finishLoad. finishLoad runs once, cancels pending tasks, publishes the highest price through
 * adContainer and reports the victor to the listener. loadedIndex, the pool slots, victorConfig
 * and biddingVictorCost are shared state read and changed by these methods.
 */
package com.qq.e.tan.waterfall;

import android.os.SystemClock;

import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.common.TimeUtil;
import com.qq.e.tan.interfaces.IBaseAdnAd;
import com.qq.e.tan.loader.AdLoadController;
import com.qq.e.tan.loader.UpdateOtherLoadersTask;
import com.qq.e.tan.mediation.ConfigSortComparator;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class WaterfallLoader extends BaseLoader {

    public final ArrayList configList;
    public final int capacity;
    /**
     * Fixed-size slot array sized by maxLoads; a null slot is free and a non-null slot is a
     * network still loading.
     */
    public final NetworkConfigPool networkPool;
    public final AdLoadController adContainer;
    /**
     * Index in configs of the last config taken for loading; -1 means none yet.
     */
    public int loadedIndex = -1;
    /**
     * The sorted working list set by loadAdapters; it must be called before loadNextAdns or
     * checkLoadingAdns.
     */
    public List configs;

    /**
     * Maps an adapter's hashCode to the config it was created from.
     */
    public final HashMap adConfigMap = new HashMap<>();
    public final ArrayList loadedConfigs = new ArrayList<>();

    public NetworkConfig victorConfig;
    public IBaseAdnAd victorAd;

    /**
     * 媒体竞价最高成本
     */
    public long biddingVictorCost = -1;

    public WaterfallLoader(ArrayList configList, int capacity, int maxLoads, MediationConfig mediationConfig, AdLoadController adContainer, AdLoadController listener) {
        super(mediationConfig, listener);
        this.configList = configList;
        this.capacity = capacity;
        this.networkPool = new NetworkConfigPool(maxLoads);
        this.adContainer = adContainer;
    }

    @Override
    public final void finishLoad() {
        Logger2.log(1, "j", "finishLoad: mStartState  " + state);
        // Guards against a second run, since both the check task and load callbacks can reach
        // finishLoad.
        if (isFinish()) {
            return;
        }

        super.finishLoad();
        // Cancels the pending CheckLoadingAdnsTask posted under the same token.
        handler.removeCallbacksAndMessages(token);
        for (NetworkConfig c : networkPool.slots) {
            if (c != null) {
                c.loadCount = 6;
            }
        }
        state = 2;
        // 通知所有的loader胜者（最高）的cost
        if (victorConfig != null) {
            adContainer.waterfallHighestPrice = victorConfig.price;
            adContainer.mainHandler.post(new UpdateOtherLoadersTask(adContainer));
        } else {
            // Without a victor the highest waterfall price is published as 0 so other loaders are
            // not held to a stale price.
            adContainer.waterfallHighestPrice = 0L;
            adContainer.mainHandler.post(new UpdateOtherLoadersTask(adContainer));
        }
        listener.onLoaderFinished(this, victorAd, victorConfig);
    }

    @Override
    public final List getAdList() {
        return loadedConfigs;
    }

    /**
     * Counts free slots, then decides between loading more, waiting and finishing.
     */
    public final void checkLoadingAdns() {
        int emptyRemaining = 0;
        for (NetworkConfig c : networkPool.slots) {
            if (c == null) {
                emptyRemaining++;
            }
        }
        int poolSize = networkPool.capacity;
        Logger2.log(1, "j", "checkLoadingAdns: emptyRemaining: " + emptyRemaining + ", mWaterfallVictorConfig: " + victorConfig + ", mLoadedWaterfallIndex: " + loadedIndex + ", mNetworkConfigPool: " + networkPool);
        if (victorConfig == null) {// no victor
            int totalSize = configs.size();
            if (loadedIndex >= totalSize || loadedIndex < -1) {
                Logger2.log("j", "isAllHigherThanBiddingConfigLoaded: error mLoadedWaterfallIndex " + loadedIndex, null, 1);
            }
            // True only when at least one config was taken and more remain, for example
            // loadedIndex 2 of 5 configs, which makes index 3 the next candidate.
            if (loadedIndex != totalSize - 1 && loadedIndex != -1) {
                NetworkConfig config = (NetworkConfig) configs.get(loadedIndex + 1);
                // A next config priced above the bidding cost is still worth trying, so the method
                // either starts it when a slot is free or returns to wait for one.
                if (config != null && config.price > biddingVictorCost) {
                    if (emptyRemaining != 0) {
                        Logger2.log(1, "j", "checkLoadingAdns: load next ADN");
                        loadNextAdns();
                    }
                    return;
                }
            }
            // Every slot free means nothing is loading, so with no victor there is no fill.
            if (emptyRemaining == poolSize) {
                Logger2.log(1, "j", "checkLoadingAdns: all ADN loaded, no fill");
                finishLoad();
            }
        } else {
            if (emptyRemaining == poolSize) {
                Logger2.log(1, "j", "checkLoadingAdns: there is victor, no loading ADN");
                finishLoad();
                return;
            }

            // Only the first occupied slot, in the pool's sorted order, is compared with the
            // victor's price.
            for (NetworkConfig c : networkPool.slots) {
                if (c != null) {
                    if (victorConfig.price >= c.price) {
                        Logger2.log(1, "j", "checkLoadingAdns: there is victor, no higher loading ADN");
                        finishLoad();
                    }
                    break;
                }
            }
            Logger2.log(1, "j", "checkLoadingAdns: there is victor, and there is higher loading ADN");
        }
    }

    /**
     * Starts up to as many configs as there are free slots, continuing from loadedIndex + 1.
     */
    public final void loadNextAdns() {
        int totalSize = configs.size();
        // Configs not yet taken; for example 5 configs with loadedIndex -1 leave 5.
        int leftSize = totalSize - loadedIndex - 1;
        int capacity = 0;
        for (NetworkConfig c : networkPool.slots) {
            if (c == null) {
                capacity++;
            }
        }
        Logger2.log(1, "j", "loadNextAdns totalSize: " + totalSize + ", mLoadedWaterfallIndex: " + loadedIndex + ", mNetworkConfigPool: " + networkPool);
        if (leftSize <= 0) {
            return;
        }

        // With 2 free slots and 5 left, this starts indices 0 and 1 (end is 2).
        int nextFillSize = Math.min(capacity, leftSize);
        int i = loadedIndex + 1, end = i + nextFillSize;
        Logger2.log(1, "j", "loadNextAdns capacity: " + capacity + ", leftSize: " + leftSize + ", start: " + i + ", end: " + end);
        int startLoad = 0;
        for (; i < end; i++) {
            NetworkConfig config = (NetworkConfig) configs.get(i);
            config.reset();
            Logger2.log(1, "j", "loadNextAdns config mLoadedWaterfallIndex: " + loadedIndex + ", config: " + config + ", mBiddingVictorCost: " + biddingVictorCost);

            // Stops the batch at the first config not priced above biddingVictorCost; loadedIndex
            // is not advanced, so that config is not counted as taken.
            if (config.price <= biddingVictorCost) {
                Logger2.log(1, "j", "loadNextAdns current terminal waterfall config : " + config);
                break;
            }
            loadedIndex = i;
            // instance adapter
            config.requestId = TimeUtil.generateRequestId();
            config.extra = mediationConfig.debugInfo;
            // A null adapter still advances loadedIndex, so that config is skipped for good.
            IBaseAdnAd adapter = listener.createAdapter(config);
            if (adapter != null) {
                startLoad++;
                config.startTime = System.currentTimeMillis();
                // update pool: take the first empty slot, then keep the slots sorted
                NetworkConfig[] slots = networkPool.slots;
                boolean added = false;
                for (int slot = 0; slot < slots.length; slot++) {
                    if (slots[slot] == null) {
                        slots[slot] = config;
                        added = true;
                        break;
                    }
                }
                // Re-sorted after every insert so the first occupied slot follows the pool
                // comparator's order.
                Arrays.sort(slots, networkPool.comparator);
                if (!added) {
                    Logger2.log("j", "loadNextAdns pool size is none empty, " + networkPool, null, 1);
                    break;
                }
                // Registered before the load starts so callbacks for this adapter can find its
                // config.
                adConfigMap.put(adapter.hashCode(), config);
                loadedConfigs.add(config);
                config.loadCount = 3;
                listener.adapterFactory.loadAdapter(adapter, config.adnetId);
            } else {
                Logger2.log("j", "loadNextAdns adapter is null, " + config, null, 1);
            }
        }
        Logger2.log(1, "j", "loadNextAdns start ADN sum: " + startLoad);
        // If nothing started, checkLoadingAdns decides whether to finish or try again.
        if (startLoad == 0) {
            checkLoadingAdns();
        } else {
            // 通知所有的loader胜者（最高）的cost
            NetworkConfig[] pool = networkPool.slots;
            for (NetworkConfig c : pool) {
                if (c != null) {
                    // Publishes the first occupied slot's price as the waterfall's current highest
                    // price to the other loaders.
                    adContainer.waterfallHighestPrice = c.price;// not victor cost
                    adContainer.mainHandler.post(new UpdateOtherLoadersTask(adContainer));
                    break;
                }
            }
        }
    }

    /**
     * Entry point; sets state to 1 and sorts a copy so configList itself stays unchanged.
     */
    public final void loadAdapters() {
        Logger2.log(1, "j", "loadAdapters");
        state = 1;
        // sort a copy of the configs, logging the order before and after
        if (configList == null) {
            configs = Collections.EMPTY_LIST;
        } else {
            ArrayList sorted = new ArrayList(configList);
            Collections.sort(sorted, new ConfigSortComparator());
            Logger2.log(1, "q", " ==== before sort ====");
            for (Object config : configList) {
                Logger2.log(1, "q", config.toString() + "\n");
            }
            Logger2.log(1, "q", " ==== after sort ====");
            for (Object config : sorted) {
                Logger2.log(1, "q", config.toString() + "\n");
            }
            configs = sorted;
        }
        loadedConfigs.clear();
        // An empty or null config list finishes immediately without scheduling the check task.
        if (configs.size() == 0) {
            finishLoad();
            return;
        }
        handler.removeCallbacksAndMessages(token);
        // Schedules a check 200 ms later under the token so finishLoad can cancel it; earlier
        // pending checks are removed first.
        handler.postAtTime(new CheckLoadingAdnsTask(this), token, SystemClock.uptimeMillis() + 200);
        loadNextAdns();
    }

}
