package com.secmtp.sdk.core.api;

/** Stand-in for the secmtp ad SDK: see stubs.ads.StubAds. */
public final class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + "}";
    }
}
