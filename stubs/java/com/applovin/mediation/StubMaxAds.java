package com.applovin.mediation;

import android.app.Activity;

import stubs.ads.StubAds;

/**
 * Stand-in for the AppLovin SDK (MAX): the shared part of the stand-ins' MAX ads (the loaded ad,
 * the no-fill error, load and full-screen show). See stubs.ads.StubAds.
 */
public final class StubMaxAds {
    /** MAX's no-fill code. */
    public static final int NO_FILL = 204;

    private StubMaxAds() {
    }

    public static MaxAd ad(final String adUnitId) {
        return new MaxAd() {
            @Override
            public double getRevenue() {
                return 0.002;
            }

            @Override
            public String getNetworkName() {
                return "AppLovin";
            }

            @Override
            public String getNetworkPlacement() {
                return adUnitId;
            }

            @Override
            public String getRevenuePrecision() {
                return "exact";
            }

            @Override
            public String toString() {
                return "MaxAd{adUnitId=" + adUnitId + "}";
            }
        };
    }

    public static MaxError noFill() {
        return new MaxError() {
            @Override
            public int getCode() {
                return NO_FILL;
            }

            @Override
            public String getMessage() {
                return StubAds.NO_FILL_MESSAGE;
            }
        };
    }

    /** Loads after a moment: onLoaded runs and the listener hears the ad, or a no-fill error for a "nofill" unit. */
    public static void load(final String adUnitId, final MaxAdListener listener, final Runnable onLoaded) {
        StubAds.post(() -> {
            if (StubAds.noFill(adUnitId)) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, noFill());
                }
                return;
            }
            onLoaded.run();
            if (listener != null) {
                listener.onAdLoaded(ad(adUnitId));
            }
        });
    }

    public static void show(Activity activity, final String adUnitId, int color, final MaxAdListener listener) {
        final MaxAd ad = ad(adUnitId);
        StubAds.showFullScreen(activity, adUnitId, color, () -> {
            if (listener == null) {
                return;
            }
            listener.onAdDisplayed(ad);
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                });
            }
        }, () -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }
}
