package com.adsurge.adn.managers;

import com.adsurge.adn.ads.AdSurgeAdError;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public interface OnStartListener {
    void onStartComplete();

    void onStartFailed(AdSurgeAdError error);
}
