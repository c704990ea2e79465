package com.adsurge.adn.ads;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public final class AdSurgeAdError {
    /** AdSurge's no-fill code. */
    public static final int NO_FILL = 204;

    private final int errorCode;
    private final String errorMsg;

    public AdSurgeAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
