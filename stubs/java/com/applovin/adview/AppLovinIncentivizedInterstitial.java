package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Collections;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class AppLovinIncentivizedInterstitial {
    private final String zoneId;

    public AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Shows over the given activity, else the current one (the last one the stand-ins saw); the reward is verified before the video ends. */
    public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener videoListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        // clickListener is never called in this stub, unlike AppLovin, which reports clicks on the
        // ad to it.
        Activity activity = context instanceof Activity ? (Activity) context : StubAds.currentActivity();
        if (activity == null) {
            Log.e("AppLovinSdk", "No activity to show the rewarded ad in");
            return;
        }
        StubAds.showFullScreen(activity, zoneId, StubAds.REWARDED_COLOR, () -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            if (videoListener != null) {
                videoListener.videoPlaybackBegan(ad);
            }
            if (rewardListener != null) {
                rewardListener.userRewardVerified(ad, Collections.singletonMap("currency", "coins"));
            }
            if (videoListener != null) {
                videoListener.videoPlaybackEnded(ad, 100, true);
            }
        }, () -> {
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
        });
    }
}
