package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public interface AdInteractionListener {
    void onAdError(AdError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
