package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
