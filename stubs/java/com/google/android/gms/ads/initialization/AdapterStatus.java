package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public interface AdapterStatus {
    enum State {
        NOT_READY,
        READY
    }

    State getInitializationState();

    String getDescription();

    int getLatency();
}
