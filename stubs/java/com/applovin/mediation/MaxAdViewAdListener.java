package com.applovin.mediation;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
