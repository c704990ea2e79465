package com.vungle.ads;

import android.content.Context;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public final class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId, AdConfig config) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        setListener(listener);
    }
}
