package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import stubs.ads.StubAds;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public final class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdManagerAdRequest request) {
        StubAds.post(() -> {
            // With no listener this stub loads nothing, whereas the SDK still loads and shows the
            // banner.
            if (adListener == null) {
                return;
            }
            if (StubAds.noFill(adUnitId)) {
                adListener.onAdFailedToLoad(new LoadAdError(StubAds.NO_FILL_CODE, StubAds.NO_FILL_MESSAGE, "com.google.android.gms.ads"));
                return;
            }
            StubAds.fillBanner(this, adUnitId, adSize.getWidth(), adSize.getHeight(), () -> {
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            });
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
