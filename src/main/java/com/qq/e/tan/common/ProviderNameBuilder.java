package com.qq.e.tan.common;

import android.text.TextUtils;

/**
 * Builds the name of a network's helper class (AdnInitializer, BidderTokenProviderImpl,
 * NoticeUrlProviderImpl) from a class name of that network: the last two segments are dropped, so
 * "com.qq.e.tan.adapter.admob.reward.AdMobRewardVideoAdAdapter" and
 * "com.qq.e.tan.adapter.admob.util.AdmobManager" both give "com.qq.e.tan.adapter.admob", and the
 * suffix (".util.AdnInitializer" ...) is appended.
 */
public final class ProviderNameBuilder {

    private ProviderNameBuilder() {
    }

    /**
     * Returns null when className has fewer than three segments.
     */
    public static String build(String className, String suffix) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        int last = className.lastIndexOf('.');
        int networkEnd = last > 0 ? className.lastIndexOf('.', last - 1) : -1;
        if (networkEnd <= 0) {
            return null;
        }
        return className.substring(0, networkEnd) + suffix;
    }
}
