package com.adsurge.adn.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;

import stubs.ads.StubAds;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public final class AdView extends FrameLayout {
    private final Ad ad;
    private BannerAdListener listener;

    private final class Ad extends AdSurgeAd {
        Ad(Context context, String placementId) {
            super(context, placementId);
        }

        void load() {
            load(new LoadResult() {
                @Override
                public void onAdLoaded(AdSurgeAd ad) {
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                    }
                }

                @Override
                public void onAdFailed(AdSurgeAdError error) {
                    if (listener != null) {
                        listener.onAdFailed(error);
                    }
                }
            }, () -> StubAds.fillBanner(AdView.this, placementId, StubAds.BANNER_WIDTH, StubAds.BANNER_HEIGHT, () -> {
                if (listener != null) {
                    listener.onAdImpression(this);
                }
            }));
        }
    }

    public AdView(Context context, String placementId) {
        super(context);
        ad = new Ad(context, placementId);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdConfig config) {
        ad.load();
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
