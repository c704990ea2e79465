package com.adsurge.adn.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import stubs.ads.StubAds;

/**
 * Stand-in for the AdSurge SDK (serafino): the base of the stand-ins' ads (load with the no-fill
 * rule, validity and the full-screen show). See stubs.ads.StubAds.
 */
public abstract class AdSurgeAd {
    protected final Context context;
    protected final String placementId;
    private boolean valid;

    protected AdSurgeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        StubAds.rememberContext(context);
    }

    protected interface LoadResult {
        void onAdLoaded(AdSurgeAd ad);

        void onAdFailed(AdSurgeAdError error);
    }

    protected void load(final LoadResult result, final Runnable onFilled) {
        StubAds.post(() -> {
            if (StubAds.noFill(placementId)) {
                result.onAdFailed(new AdSurgeAdError(AdSurgeAdError.NO_FILL, StubAds.NO_FILL_MESSAGE));
                return;
            }
            valid = true;
            if (onFilled != null) {
                onFilled.run();
            }
            result.onAdLoaded(this);
        });
    }

    public boolean isValid() {
        return valid;
    }

    protected boolean showFullScreen(Activity activity, int color, Runnable onShown, Runnable onDismissed) {
        if (!valid || activity == null) {
            Log.e("AdSurgeAdSdk", "The ad is not valid or there is no activity to show it in");
            return false;
        }
        valid = false;
        StubAds.showFullScreen(activity, placementId, color, onShown, onDismissed);
        return true;
    }
}
