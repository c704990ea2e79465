package com.tradplus.ads.open.reward;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.StubTradPlusFullScreenAd;

import stubs.ads.StubAds;

/** Stand-in for the TradPlus SDK: see stubs.ads.StubAds. */
public final class TPReward extends StubTradPlusFullScreenAd<RewardAdListener> {

    public TPReward(Activity activity, String adUnitId) {
        super(activity, adUnitId, StubAds.REWARDED_COLOR);
    }

    @Override
    protected void notifyLoaded(RewardAdListener listener, TPAdInfo info) {
        listener.onAdLoaded(info);
    }

    @Override
    protected void notifyFailed(RewardAdListener listener, TPAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void notifyShown(RewardAdListener listener, TPAdInfo info) {
        listener.onAdImpression(info);
        listener.onAdVideoStart(info);
        listener.onAdVideoEnd(info);
        // The reward comes right at impression here; the real SDK grants it once the user earns
        // it.
        listener.onAdReward(info);
    }

    @Override
    protected void notifyClosed(RewardAdListener listener, TPAdInfo info) {
        listener.onAdClosed(info);
    }
}
