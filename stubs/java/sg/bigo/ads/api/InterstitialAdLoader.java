package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public final class InterstitialAdLoader {
    private final AdLoadListener<InterstitialAd> listener;

    private InterstitialAdLoader(AdLoadListener<InterstitialAd> listener) {
        this.listener = listener;
    }

    public void loadAd(InterstitialAdRequest request) {
        // Loads every slot id not starting with nofill, with no server request, unlike the real
        // SDK.
        StubBigoAds.load(request.slotId, listener, () -> new InterstitialAd(request.slotId));
    }

    public static final class Builder {
        private AdLoadListener<InterstitialAd> listener;

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoader build() {
            return new InterstitialAdLoader(listener);
        }
    }
}
