package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    /**
     * The click and event listeners are stored but never called in this stub, unlike AppLovin,
     * which reports clicks and fullscreen opens and closes to them.
     */
    private AppLovinAdViewEventListener eventListener;

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.size = size;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    public void loadNextAd() {
        StubAds.post(() -> {
            if (StubAds.noFill(zoneId)) {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(AppLovinAdService.NO_FILL);
                }
                return;
            }
            final AppLovinAd ad = () -> zoneId;
            StubAds.fillBanner(this, zoneId, size.getWidth(), size.getHeight(), () -> {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            });
            if (loadListener != null) {
                loadListener.adReceived(ad);
            }
        });
    }

    public void destroy() {
        removeAllViews();
        loadListener = null;
        displayListener = null;
    }
}
