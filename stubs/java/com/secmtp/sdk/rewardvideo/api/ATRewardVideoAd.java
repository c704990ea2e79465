package com.secmtp.sdk.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.secmtp.sdk.core.api.ATAdInfo;
import com.secmtp.sdk.core.api.ATShowConfig;
import com.secmtp.sdk.core.api.AdError;

import stubs.ads.StubAds;

/** Stand-in for the secmtp ad SDK: see stubs.ads.StubAds. */
public final class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private ATAdInfo loaded;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
        StubAds.rememberContext(context);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /** A "nofill" placement fails; any other fills with the placeholder. */
    public void load() {
        StubAds.post(() -> {
            if (StubAds.noFill(placementId)) {
                loaded = null;
                if (listener != null) {
                    listener.onRewardedVideoAdFailed(AdError.noFill(placementId));
                }
                return;
            }
            loaded = new ATAdInfo(placementId);
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    /** Shows the placeholder full screen: play start, play end and the reward once shown, closed when dismissed. */
    public void show(Activity activity, ATShowConfig showConfig) {
        final ATAdInfo info = loaded;
        if (info == null || activity == null) {
            Log.e("ATSDK", "The ad is not ready or there is no activity to show it in");
            return;
        }
        loaded = null;
        StubAds.showFullScreen(activity, placementId, StubAds.REWARDED_COLOR, () -> {
            if (listener != null) {
                listener.onRewardedVideoAdPlayStart(info);
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }
        }, () -> {
            if (listener != null) {
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }
}
