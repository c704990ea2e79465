package com.mbridge.msdk.out;

import android.content.Context;
import android.util.Log;

import stubs.ads.StubAds;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public final class MBRewardVideoHandler extends StubMBridgeAd {
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        newRequest();
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            if (noFill()) {
                listener.onVideoLoadFail(ids, NO_FILL);
                return;
            }
            ready = true;
            listener.onLoadSuccess(ids);
                listener.onVideoLoadSuccess(ids);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows over the context given at creation if it is an activity, else over the current activity. */
    public void show() {
        if (!ready || activity() == null) {
            Log.e("MBridgeSDK", "The ad is not ready or there is no activity to show it in");
            if (listener != null) {
                listener.onShowFail(ids, "-1: ad not ready");
            }
            return;
        }
        showFullScreen(StubAds.REWARDED_COLOR, () -> {
            if (listener != null) {
                listener.onAdShow(ids);
                    listener.onVideoComplete(ids);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClose(ids, new RewardInfo(true));
            }
        });
    }

    public void playVideoMute(int mute) {
    }
}
