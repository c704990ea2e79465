package com.facebook.ads;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public interface S2SRewardedVideoAdListener extends AdListener {
    void onRewardServerFailed();

    void onRewardServerSuccess();

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
