package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PangleAd;

import stubs.ads.StubAds;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public final class PAGBannerAd extends PangleAd {
    private final FrameLayout view;
    private PAGBannerAdInteractionListener listener;

    private PAGBannerAd(String placementId, PAGBannerSize size) {
        super(placementId);
        view = new FrameLayout(StubAds.appContext());
        // Only onAdShowed is ever called in this stub; Pangle also reports clicks and dismissals.
        StubAds.fillBanner(view, placementId, size.getWidth(), size.getHeight(), () -> {
            if (listener != null) {
                listener.onAdShowed();
            }
        });
    }

    public static void loadAd(String placementId, PAGBannerRequest request, final PAGBannerAdLoadListener listener) {
        load(placementId, () -> new PAGBannerAd(placementId, request.size), new LoadResult<PAGBannerAd>() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onAdLoaded(PAGBannerAd ad) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public View getBannerView() {
        return view;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        view.removeAllViews();
        listener = null;
    }
}
