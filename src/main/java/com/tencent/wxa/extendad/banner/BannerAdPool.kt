/*
 * Tracks banners by id in two places. bannerIdRecord holds the ids allowed to show and is checked
 * by enable. containerMap holds containers that have a window. Destroying an id removes it from
 * both.
 */
package com.tencent.wxa.extendad.banner

import android.util.Log
import java.util.HashMap
import java.util.LinkedHashSet

class BannerAdPool {
    private val TAG = "BannerAdPool"

    private val containerMap = HashMap<String, BannerAdContainer>()
    private val bannerIdRecord: MutableSet<String> = LinkedHashSet<String>()

    fun addBannerAd(bannerId: String, bannerAdContainer: BannerAdContainer) {
        // A previous container under the same id is destroyed before it is replaced.
        if (containerMap[bannerId] != null) {
            containerMap[bannerId]?.destroy()
        }
        containerMap[bannerId] = bannerAdContainer
    }

    fun recordBannerAd(bannerId: String) {
        bannerIdRecord.add(bannerId)
    }

    fun destroyBannerAd(bannerId: String) {
        bannerIdRecord.remove(bannerId)
        containerMap.remove(bannerId)?.destroy()
        Log.i(TAG, "BannerAdContainer destroyed with ID: $bannerId")
    }

    fun destroyAllBannerAds() {
        // Each container is destroyed first, and then both collections are cleared.
        containerMap.values.forEach { it.destroy() }
        bannerIdRecord.clear()
        containerMap.clear()
        Log.i(TAG, "All banner ads destroyed")
    }

    fun getBannerAd(bannerId: String): BannerAdContainer? {
        return containerMap[bannerId]
    }

    fun enable(bannerId: String): Boolean {
        return bannerIdRecord.contains(bannerId)
    }
}
