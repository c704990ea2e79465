package com.tradplus.ads.base.bean;

/** Stand-in for the TradPlus SDK: see stubs.ads.StubAds. */
public final class TPAdError {
    /** TradPlus's no-fill code. */
    public static final int NO_FILL = 5;

    private final int errorCode;
    private final String errorMsg;

    public TPAdError(int errorCode, String errorMsg) {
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
