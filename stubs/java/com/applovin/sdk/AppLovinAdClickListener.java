package com.applovin.sdk;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
