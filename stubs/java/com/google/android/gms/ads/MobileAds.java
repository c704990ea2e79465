package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

import stubs.ads.StubAds;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public final class MobileAds {
    private static RequestConfiguration sRequestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean sAppMuted;

    private MobileAds() {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return sRequestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        sRequestConfiguration = configuration;
    }

    /** Init always succeeds: the MobileAds entry is READY. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final AdapterStatus ready = new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public String getDescription() {
                return "Ready";
            }

            @Override
            public int getLatency() {
                return 0;
            }
        };
        // This stub reports only the MobileAds entry, whereas the SDK also lists each mediation
        // adapter's status.
        final Map<String, AdapterStatus> map = Collections.singletonMap("com.google.android.gms.ads.MobileAds", ready);
        if (listener != null) {
            StubAds.post(() -> listener.onInitializationComplete(() -> map));
        }
    }

    public static VersionInfo getVersion() {
        // This stub returns a fixed version, whatever SDK the app links.
        return new VersionInfo(23, 6, 0);
    }

    public static void setAppMuted(boolean muted) {
        // This stub only stores the flag, whereas the SDK mutes ad audio with it.
        sAppMuted = muted;
    }
}
