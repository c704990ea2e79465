package com.adsurge.adn.managers;

import android.content.Context;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public final class AdSurgeAdSdkInitConfig {
    final Context context;
    final String appId;

    private AdSurgeAdSdkInitConfig(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static final class Builder {
        private Context context;
        private String appId;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdSurgeAdSdkInitConfig build() {
            return new AdSurgeAdSdkInitConfig(context, appId);
        }
    }
}
