package com.inmobi.ads;

/** Stand-in for the InMobi SDK: see stubs.ads.StubAds. */
public final class InMobiAdRequestStatus {
    /**
     * This stub keeps only three of the SDK's many status codes.
     */
    public enum StatusCode {
        NO_ERROR,
        NETWORK_UNREACHABLE,
        REQUEST_INVALID
    }

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
