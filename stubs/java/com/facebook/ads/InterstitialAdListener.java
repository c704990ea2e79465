package com.facebook.ads;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
