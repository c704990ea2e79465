package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.StubMBridgeAd;

/**
 * Stand-in for the Mintegral (MBridge) SDK: the shared part of the new interstitial handlers (plain and bid), their
 * listener and what it hears. See stubs.ads.StubAds.
 */
public abstract class StubMBridgeNewInterstitial extends StubMBridgeAd {
    private NewInterstitialListener listener;

    protected StubMBridgeNewInterstitial(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean hasListener() {
        return listener != null;
    }

    @Override
    protected void notifyLoadFailed(String message) {
        listener.onResourceLoadFail(ids, message);
    }

    @Override
    protected void notifyLoaded() {
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void notifyShowFailed(String message) {
        listener.onShowFail(ids, message);
    }

    @Override
    protected void notifyShown() {
        // Video completion is reported right away on show, unlike Mintegral, which reports it once
        // the video has played.
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
    }

    @Override
    protected void notifyClosed() {
        listener.onAdClose(ids, new RewardInfo(true));
    }
}
