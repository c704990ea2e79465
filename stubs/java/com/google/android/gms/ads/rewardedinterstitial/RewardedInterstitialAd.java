package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StubFullScreenAd;

import stubs.ads.StubAds;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public class RewardedInterstitialAd extends StubFullScreenAd {
    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId, StubAds.REWARDED_COLOR);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        // This stub ignores the AdRequest, whereas the SDK sends it with the load.
        load(context, adUnitId, new RewardedInterstitialAd(adUnitId), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showPlaceholder(activity, listener);
    }
}
