package com.vungle.ads;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public interface RewardedAdListener extends InterstitialAdListener {
    void onAdRewarded(BaseAd ad);
}
