package com.tradplus.ads.open.reward;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.StubTradPlus;

import stubs.ads.StubAds;

/** Stand-in for the TradPlus SDK: see stubs.ads.StubAds. */
public final class TPReward {
    private final String adUnitId;
    private LoadAdEveryLayerListener layerListener;
    private RewardAdListener listener;
    private TPAdInfo loaded;

    public TPReward(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
        StubAds.rememberContext(activity);
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        layerListener = listener;
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void entryAdScenario(String sceneId) {
    }

    public void loadAd() {
        StubTradPlus.load(adUnitId, layerListener, info -> {
            loaded = info;
            if (listener != null) {
                listener.onAdLoaded(info);
            }
        }, error -> {
            if (listener != null) {
                listener.onAdFailed(error);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(Activity activity, String sceneId) {
        final TPAdInfo info = loaded;
        if (info == null || activity == null) {
            Log.e("TradPlusSdk", "The ad is not ready or there is no activity to show it in");
            return;
        }
        loaded = null;
        StubAds.showFullScreen(activity, adUnitId, StubAds.REWARDED_COLOR, () -> {
            if (listener != null) {
                listener.onAdImpression(info);
                listener.onAdVideoStart(info);
                listener.onAdVideoEnd(info);
                listener.onAdReward(info);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClosed(info);
            }
        });
    }
}
