package com.inmobi.ads;

/** Stand-in for the InMobi SDK: see stubs.ads.StubAds. */
public final class AdMetaInfo {
    AdMetaInfo() {
    }
}
