package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stubs.ads.StubAds;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;

    public interface AdViewLoadConfig {
    }

    public interface AdViewLoadConfigBuilder {
        AdViewLoadConfigBuilder withAdListener(AdListener listener);

        AdViewLoadConfigBuilder withBid(String bid);

        AdViewLoadConfig build();
    }

    private static final class Config implements AdViewLoadConfig, AdViewLoadConfigBuilder {
        AdListener listener;

        @Override
        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public AdViewLoadConfigBuilder withBid(String bid) {
            return this;
        }

        @Override
        public AdViewLoadConfig build() {
            return this;
        }
    }

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(AdViewLoadConfig config) {
        final AdListener listener = ((Config) config).listener;
        StubAds.post(() -> {
            if (StubAds.noFill(placementId)) {
                if (listener != null) {
                    listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, StubAds.NO_FILL_MESSAGE));
                }
                return;
            }
            // This stub never calls onAdClicked, which the real SDK calls when the user taps the
            // banner.
            StubAds.fillBanner(this, placementId, adSize.getWidth(), adSize.getHeight(), () -> {
                if (listener != null) {
                    listener.onLoggingImpression(this);
                }
            });
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
