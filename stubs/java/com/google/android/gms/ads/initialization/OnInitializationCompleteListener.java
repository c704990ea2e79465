package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
