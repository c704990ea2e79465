package com.facebook.ads;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return StubAds.bidderToken("meta");
    }
}
