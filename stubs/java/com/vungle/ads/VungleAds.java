package com.vungle.ads;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public final class VungleAds {
    private VungleAds() {
    }

    /** Init always succeeds. */
    public static void init(Context context, String appId, InitializationListener listener) {
        StubAds.rememberContext(context);
        // This stub never calls onError, which the real SDK can.
        if (listener != null) {
            StubAds.post(listener::onSuccess);
        }
    }

    public static void getBiddingToken(Context context, BidTokenCallback callback) {
        StubAds.post(() -> callback.onBidTokenCollected(StubAds.bidderToken("vungle")));
    }

    public static String getSdkVersion() {
        return "7.4.1";
    }
}
