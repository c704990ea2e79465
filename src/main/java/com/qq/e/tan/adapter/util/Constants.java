/*
 * Shared constants for the adapters: ad expiry durations, two fixed banner width and height pairs,
 * a default long, a conversion factor, two load-state codes and a map key.
 */
package com.qq.e.tan.adapter.util;

public class Constants {

    public static final String SDK_VERSION_UNKNOWN = "Unknown";

    /**
     * Durations are in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000, so the two- and four-hour
     * values are 7,200,000 and 14,400,000.
     */
    public static final int ONE_HOUR_AD_EXPIRE_TIME = 1 * 60 * 60 * 1000;

    public static final int TWO_HOURS_AD_EXPIRE_TIME = 2 * 60 * 60 * 1000;

    public static final int FOUR_HOURS_AD_EXPIRE_TIME = 4 * 60 * 60 * 1000;

    public static final int BANNER_320x50_WIDTH = 320;

    public static final int BANNER_320x50_HEIGHT = 50;

    public static final int BANNER_300x250_WIDTH = 300;

    public static final int BANNER_300x250_HEIGHT = 250;

    public static final long DEFAULT_LONG_VALUE = 0L;

    /**
     * ECPM 换算系数
     */
    public static final int ECPM_FACTOR = 1000000;

    public static final int LOAD_STATE_SUCCESS_BUT_NOT_HIGHEST = 5;

    public static final int LOAD_STATE_FAIL_REASON_ERROR = 2;

    public static final String KEY_MINI_APP_ID = "mini_app_id";
}
