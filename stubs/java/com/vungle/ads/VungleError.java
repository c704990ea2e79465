package com.vungle.ads;

/** Stand-in for the Vungle (Liftoff) SDK: see stubs.ads.StubAds. */
public final class VungleError {
    /** Vungle's no-fill code. */
    public static final int NO_SERVE = 10001;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
