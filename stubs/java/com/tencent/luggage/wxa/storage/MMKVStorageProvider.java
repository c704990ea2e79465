package com.tencent.luggage.wxa.storage;

import com.tencent.luggage.wxa.util.MmkvStore;
import com.tencent.mm.plugin.appbrand.appstorage.MMKVStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game runtime SDK's game storage provider: a store shared by all accounts and one isolated per
 * account; current() is the isolated one unless the shared store is unsealed ("SEAL_SHARED_DATA_TAG" = "false").
 */
public final class MMKVStorageProvider {
    private static final Map<String, MMKVStorage> STORES = new ConcurrentHashMap<>();

    private MMKVStorageProvider() {
    }

    public static MMKVStorage shared(String appId) {
        return STORES.computeIfAbsent("shared_" + appId, MMKVStorage::new);
    }

    public static MMKVStorage isolated(String appId) {
        return STORES.computeIfAbsent("isolated_" + appId, MMKVStorage::new);
    }

    public static MMKVStorage current(String appId) {
        MMKVStorage shared = shared(appId);
        return "false".equals(shared.mmkv().getString("SEAL_SHARED_DATA_TAG", "true")) ? shared : isolated(appId);
    }
}
