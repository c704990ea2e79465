/*
 * Holds the ad expiry time in milliseconds: one hour, 3600 × 1000 = 3,600,000.
 */
package com.qq.e.tan.adapter.mintegral.util;

public class MintergralConstants {

    public static final long AD_EXPIRE_TIME = 3600 * 1000L;
}
