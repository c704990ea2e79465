package com.tradplus.ads.open;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the TradPlus SDK: see stubs.ads.StubAds. */
public final class TradPlusSdk {
    private static TradPlusInitListener sInitListener;

    private TradPlusSdk() {
    }

    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        sInitListener = listener;
    }

    /** Init always succeeds. */
    public static void initSdk(Context context, String appId) {
        StubAds.rememberContext(context);
        final TradPlusInitListener listener = sInitListener;
        if (listener != null) {
            StubAds.post(listener::onInitSuccess);
        }
    }

    /**
     * These privacy setters do nothing here; the real SDK keeps the choices for its ad sources.
     */
    public static void setCOPPAIsAgeRestrictedUser(Context context, boolean ageRestricted) {
    }

    public static void setCCPADoNotSell(Context context, boolean doNotSell) {
    }

    public static void setGDPRDataCollection(Context context, int level) {
    }

    public static String getSdkVersion() {
        return "13.1.0";
    }
}
