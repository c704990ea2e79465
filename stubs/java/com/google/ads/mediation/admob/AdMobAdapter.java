package com.google.ads.mediation.admob;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public final class AdMobAdapter {
}
