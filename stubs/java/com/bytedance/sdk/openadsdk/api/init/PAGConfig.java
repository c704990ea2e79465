package com.bytedance.sdk.openadsdk.api.init;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public final class PAGConfig {
    private final String appId;

    private PAGConfig(String appId) {
        this.appId = appId;
    }

    public static final class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setPackageName(String packageName) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        /**
         * Ignored in this stub; Pangle records the consent value.
         */
        public Builder setGDPRConsent(int consent) {
            return this;
        }

        public Builder setPAConsent(int consent) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(appId);
        }
    }
}
