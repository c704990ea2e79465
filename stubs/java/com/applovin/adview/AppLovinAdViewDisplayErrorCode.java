package com.applovin.adview;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
