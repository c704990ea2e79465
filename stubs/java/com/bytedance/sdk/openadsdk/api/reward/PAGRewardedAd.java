package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PangleAd;

import stubs.ads.StubAds;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public final class PAGRewardedAd extends PangleAd {
    private PAGRewardedAdInteractionListener listener;

    private PAGRewardedAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGRewardedRequest request, final PAGRewardedAdLoadListener listener) {
        load(placementId, () -> new PAGRewardedAd(placementId), new LoadResult<PAGRewardedAd>() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onAdLoaded(PAGRewardedAd ad) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        showFullScreen(activity, StubAds.REWARDED_COLOR, () -> {
            if (listener != null) {
                listener.onAdShowed();
                // Granted as soon as the ad shows, with fixed values, whereas Pangle grants the
                // placement's reward once the user qualifies.
                listener.onUserEarnedReward(new PAGRewardItem(1, "coins"));
            }
        }, () -> {
            if (listener != null) {
                listener.onAdDismissed();
            }
        });
    }
}
