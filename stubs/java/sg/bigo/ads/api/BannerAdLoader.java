package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public final class BannerAdLoader {
    private final AdLoadListener<BannerAd> listener;

    private BannerAdLoader(AdLoadListener<BannerAd> listener) {
        this.listener = listener;
    }

    public void loadAd(BannerAdRequest request) {
        // Loads every slot id not starting with nofill, with no server request, unlike the real
        // SDK.
        StubBigoAds.load(request.slotId, listener, () -> new BannerAd(request.slotId, request.size));
    }

    public static final class Builder {
        private AdLoadListener<BannerAd> listener;

        public Builder withAdLoadListener(AdLoadListener<BannerAd> listener) {
            this.listener = listener;
            return this;
        }

        public BannerAdLoader build() {
            return new BannerAdLoader(listener);
        }
    }
}
