package com.inmobi.sdk;

/** Stand-in for the InMobi SDK: see stubs.ads.StubAds. */
public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
