package com.tradplus.ads.open;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import stubs.ads.StubAds;

/**
 * Stand-in for the TradPlus SDK: the shared part of the full-screen ads (interstitial and reward): load through
 * StubTradPlus, show the placeholder over the given activity; each format says what its listener hears.
 * See stubs.ads.StubAds.
 */
public abstract class StubTradPlusFullScreenAd<L> {
    private final String adUnitId;
    private final int color;
    private LoadAdEveryLayerListener layerListener;
    private L listener;
    private TPAdInfo loaded;

    protected StubTradPlusFullScreenAd(Activity activity, String adUnitId, int color) {
        this.adUnitId = adUnitId;
        this.color = color;
        StubAds.rememberContext(activity);
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        layerListener = listener;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    /**
     * Empty in this stub; the real SDK records the scene entry for its statistics.
     */
    public void entryAdScenario(String sceneId) {
    }

    public void loadAd() {
        StubTradPlus.load(adUnitId, layerListener, info -> {
            loaded = info;
            if (listener != null) {
                notifyLoaded(listener, info);
            }
        }, error -> {
            if (listener != null) {
                notifyFailed(listener, error);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * sceneId is ignored here, while the real SDK attributes the show to that scene.
     */
    public void showAd(Activity activity, String sceneId) {
        final TPAdInfo info = loaded;
        if (info == null || activity == null) {
            Log.e("TradPlusSdk", "The ad is not ready or there is no activity to show it in");
            return;
        }
        loaded = null;
        StubAds.showFullScreen(activity, adUnitId, color, () -> {
            if (listener != null) {
                notifyShown(listener, info);
            }
        }, () -> {
            if (listener != null) {
                notifyClosed(listener, info);
            }
        });
    }

    public void onDestroy() {
        loaded = null;
        listener = null;
    }

    protected abstract void notifyLoaded(L listener, TPAdInfo info);

    protected abstract void notifyFailed(L listener, TPAdError error);

    protected abstract void notifyShown(L listener, TPAdInfo info);

    protected abstract void notifyClosed(L listener, TPAdInfo info);
}
