package com.adsurge.adn.ads;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public final class AdConfig {
    public enum SoundState {
        MUTED,
        UNMUTED
    }

    private AdConfig() {
    }

    public static final class Builder {
        public Builder payload(String payload) {
            return this;
        }

        public Builder mute(SoundState state) {
            return this;
        }

        public AdConfig build() {
            return new AdConfig();
        }
    }
}
