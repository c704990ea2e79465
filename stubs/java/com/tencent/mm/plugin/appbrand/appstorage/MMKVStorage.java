package com.tencent.mm.plugin.appbrand.appstorage;

import com.tencent.luggage.wxa.util.MmkvStore;

/**
 * Stand-in for the game runtime's per-game key-value storage: mmkv() is its store.
 */
public class MMKVStorage {

    /** The store, with its entry count and rough size. */
    public static final class Store {
        private final MmkvStore store;

        Store(MmkvStore store) {
            this.store = store;
        }

        public long count() {
            return store.getAll().size();
        }

        public long totalSize() {
            long size = 0;
            for (java.util.Map.Entry<String, ?> e : store.getAll().entrySet()) {
                size += e.getKey().length() + String.valueOf(e.getValue()).length();
            }
            return size;
        }

        public boolean contains(String key) {
            return store.contains(key);
        }

        public String getString(String key, String def) {
            return store.getString(key, def);
        }

        public Store putString(String key, String value) {
            store.putString(key, value);
            return this;
        }
    }

    private final Store store;

    public MMKVStorage(String id) {
        store = new Store(MmkvStore.of(id));
    }

    public Store mmkv() {
        return store;
    }
}
