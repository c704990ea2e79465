package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.rewarded.RewardItem;

import stubs.ads.StubAds;

/**
 * Stand-in for the Google Mobile Ads SDK (AdMob): the shared part of the stand-ins' interstitial,
 * rewarded and rewarded interstitial ads. See stubs.ads.StubAds.
 */
public abstract class StubFullScreenAd {
    private final String adUnitId;
    private final int color;
    private FullScreenContentCallback callback;

    protected StubFullScreenAd(String adUnitId, int color) {
        this.adUnitId = adUnitId;
        this.color = color;
    }

    /** Fills after a moment, or fails with a no-fill LoadAdError for a "nofill" unit. */
    protected static <T extends StubFullScreenAd> void load(Context context, String adUnitId, T ad, AdLoadCallback<T> callback) {
        StubAds.post(() -> {
            if (StubAds.noFill(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MESSAGE, "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showPlaceholder(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        StubAds.showFullScreen(activity, adUnitId, color, () -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                });
            }
        }, () -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
