package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public interface AppLovinAd {
    String getZoneId();
}
