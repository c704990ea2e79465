package com.mbridge.msdk.out;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public final class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
