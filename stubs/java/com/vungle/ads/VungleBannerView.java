package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stubs.ads.StubAds;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public final class VungleBannerView extends FrameLayout {
    private final Ad ad;
    private final VungleAdSize size;

    private final class Ad extends BaseAd {
        Ad(Context context, String placementId) {
            super(context, placementId);
        }

        @Override
        protected void onFilled() {
            StubAds.fillBanner(VungleBannerView.this, placementId, size.getWidth(), size.getHeight(), () -> {
                if (adListener != null) {
                    adListener.onAdStart(this);
                    adListener.onAdImpression(this);
                }
            });
        }
    }

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        this.size = size;
        ad = new Ad(context, placementId);
    }

    public void setAdListener(BannerAdListener listener) {
        ad.setListener(listener);
    }

    public void load(String adMarkup) {
        ad.load(adMarkup);
    }

    public void finishAd() {
        removeAllViews();
    }
}
