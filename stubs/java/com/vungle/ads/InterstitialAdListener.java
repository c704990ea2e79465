package com.vungle.ads;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public interface InterstitialAdListener extends BaseAdListener {
}
