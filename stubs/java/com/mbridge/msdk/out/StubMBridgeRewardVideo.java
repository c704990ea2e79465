package com.mbridge.msdk.out;

import android.content.Context;

/**
 * Stand-in for the Mintegral (MBridge) SDK: the shared part of the rewarded video handlers (plain and bid), their
 * listener and what it hears. See stubs.ads.StubAds.
 */
public abstract class StubMBridgeRewardVideo extends StubMBridgeAd {
    private RewardVideoListener listener;

    protected StubMBridgeRewardVideo(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
    }

    @Override
    protected boolean hasListener() {
        return listener != null;
    }

    @Override
    protected void notifyLoadFailed(String message) {
        listener.onVideoLoadFail(ids, message);
    }

    @Override
    protected void notifyLoaded() {
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void notifyShowFailed(String message) {
        listener.onShowFail(ids, message);
    }

    @Override
    protected void notifyShown() {
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
    }

    @Override
    protected void notifyClosed() {
        listener.onAdClose(ids, new RewardInfo(true));
    }
}
