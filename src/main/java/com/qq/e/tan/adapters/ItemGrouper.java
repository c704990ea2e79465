/*
 * Groups network configs into a map from network id to the set of app ids seen for that id, so
 * repeated app ids collapse into one set entry.
 */
package com.qq.e.tan.adapters;

import android.text.TextUtils;

import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ItemGrouper {

    /**
     * Fills the caller's map in place and returns nothing; a null list leaves the map untouched,
     * while a null map would fail on the first usable config.
     */
    public static void groupByKey(ArrayList networkConfig, HashMap appIdsByType) {
        if (networkConfig == null) {
            return;
        }
        Iterator iterator = networkConfig.iterator();

        while (iterator.hasNext()) {
            NetworkConfig config = (NetworkConfig) iterator.next();
            // Null configs and configs with a null or empty appId are skipped, so they never
            // create an empty set.
            if (config == null) {
                continue;
            }
            String appId = config.appId;
            if (TextUtils.isEmpty(appId)) {
                continue;
            }
            int adnetId = config.adnetId;
            // The int id is boxed to an Integer key, so callers must look it up with an Integer,
            // e.g. configs (3,"a"), (3,"a"), (5,"b") give {3=[a], 5=[b]}.
            Set set = (Set)appIdsByType.get(adnetId);
            if (set == null) {
                HashSet newSet = new HashSet();
                set = newSet;
                appIdsByType.put(adnetId, newSet);
            }
            set.add(appId);
        }
    }
}
