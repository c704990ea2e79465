package com.facebook.ads;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public class InterstitialAd extends StubMetaAd {
    private InterstitialAdListener listener;

    public interface InterstitialLoadAdConfig {
    }

    public interface InterstitialAdLoadConfigBuilder {
        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialAdLoadConfigBuilder withBid(String bid);

        InterstitialLoadAdConfig build();
    }

    private static final class Config implements InterstitialLoadAdConfig, InterstitialAdLoadConfigBuilder {
        InterstitialAdListener listener;

        @Override
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            // This stub ignores the bid, whereas the SDK loads the ad that goes with the given bid
            // payload.
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return this;
        }
    }

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new Config();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = ((Config) config).listener;
        load(listener, null);
    }

    /** Shows over the context given at creation if it is an activity, else over the current activity. */
    public boolean show() {
        return showFullScreen(StubAds.INTERSTITIAL_COLOR, () -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
    }
}
