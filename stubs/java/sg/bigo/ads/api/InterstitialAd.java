package sg.bigo.ads.api;

import android.app.Activity;

import stubs.ads.StubAds;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public final class InterstitialAd extends StubBigoAds {
    InterstitialAd(String slotId) {
        super(slotId);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Shows a green placeholder dialog rather than a real ad creative.
        showFullScreen(activity, StubAds.INTERSTITIAL_COLOR);
    }
}
