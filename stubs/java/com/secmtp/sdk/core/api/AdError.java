package com.secmtp.sdk.core.api;

import stubs.ads.StubAds;

/** Stand-in for the secmtp ad SDK: see stubs.ads.StubAds. */
public final class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The error a "nofill" placement gets. */
    public static AdError noFill(String placementId) {
        return new AdError(String.valueOf(StubAds.NO_FILL_CODE), StubAds.NO_FILL_MESSAGE + ": " + placementId);
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", desc=" + desc + "}";
    }
}
