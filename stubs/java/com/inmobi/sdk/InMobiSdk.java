package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

import stubs.ads.StubAds;

/** Stand-in for the InMobi SDK: see stubs.ads.StubAds. */
public final class InMobiSdk {
    public enum LogLevel {
        NONE,
        ERROR,
        DEBUG
    }

    private InMobiSdk() {
    }

    /** Init always succeeds (a null error). */
    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        StubAds.rememberContext(context);
        if (listener != null) {
            StubAds.post(() -> listener.onInitializationComplete(null));
        }
    }

    /**
     * This and the setters below are empty here, unlike the InMobi SDK, which acts on them.
     */
    public static void setIsAgeRestricted(boolean ageRestricted) {
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static String getVersion() {
        return "10.8.0";
    }

    public static void setPartnerGDPRConsent(JSONObject consent) {
    }

    public static String getToken(Map<String, String> extras, String keywords) {
        return StubAds.bidderToken("inmobi");
    }

    public static void setApplicationMuted(boolean muted) {
    }
}
