package com.adsurge.adn.managers;

import com.adsurge.adn.ads.AdSurgeAdError;

import stubs.ads.StubAds;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public final class AdSurgeAdSdk {
    private static final AdSurgeAdSdk INSTANCE = new AdSurgeAdSdk();

    public interface BidderTokenCallback {
        void onSuccess(String token);

        void onFailure(AdSurgeAdError error);
    }

    private AdSurgeAdSdk() {
    }

    public static AdSurgeAdSdk getInstance() {
        return INSTANCE;
    }

    public static String getSdkVersion() {
        return "1.2.0";
    }

    /** Init always succeeds. */
    public void init(AdSurgeAdSdkInitConfig config, OnStartListener listener) {
        StubAds.rememberContext(config.context);
        if (listener != null) {
            StubAds.post(listener::onStartComplete);
        }
    }

    public void getBidderToken(BidderTokenCallback callback) {
        StubAds.post(() -> callback.onSuccess(StubAds.bidderToken("adsurge")));
    }
}
