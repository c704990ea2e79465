/*
 * Keeps both privacy flags in static fields, so each starts false and holds for the whole process.
 */
package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public final class AppLovinPrivacySettings {
    private static boolean sDoNotSell;
    private static boolean sHasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setDoNotSell(boolean doNotSell) {
        sDoNotSell = doNotSell;
    }

    public static boolean isDoNotSell() {
        return sDoNotSell;
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        sHasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent() {
        return sHasUserConsent;
    }
}
