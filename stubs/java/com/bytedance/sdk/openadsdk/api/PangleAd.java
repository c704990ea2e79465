package com.bytedance.sdk.openadsdk.api;

import android.app.Activity;
import android.util.Log;

import stubs.ads.StubAds;

/**
 * Stand-in for the Pangle SDK: the base of the stand-ins' ads (price, win/loss, load with the no-fill
 * rule, full-screen show). See stubs.ads.StubAds.
 */
public abstract class PangleAd {
    /** Pangle's no-fill code. */
    public static final int NO_FILL = 20001;
    /** The stand-in's price, in dollars CPM. */
    public static final double PRICE = 2.0;

    protected final String placementId;

    protected PangleAd(String placementId) {
        this.placementId = placementId;
    }

    public Object getExtraInfo(String key) {
        // Gives a fixed price in this stub, where Pangle returns each ad's own bid price.
        return "price".equals(key) ? PRICE : null;
    }

    /**
     * No win notice is sent here, unlike Pangle.
     */
    public void win(Double price) {
    }

    public void loss(Double price, String reason, String bidder) {
    }

    public interface LoadResult<T> {
        void onError(int code, String message);

        void onAdLoaded(T ad);
    }

    protected static <T extends PangleAd> void load(final String placementId, final java.util.function.Supplier<T> ad,
                                                    final LoadResult<T> result) {
        StubAds.post(() -> {
            if (StubAds.noFill(placementId)) {
                result.onError(NO_FILL, StubAds.NO_FILL_MESSAGE);
            } else {
                result.onAdLoaded(ad.get());
            }
        });
    }

    protected void showFullScreen(Activity activity, int color, Runnable onShown, Runnable onDismissed) {
        if (activity == null) {
            Log.e("PAGSdk", "No activity to show the ad in");
            return;
        }
        StubAds.showFullScreen(activity, placementId, color, onShown, onDismissed);
    }
}
