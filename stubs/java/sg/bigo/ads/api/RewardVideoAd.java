package sg.bigo.ads.api;

import android.app.Activity;

import stubs.ads.StubAds;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public final class RewardVideoAd extends StubBigoAds {
    RewardVideoAd(String slotId) {
        super(slotId);
    }

    public void setAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Shows over the current activity (the last one the stand-ins saw). */
    public void show() {
        showFullScreen(null, StubAds.REWARDED_COLOR);
    }

    public void show(Activity activity) {
        showFullScreen(activity, StubAds.REWARDED_COLOR);
    }
}
