package com.qq.e.tan.adapter.util;

/**
 * Utility class for ad expiration checking.
 */
public class AdExpirationUtils {

    /**
     * Check if an ad has expired based on its timestamp and expiration duration.
     *
     * @param impressionTimestamp The timestamp (in milliseconds) when the ad was successfully loaded
     * @param expirationMillis    The duration (in milliseconds) during which the ad will be valid
     * @return true if the ad has expired, false otherwise
     */
    public static boolean isAdExpired(long impressionTimestamp, long expirationMillis) {
        // Strict comparison: exactly at timestamp plus duration the ad is still valid; the
        // timestamp must be wall-clock epoch milliseconds.
        return System.currentTimeMillis() > (impressionTimestamp + expirationMillis);
    }

}
