/*
 * Plans one initialization run from a list of config bundles. It merges the bundles, keeps the
 * first config for each positive network id in order, and adds a semi-auto AdMob entry when
 * needed. When a listener is given, it builds an InitBatch sized to the result. Networks already
 * in initializedAdns count toward the batch at once. The rest are marked status 2 and handed to
 * PreInitAdnTask through HandlerUtil.
 */
package com.qq.e.tan.mediation;

import android.content.Context;

import com.qq.e.tan.managers.OnAdnInitListener;
import com.qq.e.tan.mediation2.ConfigBundle;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.common.HandlerUtil;
import com.qq.e.tan.common.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class InitAdnsTask implements Runnable {

    public final AdnManager manager;

    public final List configs;

    public final OnAdnInitListener listener;

    public final Context context;

    public InitAdnsTask(AdnManager adnManager, List configBundleList, OnAdnInitListener listener, Context context) {
        manager = adnManager;
        configs = configBundleList;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final void run() {
        Logger2.log(2, "m", "start initializing ADNs from config");
        AdnManager columnsMap = manager;
        ConfigBundle mediationConfig = MediationConfig.mergeConfigs(configs);
        ArrayList networkConfigList = mediationConfig.configs;
        MediationConfig mergedConfig = mediationConfig.semiAutoConfig;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator it = networkConfigList.iterator();
        // Example: configs with ids 5, 0, 5, 7 leave the first 5 and the 7; null entries and
        // non-positive ids are dropped.
        while (it.hasNext()) {
            NetworkConfig networkConfig = (NetworkConfig) it.next();
            if (networkConfig == null) {
                continue;
            }
            int adnId = networkConfig.adnetId;
            if (adnId <= 0 || linkedHashMap.containsKey(Integer.valueOf(adnId))) {
                continue;
            }
            linkedHashMap.put(Integer.valueOf(adnId), networkConfig);
        }
        // 201 is the AdMob network id
        if (mergedConfig == null) {
            Logger2.log(2, "m", "no semi-auto support found, skip AdMob initialization");
        } else if (linkedHashMap.containsKey(Integer.valueOf(201))) {
            Logger2.log(2, "m", "AdMob already processed, skip semi-auto initialization");
        } else {
            Logger2.log(2, "m", "semi-auto is supported, initializing AdMob for mediationId=" + mergedConfig.mediationId + ", adScene=" + mergedConfig.adScene);
            try {
                // If building the AdMob config throws, AdMob is not added and the batch is not
                // sized for it.
                linkedHashMap.put(Integer.valueOf(201), AdnManager.createAdmobConfig(mergedConfig));
            } catch (Exception e) {
                Logger2.logError("m", "failed to initialize AdMob for semi-auto", e, 1);
            }
        }
        ArrayList<NetworkConfig> networkConfigs = new ArrayList(linkedHashMap.values());
        OnAdnInitListener initListener = listener;
        // Each network must decrement the count exactly once, through recordResult, a callback, a
        // timeout or a failure in PreInitAdnTask.
        InitBatch initBatch = initListener != null ? new InitBatch(initListener, networkConfigs.size()) : null;
        if (initBatch != null) {
            // With nothing to initialize, the batch completes at once with an empty list, and no
            // timeout is posted.
            if (initBatch.pendingCount.get() == 0) {
                initBatch.complete();
                return;
            }
            // After 15 seconds the batch completes with whatever names have been recorded, even if
            // some networks are still pending.
            HandlerUtil.getHandler().postDelayed(initBatch.timeoutTask, 15000L);
        }
        for (NetworkConfig config : networkConfigs) {
            int adnId = config.adnetId;
            if (columnsMap.initializedAdns.contains(Integer.valueOf(adnId))) {
                Logger2.log(2, "m", "skip already successfully initialized ADN: " + config.adnName + " (adnId=" + adnId + ")");
                if (initBatch != null) {
                    InitBatch.recordResult(initBatch, adnId);
                }
            } else {
                AdnManager.updateStatus(columnsMap, adnId, 2, 0, null);
                // The start time is taken when the task is posted, so reported durations include
                // the time spent waiting in the handler queue.
                HandlerUtil.post(new PreInitAdnTask(columnsMap, adnId, config, initBatch, context, System.currentTimeMillis()));
            }
        }
    }
}
