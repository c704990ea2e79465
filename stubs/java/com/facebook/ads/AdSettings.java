package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public final class AdSettings {
    private static boolean sMixedAudience;
    private static final Set<String> sTestDevices = new HashSet<>();

    private AdSettings() {
    }

    public static void setMixedAudience(boolean mixedAudience) {
        sMixedAudience = mixedAudience;
    }

    public static boolean isMixedAudience() {
        return sMixedAudience;
    }

    /**
     * Ignored here; the Audience Network SDK sends these options with its requests.
     */
    public static void setDataProcessingOptions(String[] options) {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }

    public static void addTestDevice(String deviceIdHash) {
        sTestDevices.add(deviceIdHash);
    }

    public static void clearTestDevices() {
        sTestDevices.clear();
    }
}
