/*
 * Forwards each rewarded-video callback unchanged to delegate after logging it at level 3 under
 * tag "gdt_tag_callback". When delegate is null the event is only logged and then dropped.
 * RewardVideoAdHandler calls these methods and the app supplies delegate.
 */
package com.qq.e.tan.callback;

import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanRewardVideoAdListener;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.util.AdError;

import java.util.Map;

/**
 * 激励视频回调的代理类，记录日志后转发给目标监听器
 */
public final class RewardVideoCallbackProxy implements TanRewardVideoAdListener {
    
    /** 代理的目标监听器 */
    public TanRewardVideoAdListener delegate;

    @Override
    public void onAdClicked(TanAd ad) {
        Logger2.log(3, "gdt_tag_callback", "onAdClicked: " + ad);
        // Callbacks that arrive before delegate is set are lost, not queued; each method below
        // follows the same log-then-check order.
        if (delegate == null) {
            return;
        }
        delegate.onAdClicked(ad);
    }

    @Override
    public void onAdClosed(TanAd ad) {
        Logger2.log(3, "gdt_tag_callback", "onAdClosed: " + ad);
        if (delegate == null) {
            return;
        }
        delegate.onAdClosed(ad);
    }

    @Override
    public void onAdDisplayed(TanAd ad) {
        Logger2.log(3, "gdt_tag_callback", "onAdDisplayed: " + ad);
        if (delegate == null) {
            return;
        }
        delegate.onAdDisplayed(ad);
    }

    @Override
    public void onAdLoadFailed(TanAd ad, AdError error) {
        // The error is appended to the log line so failures stay visible even without a delegate.
        Logger2.log(3, "gdt_tag_callback", "onAdLoadFailed: " + ad + ", error: " + error);
        if (delegate == null) {
            return;
        }
        delegate.onAdLoadFailed(ad, error);
    }

    @Override
    public void onAdLoaded(TanAd ad) {
        Logger2.log(3, "gdt_tag_callback", "onAdLoaded: " + ad);
        if (delegate == null) {
            return;
        }
        delegate.onAdLoaded(ad);
    }

    @Override
    public void onAdShowFailed(TanAd ad, AdError adError) {
        Logger2.log(3, "gdt_tag_callback", "onAdShowFailed: " + ad + ", error: " + adError);
        if (delegate == null) {
            return;
        }
        delegate.onAdShowFailed(ad, adError);
    }

    @Override
    public void onReward(TanAd ad, Map rewardInfo) {
        Logger2.log(3, "gdt_tag_callback", "onReward: " + ad + ", rewardInfo: " + rewardInfo);
        if (delegate == null) {
            return;
        }
        delegate.onReward(ad, rewardInfo);
    }

    @Override
    public void onRewardFailed(TanAd ad, int errorCode, String errorMsg) {
        // errorCode is -1 when the adapter supplied none, and errorMsg may be null or empty.
        Logger2.log(3, "gdt_tag_callback", "onRewardFailed: " + ad + ", errorCode: " + errorCode + ", errorMsg: " + errorMsg);
        if (delegate == null) {
            return;
        }
        delegate.onRewardFailed(ad, errorCode, errorMsg);
    }
}
