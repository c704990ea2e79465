package com.applovin.mediation.ads;

import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.StubMaxAds;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(StubAds.appContext());
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setExtraParameter(String key, String value) {
    }

    /**
     * Does nothing in this stub, which never refreshes; MAX banners refresh automatically until
     * this is called.
     */
    public void stopAutoRefresh() {
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setPlacement(String placement) {
    }

    public void loadAd() {
        boolean mrec = format == MaxAdFormat.MREC;
        StubMaxAds.load(adUnitId, listener, () -> StubAds.fillBanner(this, adUnitId, mrec ? 300 : 320, mrec ? 250 : 50, () -> {
            if (listener != null) {
                listener.onAdDisplayed(StubMaxAds.ad(adUnitId));
            }
        }));
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
