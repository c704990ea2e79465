package com.vungle.ads;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public final class VunglePrivacySettings {
    private static String sGdprStatus = "unknown";
    private static String sCcpaStatus = "opted_in";
    private static boolean sCoppa;

    private VunglePrivacySettings() {
    }

    /**
     * consentMessageVersion is ignored here; the real SDK stores it.
     */
    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        sGdprStatus = optIn ? "opted_in" : "opted_out";
    }

    public static void setCOPPAStatus(boolean isUserCoppa) {
        sCoppa = isUserCoppa;
    }

    public static void setCCPAStatus(boolean optIn) {
        sCcpaStatus = optIn ? "opted_in" : "opted_out";
    }

    public static String getGDPRStatus() {
        return sGdprStatus;
    }

    public static String getCCPAStatus() {
        return sCcpaStatus;
    }
}
