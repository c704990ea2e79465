/*
 * Forwards each interstitial callback to an optional delegate after logging it under the tag
 * gdt_tag_callback. When no delegate is set, the call is logged and then dropped.
 */
package com.qq.e.tan.interstitial;

import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdListener;
import com.qq.e.tan.api.TanInterstitialAdListener;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.util.AdError;

public final class InterstitialListenerProxy implements TanInterstitialAdListener {
    /**
     * May be null or replaced at any time; each method reads it once into a local, so the null
     * check and the call see the same listener.
     */
    public TanInterstitialAdListener delegate;

    @Override
    public final void onAdClicked(TanAd tanAd) {
        // Logs at level 3 before the null check, so callbacks are visible even with no delegate
        // attached.
        Logger2.log(3, "gdt_tag_callback", "onAdClicked: " + tanAd);
        TanAdListener tanAdListener = this.delegate;
        if (tanAdListener == null) {
            return;
        }
        tanAdListener.onAdClicked(tanAd);
    }

    @Override
    public final void onAdClosed(TanAd tanAd) {
        Logger2.log(3, "gdt_tag_callback", "onAdClosed: " + tanAd);
        TanInterstitialAdListener adListener = this.delegate;
        if (adListener == null) {
            return;
        }
        adListener.onAdClosed(tanAd);
    }

    @Override
    public final void onAdDisplayed(TanAd tanAd) {
        Logger2.log(3, "gdt_tag_callback", "onAdDisplayed: " + tanAd);
        TanAdListener tanAdListener = this.delegate;
        if (tanAdListener == null) {
            return;
        }
        tanAdListener.onAdDisplayed(tanAd);
    }

    @Override
    public final void onAdLoadFailed(TanAd tanAd, AdError AdError) {
        Logger2.log(3, "gdt_tag_callback", "onAdLoadFailed: " + tanAd + ", error: " + AdError);
        TanAdListener tanAdListener = this.delegate;
        if (tanAdListener == null) {
            return;
        }
        tanAdListener.onAdLoadFailed(tanAd, AdError);
    }

    @Override
    public final void onAdLoaded(TanAd tanAd) {
        Logger2.log(3, "gdt_tag_callback", "onAdLoaded: " + tanAd);
        TanAdListener tanAdListener = this.delegate;
        if (tanAdListener == null) {
            return;
        }
        tanAdListener.onAdLoaded(tanAd);
    }

    @Override
    public final void onAdShowFailed(TanAd tanAd, AdError AdError) {
        Logger2.log(3, "gdt_tag_callback", "onAdShowFailed: " + tanAd + ", error: " + AdError);
        TanInterstitialAdListener adListener = this.delegate;
        if (adListener == null) {
            return;
        }
        adListener.onAdShowFailed(tanAd, AdError);
    }
}
