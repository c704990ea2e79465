package com.bytedance.sdk.openadsdk.api.reward;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public interface PAGRewardedAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGRewardedAd ad);
}
