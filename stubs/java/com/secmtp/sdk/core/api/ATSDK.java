package com.secmtp.sdk.core.api;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the secmtp ad SDK: see stubs.ads.StubAds. */
public final class ATSDK {
    private ATSDK() {
    }

    /** Init always succeeds. */
    public static void init(Context context, String appId, String appKey) {
        StubAds.rememberContext(context);
    }
}
