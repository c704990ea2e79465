package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public final class BannerAdRequest {
    final String slotId;
    final AdSize size;

    private BannerAdRequest(String slotId, AdSize size) {
        this.slotId = slotId;
        this.size = size;
    }

    public static final class Builder {
        private String slotId;
        private AdSize size = AdSize.BANNER;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder withAdSizes(AdSize... adSizes) {
            if (adSizes.length > 0) {
                size = adSizes[0];
            }
            return this;
        }

        /**
         * Ignores the payload here; the real SDK loads the bid ad from it.
         */
        public Builder withBid(String payload) {
            return this;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(slotId, size);
        }
    }
}
