package com.adsurge.adn.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;

import stubs.ads.StubAds;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public final class RewardedAd extends AdSurgeAd {
    private RewardedAdListener listener;

    public RewardedAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(AdConfig config, final RewardedAdListener listener) {
        this.listener = listener;
        load(new LoadResult() {
            @Override
            public void onAdLoaded(AdSurgeAd ad) {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdFailed(AdSurgeAdError error) {
                listener.onAdFailed(error);
            }
        }, null);
    }

    public void showAd(Activity activity) {
        boolean shown = showFullScreen(activity, StubAds.REWARDED_COLOR, () -> {
            if (listener != null) {
                listener.onAdImpression(this);
                listener.onUserEarnedReward(this, new RewardItem("coins", 1));
            }
        }, () -> {
            if (listener != null) {
                listener.onAdDismissed(this);
            }
        });
        if (!shown && listener != null) {
            listener.onAdShowFailed(this, new AdSurgeAdError(-1, "The ad is not valid"));
        }
    }
}
