package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public interface PAGBannerAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGBannerAd ad);
}
