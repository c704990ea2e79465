package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Collections;

import stubs.ads.StubAds;

/**
 * Stand-in for the InMobi SDK: see stubs.ads.StubAds. Placement 0 (what the adapters make of a
 * "nofill" unit) fails to load. The rewards are unlocked on every show, as the
 * project uses this class for both its interstitial and its rewarded ads.
 */
public final class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
        StubAds.rememberContext(context);
    }

    public void load() {
        StubAds.post(() -> {
            if (placementId <= 0) {
                InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id");
                listener.onAdFetchFailed(this, status);
                listener.onAdLoadFailed(this, status);
                return;
            }
            ready = true;
            AdMetaInfo info = new AdMetaInfo();
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
        });
    }

    public void load(byte[] response) {
        load();
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows over the context given at creation if it is an activity, else over the current activity. */
    public void show() {
        Activity activity = context instanceof Activity ? (Activity) context : StubAds.currentActivity();
        if (!ready || activity == null) {
            Log.e("InMobiSdk", "The ad is not ready or there is no activity to show it in");
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        StubAds.showFullScreen(activity, String.valueOf(placementId), StubAds.INTERSTITIAL_COLOR, () -> {
            listener.onAdDisplayed(this, new AdMetaInfo());
            listener.onAdImpression(this);
            listener.onRewardsUnlocked(this, Collections.singletonMap("coins", 1));
        }, () -> listener.onAdDismissed(this));
    }
}
