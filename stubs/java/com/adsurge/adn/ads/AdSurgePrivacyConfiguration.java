package com.adsurge.adn.ads;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public final class AdSurgePrivacyConfiguration {
    private static boolean sUserConsent;
    private static boolean sDoNotSell;
    private static boolean sAgeRestrictedUser;

    private AdSurgePrivacyConfiguration() {
    }

    public static void setUserConsent(boolean consent) {
        sUserConsent = consent;
    }

    public static void setDoNotSell(boolean doNotSell) {
        sDoNotSell = doNotSell;
    }

    public static void setAgeRestrictedUser(boolean ageRestricted) {
        sAgeRestrictedUser = ageRestricted;
    }

    public static boolean hasUserConsent() {
        return sUserConsent;
    }

    public static boolean isDoNotSell() {
        return sDoNotSell;
    }

    public static boolean isAgeRestrictedUser() {
        return sAgeRestrictedUser;
    }
}
