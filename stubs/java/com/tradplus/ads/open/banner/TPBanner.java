package com.tradplus.ads.open.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.StubTradPlus;

import stubs.ads.StubAds;

/** Stand-in for the TradPlus SDK: see stubs.ads.StubAds. */
public final class TPBanner extends FrameLayout {
    private LoadAdEveryLayerListener layerListener;
    private BannerAdListener listener;

    public TPBanner(Context context) {
        super(context);
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        layerListener = listener;
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here; the real SDK records the scene entry.
     */
    public void entryAdScenario(String sceneId) {
    }

    public void loadAd(String adUnitId) {
        loadAd(adUnitId, null);
    }

    /**
     * sceneId is ignored in this stub.
     */
    public void loadAd(final String adUnitId, String sceneId) {
        StubTradPlus.load(adUnitId, layerListener, info -> {
            StubAds.fillBanner(this, adUnitId, StubAds.BANNER_WIDTH, StubAds.BANNER_HEIGHT, () -> {
                if (listener != null) {
                    listener.onAdImpression(info);
                }
            });
            if (listener != null) {
                listener.onAdLoaded(info);
            }
        }, error -> {
            if (listener != null) {
                listener.onAdLoadFailed(error);
            }
        });
    }

    public void onDestroy() {
        removeAllViews();
        listener = null;
    }
}
