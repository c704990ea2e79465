/*
 * Relays each of the five ad-view listener callbacks to an optional delegate. Each call and its
 * arguments are first logged at level 3 under "gdt_tag_callback". With no delegate set, callbacks
 * are only logged.
 */
package com.qq.e.tan.adview;

import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.api.TanAdViewAdListener;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.util.AdError;

public final class ListenerProxy implements TanAdViewAdListener {

    /**
     * Public and replaceable at any time. Each callback checks it when it is called, so a change
     * takes effect from the next callback.
     */
    public TanAdViewAdListener delegate;

    @Override
    public final void onAdLoaded(TanAd ad) {
        Logger2.log(3, "gdt_tag_callback", "onAdLoaded: " + ad);
        if (delegate != null) {
            delegate.onAdLoaded(ad);
        }
    }

    @Override
    public final void onAdLoadFailed(TanAd noAd, AdError error) {
        Logger2.log(3, "gdt_tag_callback", "onAdLoadFailed: " + noAd + ", error: " + error);
        if (delegate != null) {
            delegate.onAdLoadFailed(noAd, error);
        }
    }

    @Override
    public final void onAdDisplayed(TanAd ad) {
        Logger2.log(3, "gdt_tag_callback", "onAdDisplayed: " + ad);
        if (delegate != null) {
            delegate.onAdDisplayed(ad);
        }
    }

    @Override
    public final void onAdShowFailed(TanAd ad, AdError error) {
        Logger2.log(3, "gdt_tag_callback", "onAdShowFailed: " + ad + ", error: " + error);
        if (delegate != null) {
            delegate.onAdShowFailed(ad, error);
        }
    }

    @Override
    public final void onAdClicked(TanAd ad) {
        Logger2.log(3, "gdt_tag_callback", "onAdClicked: " + ad);
        if (delegate != null) {
            delegate.onAdClicked(ad);
        }
    }
}
