package com.mbridge.msdk.out;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public final class MBRewardVideoHandler extends StubMBridgeRewardVideo {

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void load() {
        loadAd();
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows over the context given at creation if it is an activity, else over the current activity. */
    public void show() {
        showAd(StubAds.REWARDED_COLOR);
    }
}
