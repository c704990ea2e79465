package com.applovin.mediation;

/** Stand-in for the AppLovin SDK (AppLovin and MAX): see stubs.ads.StubAds. */
public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getNetworkPlacement();

    String getRevenuePrecision();
}
