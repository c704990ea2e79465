package com.mbridge.msdk.mbbid.out;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public final class BidManager {
    private BidManager() {
    }

    public static String getBuyerUid(Context context) {
        return StubAds.bidderToken("mintegral");
    }
}
