/*
 * Interstitial ad bound to an activity and a mediation id. It adds nothing beyond the inherited
 * constructor.
 */
package com.qq.e.tan.preview;

import android.app.Activity;

import com.qq.e.tan.api.ads.TanInterstitialAd;

public final class InterstitialAdView extends TanInterstitialAd {

    public InterstitialAdView(Activity activity, String mediationId) {
        super(activity, mediationId);
    }
}
