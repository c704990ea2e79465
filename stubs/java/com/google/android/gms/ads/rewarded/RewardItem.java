package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public interface RewardItem {
}
