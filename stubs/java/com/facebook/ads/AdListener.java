package com.facebook.ads;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
