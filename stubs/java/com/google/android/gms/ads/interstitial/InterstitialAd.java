package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StubFullScreenAd;

import stubs.ads.StubAds;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public class InterstitialAd extends StubFullScreenAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId, StubAds.INTERSTITIAL_COLOR);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // This stub ignores the AdRequest, whereas the SDK sends it with the load.
        load(context, adUnitId, new InterstitialAd(adUnitId), callback);
    }

    public void show(Activity activity) {
        showPlaceholder(activity, null);
    }
}
