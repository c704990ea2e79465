package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import stubs.ads.StubAds;

/** Stand-in for the InMobi SDK: see stubs.ads.StubAds. Placement 0 (what the adapters make of a "nofill" unit) fails to load. */
public final class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the interval, whereas the SDK refreshes the banner on it.
     */
    public void setRefreshInterval(int seconds) {
    }

    public void load() {
        StubAds.post(() -> {
            if (listener == null) {
                return;
            }
            String unit = String.valueOf(placementId);
            if (placementId <= 0) {
                InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id");
                listener.onAdLoadFailed(this, status);
                return;
            }
            StubAds.fillBanner(this, unit, 0, 0, () -> {
                if (listener != null) {
                    listener.onAdDisplayed(this);
                    listener.onAdImpression(this);
                }
            });
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public void load(byte[] response) {
        // This stub ignores the response and loads as usual, whereas the SDK renders the ad from
        // the given bid response.
        load();
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
