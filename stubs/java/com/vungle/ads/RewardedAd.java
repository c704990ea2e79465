package com.vungle.ads;

import android.content.Context;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public final class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId, AdConfig config) {
        super(context, placementId);
    }

    public void setAdListener(RewardedAdListener listener) {
        setListener(listener);
    }
}
