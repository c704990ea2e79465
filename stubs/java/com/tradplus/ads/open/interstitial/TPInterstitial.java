package com.tradplus.ads.open.interstitial;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.StubTradPlusFullScreenAd;

import stubs.ads.StubAds;

/** Stand-in for the TradPlus SDK: see stubs.ads.StubAds. */
public final class TPInterstitial extends StubTradPlusFullScreenAd<InterstitialAdListener> {

    public TPInterstitial(Activity activity, String adUnitId) {
        super(activity, adUnitId, StubAds.INTERSTITIAL_COLOR);
    }

    @Override
    protected void notifyLoaded(InterstitialAdListener listener, TPAdInfo info) {
        listener.onAdLoaded(info);
    }

    @Override
    protected void notifyFailed(InterstitialAdListener listener, TPAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void notifyShown(InterstitialAdListener listener, TPAdInfo info) {
        // Here video start and end come with the impression; the real SDK reports them during
        // playback.
        listener.onAdImpression(info);
        listener.onAdVideoStart(info);
        listener.onAdVideoEnd(info);
    }

    @Override
    protected void notifyClosed(InterstitialAdListener listener, TPAdInfo info) {
        listener.onAdClosed(info);
    }
}
