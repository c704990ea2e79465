package com.facebook.ads;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public interface Ad {
    String getPlacementId();
}
