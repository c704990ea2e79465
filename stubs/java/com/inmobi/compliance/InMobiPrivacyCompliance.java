package com.inmobi.compliance;

/** Stand-in for the InMobi SDK: see stubs.ads.StubAds. */
public final class InMobiPrivacyCompliance {
    private InMobiPrivacyCompliance() {
    }

    public static void setDoNotSell(boolean doNotSell) {
    }
}
