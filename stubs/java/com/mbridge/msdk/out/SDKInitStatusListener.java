package com.mbridge.msdk.out;

/** Stand-in for the Mintegral (MBridge) SDK: see stubs.ads.StubAds. */
public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMessage);
}
