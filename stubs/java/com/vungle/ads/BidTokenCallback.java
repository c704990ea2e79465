package com.vungle.ads;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public interface BidTokenCallback {
    void onBidTokenCollected(String token);

    void onBidTokenError(String error);
}
