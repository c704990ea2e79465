package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StubMaxAds;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class MaxRewardedAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    private static final java.util.Map<String, MaxRewardedAd> INSTANCES = new java.util.HashMap<>();

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StubMaxAds.load(adUnitId, listener, () -> ready = true);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        showAd(null, activity);
    }

    /**
     * The placement is ignored in this stub, unlike MAX, which records it with the shown ad.
     */
    public void showAd(String placement, Activity activity) {
        ready = false;
        StubMaxAds.show(activity, adUnitId, StubAds.REWARDED_COLOR, listener);
    }
}
