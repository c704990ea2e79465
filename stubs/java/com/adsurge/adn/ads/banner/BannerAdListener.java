package com.adsurge.adn.ads.banner;

import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public interface BannerAdListener {
    void onAdLoaded(AdSurgeAd ad);

    void onAdFailed(AdSurgeAdError error);

    void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error);

    void onAdImpression(AdSurgeAd ad);

    void onAdClicked(AdSurgeAd ad);

    void onAdDismissed(AdSurgeAd ad);
}
