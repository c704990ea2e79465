package com.bytedance.sdk.openadsdk.api.reward;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public interface PAGRewardedAdInteractionListener {
    void onUserEarnedReward(PAGRewardItem item);

    void onUserEarnedRewardFail(int code, String message);

    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
