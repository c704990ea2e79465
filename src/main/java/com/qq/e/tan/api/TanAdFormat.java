/*
 * Ad formats, each paired with an int type and a text label. formatFromString maps a label back
 * and fromInt maps a type back; both answer UNKNOWN rather than null for anything unmatched.
 */
package com.qq.e.tan.api;

import android.text.TextUtils;

public enum TanAdFormat {
    UNKNOWN(0, Constants.UNKNOWN),
    /**
     * 激励广告
     */
    REWARDED(1, Constants.REWARDED_LABEL),

    /**
     * 插页广告
     */
    INTERSTITIAL(2, Constants.INTERSTITIAL_LABEL),

    /**
     * 标准横幅
     */
    BANNER(3, Constants.BANNER_LABEL),

    /**
     * 大矩形横幅
     */
    MREC(4, Constants.MREC_LABEL),;

    public final int type;
    public final String label;

    TanAdFormat(int type,String label) {
        this.type = type;
        this.label = label;
    }

    public static TanAdFormat formatFromString(String label) {
        // isEmpty also catches null, which would throw if it reached the string switch.
        if (TextUtils.isEmpty(label)) {
            return UNKNOWN;
        }
        // Exact, case-sensitive match: "BANNER" gives BANNER, while "banner" gives UNKNOWN.
        switch (label) {
            case Constants.INTERSTITIAL_LABEL:
                return INTERSTITIAL;
            case Constants.REWARDED_LABEL:
                return REWARDED;
            case Constants.BANNER_LABEL:
                return BANNER;
            case Constants.MREC_LABEL:
                return MREC;
            default:
                return UNKNOWN;
        }
    }

    public static TanAdFormat fromInt(int type) {
        // Linear scan: fromInt(4) gives MREC and fromInt(9) gives UNKNOWN; types must stay
        // distinct, as the first match wins.
        for (TanAdFormat value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return UNKNOWN;
    }


    @Override
    public String toString() {
        return "TanAdFormat{label='" + label + '\'' + '}';
    }

    /**
     * Labels sit in a nested class so that the enum constructors and the case labels can use them
     * as constants.
     */
    public static class Constants {
        public static final String UNKNOWN = "unknown";
        public static final String MREC_LABEL = "MREC";
        public static final String BANNER_LABEL = "BANNER";
        public static final String INTERSTITIAL_LABEL = "INTERSTITIAL";
        public static final String REWARDED_LABEL = "REWARDED";

    }


}
