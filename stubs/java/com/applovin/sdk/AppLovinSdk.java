package com.applovin.sdk;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class AppLovinSdk {
    public static final String VERSION = "13.0.1";

    private static AppLovinSdk sInstance;

    private final AppLovinAdService adService = new AppLovinAdService();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        StubAds.rememberContext(context);
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    /** Init always succeeds. */
    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        // The configuration is ignored in this stub, whereas AppLovin starts the SDK with its SDK
        // key.
        if (listener != null) {
            StubAds.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
        }
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
