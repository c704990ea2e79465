package com.applovin.sdk;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class AppLovinAdService {
    /** The AppLovin no-fill code. */
    public static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        StubAds.post(() -> {
            if (StubAds.noFill(zoneId)) {
                listener.failedToReceiveAd(NO_FILL);
            } else {
                listener.adReceived(() -> zoneId);
            }
        });
    }
}
