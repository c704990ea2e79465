package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    /** Shows over the current activity (the last one the stand-ins saw). */
    public static AppLovinInterstitialAdDialog create() {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdVideoPlaybackListener videoListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            // The click listener is dropped in this stub, so adClicked never fires, unlike
            // AppLovin, which reports clicks to it.
            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
                videoListener = listener;
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                Activity activity = StubAds.currentActivity();
                if (activity == null) {
                    Log.e("AppLovinSdk", "No activity to show the interstitial in");
                    return;
                }
                StubAds.showFullScreen(activity, ad.getZoneId(), StubAds.INTERSTITIAL_COLOR, () -> {
                    if (displayListener != null) {
                        displayListener.adDisplayed(ad);
                    }
                    if (videoListener != null) {
                        videoListener.videoPlaybackBegan(ad);
                        videoListener.videoPlaybackEnded(ad, 100, true);
                    }
                }, () -> {
                    if (displayListener != null) {
                        displayListener.adHidden(ad);
                    }
                });
            }
        };
    }
}
