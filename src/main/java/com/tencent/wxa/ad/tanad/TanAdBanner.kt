/*
 * Wraps one TanAdView banner for a single ad position behind IAdBanner. The view and its listener
 * are set up at construction, and the listener drives everything after that. loadAd marks the
 * banner LOADING and starts the SDK load. The SDK callbacks then set LOADED or FAILED, call the
 * callback kept from the latest loadAd, and forward the event to the game's JS side through
 * sendJSEvent. Display and click events only reach JS and leave the status unchanged.
 */
package com.tencent.wxa.ad.tanad

import android.util.Log
import android.view.ViewGroup
import com.qq.e.tan.api.TanAd
import com.qq.e.tan.api.TanAdViewAdListener
import com.qq.e.tan.api.ads.TanAdView
import com.qq.e.tan.util.AdError
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.ad.BannerAdLoadParams
import com.tencent.wxa.extendbase.ad.BannerAdLoadStatus
import com.tencent.wxa.extendbase.ad.IAdBanner
import com.tencent.wxa.extendbase.ad.WxaAdErrorCode
import org.json.JSONObject

class TanAdBanner(val params: BannerAdLoadParams): IAdBanner {
    private val TAG = "TanAdBanner"

    private var loadStatus = BannerAdLoadStatus.INIT
    private val bannerView: TanAdView
    private var onAdLoadResult: ((BannerAdLoadStatus) -> Unit)? = null

    init {
        val activity = WxaExtendBaseContxt.curActivity?.get()
        // Uses the current activity while its weak reference is still alive, and otherwise builds
        // the view on the application context.
        val context = activity ?: WxaExtendBaseContxt.application
        bannerView = TanAdView(context, params.adPositionId)
        bannerView.setListener(object : TanAdViewAdListener {
            override fun onAdLoaded(ad: TanAd) {
                Log.i(TAG, "onAdLoaded. ad: $ad")
                loadStatus = BannerAdLoadStatus.LOADED
                // The status is updated before the callback runs, so a callback that calls
                // isLoaded or getAdStatus already sees the new value.
                onAdLoadResult?.invoke(loadStatus)
                sendJSEvent("onBannerAdLoaded", ad, 0)
            }

            override fun onAdDisplayed(ad: TanAd) {
                Log.i(TAG, "onAdDisplayed. ad: $ad")
                sendJSEvent("onBannerAdDisplayed", ad, 0)
            }

            override fun onAdClicked(ad: TanAd) {
                Log.i(TAG, "onAdClicked. ad: $ad")
                sendJSEvent("onBannerAdClicked", ad, 0)
            }

            override fun onAdLoadFailed(ad: TanAd, err: AdError) {
                Log.w(TAG, "onAdLoadFailed. ad: $ad, err: $err")
                loadStatus = BannerAdLoadStatus.FAILED
                onAdLoadResult?.invoke(loadStatus)
                sendJSEvent("onBannerAdLoadFailed", ad, WxaAdErrorCode.AD_LOAD_FAILED.code, err.errorMsg)
            }
        })
    }

    override fun getView(): ViewGroup {
        return bannerView
    }

    override fun isLoaded(): Boolean {
        return loadStatus == BannerAdLoadStatus.LOADED
    }

    override fun getAdStatus(): BannerAdLoadStatus {
        return loadStatus
    }

    override fun destroy() {
        bannerView.destroy()
    }

    override fun loadAd(callback: ((BannerAdLoadStatus) -> Unit)?) {
        // Only a load that is still running is refused; from INIT, LOADED or FAILED a new load
        // starts. A refused caller gets LOADING at once and its callback is not stored, so it
        // never hears the final result.
        if (loadStatus == BannerAdLoadStatus.LOADING) {
            Log.i(TAG, "loadAd. already loading")
            callback?.invoke(BannerAdLoadStatus.LOADING)
            return
        }
        this.onAdLoadResult = callback
        loadStatus = BannerAdLoadStatus.LOADING
        bannerView.loadAd()
    }

    fun sendJSEvent(eventName: String, ad: TanAd?, errorCode: Int, errorMsg: String? = null) {
        val gameAppId = params.gameAppId
        if (gameAppId.isNullOrEmpty()) {
            Log.w(TAG, "sendJSEvent: gameAppId is null")
            return
        }
        // Any exception while building or sending the payload is logged and dropped, so an SDK
        // listener callback never throws out of here.
        try {
            val json = TanAdUtils.tanAdToJson(ad)
            json.put("bannerId", params.bannerId)
            json.put("errCode", errorCode)
            // A null message becomes an empty string, so success events carry errCode 0 and errStr
            // "".
            json.put("errStr", errorMsg ?: "")
            json.put("adChannelType", "AdSurge_Mediation")
            WxaExtendBaseContxt.sendJSEvent(gameAppId, eventName, json)
        } catch (e: Exception) {
            Log.w(TAG, "sendJSEvent Error:" + e.message)
        }
    }
}
