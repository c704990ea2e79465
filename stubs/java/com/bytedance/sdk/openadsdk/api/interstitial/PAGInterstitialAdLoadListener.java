package com.bytedance.sdk.openadsdk.api.interstitial;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public interface PAGInterstitialAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGInterstitialAd ad);
}
