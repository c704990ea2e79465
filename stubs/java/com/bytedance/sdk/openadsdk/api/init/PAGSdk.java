/*
 * Init ignores its PAGConfig and posts only success; getSDKVersion returns a fixed string.
 */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

import stubs.ads.StubAds;

/** Stand-in for the Pangle SDK: see stubs.ads.StubAds. */
public final class PAGSdk {
    private PAGSdk() {
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    /** Init always succeeds. */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        StubAds.rememberContext(context);
        if (callback != null) {
            StubAds.post(callback::success);
        }
    }

    public static String getSDKVersion() {
        return "6.4.0.6";
    }
}
