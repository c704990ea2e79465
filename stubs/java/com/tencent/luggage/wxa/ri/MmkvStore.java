package com.tencent.luggage.wxa.ri;

/**
 * Stand-in for the game runtime SDK's key-value store under this package: the store of
 * com.tencent.luggage.wxa.util.MmkvStore.
 */
public class MmkvStore extends com.tencent.luggage.wxa.util.MmkvStore {

    protected MmkvStore(String id) {
        super(id);
    }

    protected MmkvStore(String id, int mode) {
        super(id, mode);
    }

    public static MmkvStore of(String id) {
        return new MmkvStore(id);
    }

    public static MmkvStore of(String id, int mode) {
        return new MmkvStore(id, mode);
    }

    public static MmkvStore open(String id) {
        return new MmkvStore(id);
    }

    public static MmkvStore open(String id, int mode) {
        return new MmkvStore(id, mode);
    }

    public static MmkvStore getStore(String id) {
        return new MmkvStore(id);
    }

    public static MmkvStore getDefault() {
        return new MmkvStore(DEFAULT_ID);
    }
}
