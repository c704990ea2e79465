package com.tencent.luggage.wxa.prerender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game runtime SDK's main-process registry of pre-rendered runtimes: appId and process index of
 * each.
 */
public final class PreRenderedRuntimeRegistry {
    public static final PreRenderedRuntimeRegistry INSTANCE = new PreRenderedRuntimeRegistry();
    private final Store store = new Store();

    public Store getStore() {
        return store;
    }

    public static final class Store {
        private final Map<String, Integer> entries = new ConcurrentHashMap<>();

        public void add(String appId, int processIndex) {
            entries.put(appId, processIndex);
        }

        public boolean contains(String appId) {
            return entries.containsKey(appId);
        }

        public void remove(String appId, int processIndex) {
            entries.remove(appId, processIndex);
        }
    }
}
