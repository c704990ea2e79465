package com.secmtp.sdk.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.secmtp.sdk.core.api.ATAdInfo;
import com.secmtp.sdk.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

import stubs.ads.StubAds;

/** Stand-in for the secmtp ad SDK: see stubs.ads.StubAds. */
public final class ATBannerView extends FrameLayout {
    private ATBannerListener listener;
    private String placementId;
    private final Map<String, Object> localExtra = new HashMap<>();

    public ATBannerView(Context context) {
        super(context);
        StubAds.rememberContext(context);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra.clear();
        if (extra != null) {
            localExtra.putAll(extra);
        }
    }

    /** A "nofill" placement fails; any other fills with the placeholder, shown once the banner is on screen. */
    public void loadAd() {
        final String unitId = placementId;
        StubAds.post(() -> {
            if (unitId == null || StubAds.noFill(unitId)) {
                if (listener != null) {
                    listener.onBannerFailed(AdError.noFill(unitId));
                }
                return;
            }
            final ATAdInfo info = new ATAdInfo(unitId);
            StubAds.fillBanner(this, unitId, StubAds.BANNER_WIDTH, StubAds.BANNER_HEIGHT, () -> {
                if (listener != null) {
                    listener.onBannerShow(info);
                }
            });
            if (listener != null) {
                listener.onBannerLoaded();
            }
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
