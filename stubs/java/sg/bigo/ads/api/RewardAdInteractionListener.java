package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
