package com.google.android.gms.ads.initialization;

import java.util.Map;

/** Stand-in for the Google Mobile Ads SDK (AdMob): see stubs.ads.StubAds. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
