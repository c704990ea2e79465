package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PangleAd;

import stubs.ads.StubAds;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public final class PAGInterstitialAd extends PangleAd {
    private PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGInterstitialRequest request, final PAGInterstitialAdLoadListener listener) {
        load(placementId, () -> new PAGInterstitialAd(placementId), new LoadResult<PAGInterstitialAd>() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onAdLoaded(PAGInterstitialAd ad) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // This stub never calls onAdClicked, which Pangle calls when the user taps the ad.
        showFullScreen(activity, StubAds.INTERSTITIAL_COLOR, () -> {
            if (listener != null) {
                listener.onAdShowed();
            }
        }, () -> {
            if (listener != null) {
                listener.onAdDismissed();
            }
        });
    }
}
