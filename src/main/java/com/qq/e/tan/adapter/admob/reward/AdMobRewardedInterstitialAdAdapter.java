/*
 * Loads a RewardedInterstitialAd instead of a RewardedAd, while keeping the parent's throttled
 * init flow, show callbacks and event codes. Only loading and validity change: the load callback
 * stores the interstitial object and resets the load time and shown flag, and isValid looks at
 * that object alone. Showing goes through the parent. There the interstitial branch is taken,
 * because this class never sets the parent's rewarded-ad field.
 */
package com.qq.e.tan.adapter.admob.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.qq.e.tan.adapter.admob.util.AdmobManager;
import com.qq.e.tan.adevent.AdEvent;

/**
 * AdMob插屏激励广告Adapter
 * - 继承自AdMobRewardVideoAdAdapter，复用基础逻辑
 * - 专门处理RewardedInterstitial类型的广告
 */
public class AdMobRewardedInterstitialAdAdapter extends AdMobRewardVideoAdAdapter {
    private static final String TAG = "AdMobRewardedInterstitialAdAdapter";

    public AdMobRewardedInterstitialAdAdapter(Context context,
                                      String gdtAppId,
                                      String gdtPosId,
                                      String ext) {
        super(context, gdtAppId, gdtPosId, ext);
    }

    /**
     * 加载插屏激励广告
     * 重写父类方法以加载RewardedInterstitialAd
     */
    @Override
    protected void loadAdAfterInitSuccess() {
        final Context context = getContext();
        if (context == null) {
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(107, 5004, -2, "context_error"));
            }
            return;
        }

        // Uses the same request from AdmobManager.getAdRequest as the parent, but through the
        // rewarded-interstitial loader. Results are logged with Log.i rather than the adapter
        // logger.
        RewardedInterstitialAd.load(
            context,
            mPosId,
            AdmobManager.getAdRequest(),
            new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    int errorCode = loadAdError.getCode();
                    String errorMessage = loadAdError.getMessage();
                    Log.i(TAG, "onAdFailedToLoad-errorCode: " + errorCode + ",errorMessage:" + errorMessage);

                    // Clearing the field means any later failed load also invalidates an
                    // interstitial that was loaded earlier.
                    mRewardedInterstitialAd = null;

                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(107, 5004, errorCode,errorMessage));
                    }
                }

                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                    Log.i(TAG, "Ad was loaded.");
                    // The load time and shown flag are reset just as in the parent, since isValid
                    // and the one-hour expiry depend on them.
                    mRewardedInterstitialAd = rewardedInterstitialAd;

                    // 记录加载时间和重置展示状态
                    mLoadTime = System.currentTimeMillis();
                    mHasShown = false;

                    if (mListener != null) {
                        mListener.onAdEvent(new AdEvent(100));
                        mListener.onAdEvent(new AdEvent(201));
                    }
                }
            });
    }

    /**
     * 展示广告 - 无参数版本
     */
    @Override
    public void showAd() {
        // Behaves like the parent version, except that nothing is logged before the null-Activity
        // event.
        final Activity activity = getActivity();
        if (activity == null) {
            if (mListener != null) {
                mListener.onAdEvent(new AdEvent(110, null, 7000, "Activity is null"));
            }
            return;
        }
        showAd(activity);
    }

    /**
     * 展示广告 - 带Activity参数
     * 复用父类实现，支持RewardedInterstitial的展示
     */
    @Override
    public void showAd(Activity activity) {
        // 父类已经处理了RewardedInterstitialAd的情况
        super.showAd(activity);
    }

    /**
     * 检查广告有效性
     * 重写父类方法以只检查RewardedInterstitialAd
     */
    @Override
    public boolean isValid() {
        // Ignores the rewarded-ad field, so validity depends only on the interstitial loaded by
        // this class.
        return mRewardedInterstitialAd != null &&
               !mHasShown &&
               !isExpired();
    }
}
