package com.bytedance.sdk.openadsdk.api.interstitial;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
