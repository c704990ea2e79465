package com.vungle.ads;

import android.app.Activity;
import android.content.Context;

import stubs.ads.StubAds;

/**
 * Stand-in for the Vungle (Liftoff) SDK: the base of the stand-ins' ads (load with the no-fill rule,
 * playability and the full-screen play). See stubs.ads.StubAds.
 */
public abstract class BaseAd {
    protected final Context context;
    protected final String placementId;
    protected BaseAdListener adListener;
    private boolean playable;

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        StubAds.rememberContext(context);
    }

    protected void setListener(BaseAdListener listener) {
        adListener = listener;
    }

    /**
     * adMarkup is ignored here; the real SDK loads the bid response it carries.
     */
    public void load(String adMarkup) {
        StubAds.post(() -> {
            if (StubAds.noFill(placementId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(this, new VungleError(VungleError.NO_SERVE, StubAds.NO_FILL_MESSAGE));
                }
                return;
            }
            playable = true;
            onFilled();
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
        });
    }

    protected void onFilled() {
    }

    public boolean canPlayAd() {
        return playable;
    }

    /** Plays over the given context if it is an activity, else over the current activity. */
    public void play(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : StubAds.currentActivity();
        if (!playable || activity == null) {
            if (adListener != null) {
                adListener.onAdFailedToPlay(this, new VungleError(-1, "The ad is not playable or there is no activity to show it in"));
            }
            return;
        }
        playable = false;
        StubAds.showFullScreen(activity, placementId,
                this instanceof RewardedAd ? StubAds.REWARDED_COLOR : StubAds.INTERSTITIAL_COLOR, () -> {
                    if (adListener == null) {
                        return;
                    }
                    adListener.onAdStart(this);
                    adListener.onAdImpression(this);
                    // The reward fires as play starts here, while the real SDK rewards after the
                    // user completes the ad.
                    if (adListener instanceof RewardedAdListener) {
                        ((RewardedAdListener) adListener).onAdRewarded(this);
                    }
                }, () -> {
                    if (adListener != null) {
                        adListener.onAdEnd(this);
                    }
                });
    }
}
