/*
 * Rewarded ad bound to an activity and a mediation id. It adds nothing beyond the inherited
 * constructor.
 */
package com.qq.e.tan.preview;

import android.app.Activity;

import com.qq.e.tan.api.ads.TanRewardedAd;

public final class RewardedAdView extends TanRewardedAd {

    public RewardedAdView(Activity activity, String mediationId) {
        super(activity, mediationId);
    }
}
