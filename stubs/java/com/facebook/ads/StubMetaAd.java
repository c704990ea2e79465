package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import stubs.ads.StubAds;

/**
 * Stand-in for the Meta Audience Network SDK: the shared part of the stand-ins' ads (load with the
 * no-fill rule). See stubs.ads.StubAds.
 */
abstract class StubMetaAd implements Ad {
    final Context context;
    final String placementId;
    boolean loaded;

    StubMetaAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        StubAds.rememberContext(context);
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    void load(final AdListener listener, final Runnable onFilled) {
        StubAds.post(() -> {
            if (StubAds.noFill(placementId)) {
                if (listener != null) {
                    listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, StubAds.NO_FILL_MESSAGE));
                }
                return;
            }
            loaded = true;
            if (onFilled != null) {
                onFilled.run();
            }
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    /** Shows over the context given at creation if it is an activity, else over the current activity. */
    boolean showFullScreen(int color, Runnable onShown, Runnable onDismissed) {
        Activity activity = context instanceof Activity ? (Activity) context : StubAds.currentActivity();
        if (!loaded || activity == null) {
            Log.e("AudienceNetworkAds", "The ad is not loaded or there is no activity to show it in");
            return false;
        }
        loaded = false;
        StubAds.showFullScreen(activity, placementId, color, onShown, onDismissed);
        return true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void destroy() {
        loaded = false;
    }
}
