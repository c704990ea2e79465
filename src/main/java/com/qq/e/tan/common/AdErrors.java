/*
 * Central factory for the SDK's AdError values. create pairs a code with the given message or,
 * when that is null, with defaultMessage's text; of makes the same call. fromException sorts
 * exceptions into the three network codes. Codes defaultMessage does not list get "Unknown error".
 */
package com.qq.e.tan.common;

import com.qq.e.tan.util.AdError;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * The SDK's error codes and their default messages. A null message takes the default of its code.
 */
public final class AdErrors {
    /**
     * Shared instances whose texts match defaultMessage for -1 and 1000.
     */
    public static final AdError unknown = new AdError(-1, "Unknown error");
    public static final AdError AD_EMPTY = new AdError(1000, "No Fill");

    private AdErrors() {
    }

    public static AdError create(int code, String msg) {
        return new AdError(code, msg != null ? msg : defaultMessage(code));
    }

    public static AdError of(int code, String msg) {
        return create(code, msg);
    }

    /**
     * Network timeouts give 5001, other I/O failures 5002, anything else 5000.
     */
    public static AdError fromException(Exception e) {
        // SocketTimeoutException is an IOException, so it must be checked first or every timeout
        // would get 5002.
        if (e instanceof SocketTimeoutException) {
            // e.g. a read timeout becomes (5001, its message), or (5001, "Network error") when the
            // message is null.
            return create(5001, e.getMessage());
        }
        if (e instanceof IOException) {
            return create(5002, e.getMessage());
        }
        // A null exception gives 5000 with the default "Network error". Otherwise the message is
        // the exception's toString, class name included.
        return create(5000, e == null ? null : String.valueOf(e));
    }

    public static String defaultMessage(int code) {
        switch (code) {
            case 1000:
                return "No Fill";
            case 1001:
                return "Ad load timeout";
            case 1002:
                return "Ad is being shown, cannot load";
            case 2000:
                return "The aggregation service in this region is disabled";
            case 2001:
                return "No mediation config for this ad unit";
            case 2002:
                return "Ad format does not match the ad unit";
            case 2003:
                return "Banner size does not match the ad unit";
            case 3000:
                return "Privacy check failed";
            case 4002:
                return "SDK not started or config not received";
            case 5000:
            case 5001:
            case 5002:
                // All three network codes share one default text.
                return "Network error";
            case 7000:
                return "Ad show failed";
            case 7001:
                return "Ad not ready";
            default:
                return "Unknown error";
        }
    }
}
