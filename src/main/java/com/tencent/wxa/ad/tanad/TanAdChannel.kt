/*
 * Connects the TAN ad SDK to the IAdChannel contract for rewarded and interstitial ads, and relays
 * every SDK callback to the game's JavaScript as a named event. init moves tanSdkStatus through
 * its states, and each preload or show call checks that status first. A preload builds a fresh SDK
 * ad object with a listener, then posts loadAd to the main thread. The listener caches the loaded
 * TanAd, clears the loading flag and emits events. A show call remembers the hosting Activity
 * weakly, so that close or failure callbacks can finish it. sendJSEvent only delivers once some
 * preload or show call has stored a non-empty gameAppId.
 */
package com.tencent.wxa.ad.tanad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.qq.e.tan.api.ServerSideVerificationOptions
import com.qq.e.tan.api.TanAd
import com.qq.e.tan.api.TanInterstitialAdListener
import com.qq.e.tan.api.TanRewardVideoAdListener
import com.qq.e.tan.api.ads.TanInterstitialAd
import com.qq.e.tan.api.ads.TanRewardedAd
import com.qq.e.tan.managers.OnAdnInitListener
import com.qq.e.tan.managers.OnStartListener
import com.qq.e.tan.managers.TANAdSdk
import com.qq.e.tan.util.AdError
import com.tencent.wxa.extendbase.MainHandler
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.ad.AdCommonUtils
import com.tencent.wxa.extendbase.ad.AdInitListener
import com.tencent.wxa.extendbase.ad.AdTransparentActivity
import com.tencent.wxa.extendbase.ad.AdType
import com.tencent.wxa.extendbase.ad.BannerAdLoadParams
import com.tencent.wxa.extendbase.ad.IAdBanner
import com.tencent.wxa.extendbase.ad.IAdChannel
import com.tencent.wxa.extendbase.ad.InterstitialAdLoadParams
import com.tencent.wxa.extendbase.ad.RewardAdLoadParams
import com.tencent.wxa.extendbase.ad.WxaAdErrorCode
import java.lang.ref.WeakReference
import org.json.JSONObject

class TanAdChannel : IAdChannel {
    /**
     * States of SDK start-up. Only TAN_SDK_INIT_SUCCESS lets preload, show, validity checks and
     * the debug page go ahead.
     */
    enum class TanSdkStatus {
        TAN_SDK_NOT_INIT,
        TAN_SDK_DOING_INIT,
        TAN_SDK_INIT_SUCCESS,
        TAN_SDK_INIT_FAILED
    }

    private val TAG = "TanAdChannel"
    private var tanSdkStatus: TanSdkStatus = TanSdkStatus.TAN_SDK_NOT_INIT
    private var rewardVideoAd: TanRewardedAd? = null
    private var interstitialAd: TanInterstitialAd? = null

    @Volatile
    private var isRewardLoading = false

    @Volatile
    private var isInterstitialLoading = false
    /**
     * The TanAd handed over by the last successful load, kept to re-send on cache hits and to
     * build getAdInfo JSON. A later load failure does not clear it.
     */
    private var rewardCacheTanAd: TanAd? = null
    private var interstitialCacheTanAd: TanAd? = null
    /**
     * Set by every preload and show call. Until it is non-empty, sendJSEvent drops all events.
     */
    private var gameAppId: String? = null
    private var rewardAdParams: RewardAdLoadParams? = null
    private var interstitialAdParams: InterstitialAdLoadParams? = null
    /**
     * The Activity given to the latest show call. It is held weakly, and finishTransparentActivity
     * finishes and forgets it.
     */
    private var transparentActivityRef: WeakReference<Activity>? = null
    override fun init(context: Context, appId: String, appKey: String?, listener: AdInitListener?) {
        Log.i(TAG, "tan ad init.status = ${tanSdkStatus}")
        // While a start-up is running, a second init call is answered with a DOING_INIT failure,
        // not queued. The else branch covers both NOT_INIT and INIT_FAILED, so a failed start can
        // be retried.
        if (tanSdkStatus == TanSdkStatus.TAN_SDK_INIT_SUCCESS) {
            listener?.onInitSuccess()
        } else if (tanSdkStatus == TanSdkStatus.TAN_SDK_DOING_INIT) {
            listener?.onInitFailed(
                "tan sdk is doing init",
                WxaAdErrorCode.DOING_INIT.code
            )
        } else {
            tanSdkStatus = TanSdkStatus.TAN_SDK_DOING_INIT
            // The SDK needs init to finish before start is called, so the two calls must stay in
            // this order.
            TANAdSdk.getInstance().init(context, appId)
            //开始初始化sdk,请在init完成后再调用该方法
            TANAdSdk.getInstance().start(object : OnStartListener {
                override fun onStartFailed(err: AdError) {
                    Log.e(TAG, "tan ad start failed. error = $err")
                    tanSdkStatus = TanSdkStatus.TAN_SDK_INIT_FAILED
                    listener?.onInitFailed(err.errorMsg, err.errorCode)
                }

                // Completing start alone does not mark success; the status only becomes
                // INIT_SUCCESS in onAdnInitComplete below.
                override fun onStartComplete() {
                    Log.i(TAG, "tan ad start success")
                }
            }, object : OnAdnInitListener {
                override fun onAdnInitComplete(adnList: MutableList<String>) {
                    Log.i(TAG, "tan ad adn init complete. adnList: $adnList")
                    tanSdkStatus = TanSdkStatus.TAN_SDK_INIT_SUCCESS
                    AdCommonUtils.setGaid()
                    listener?.onInitSuccess()
                }
            })
        }
    }

    override fun getChannelName(): String = "AdSurge_Mediation"

    override fun preloadRewardAd(
        appId: String,
        params: RewardAdLoadParams
    ) {
        this.gameAppId = appId
        // Before a successful init, the load-failure event is sent right away and carries the
        // requested adPositionId, because no SDK ad exists to report on.
        if (tanSdkStatus != TanSdkStatus.TAN_SDK_INIT_SUCCESS) {
            Log.w(TAG, "preloadRewardAd: tan sdk is not init")
            sendJSEvent(
                "onGameRewardAdLoadFailed", null, mapOf(
                    "errCode" to WxaAdErrorCode.NOT_INITIALIZED.code,
                    "errStr" to "tan sdk is not init",
                    "adPositionId" to params.adPositionId
                )
            )
            return
        }
        // A repeat request is dropped only when it is for the same position that is loading now. A
        // request for another position goes on and replaces rewardVideoAd.
        if (isRewardLoading && params.adPositionId == this.rewardAdParams?.adPositionId) {
            Log.w(
                TAG,
                "preloadRewardAd: reward ad is loading. adPositionId: ${params.adPositionId}"
            )
            return
        }
        // Cache hit: the ad must be valid for this position, a TanAd must be cached and no forced
        // refresh may be asked for. The stored ad is then announced as loaded again, with no new
        // request.
        if (isRewardAdValid(params.adPositionId) && rewardCacheTanAd != null && !params.isForceRefresh) {
            Log.i(
                TAG,
                "preloadRewardAd: reward ad is valid. use cache ad ${rewardCacheTanAd} params: $params"
            )
            sendJSEvent("onGameRewardAdLoaded", rewardCacheTanAd, null)
            return
        }
        // The flag and params are stored before the ad object is created, so isRewardAdValid
        // already compares against the new position id.
        isRewardLoading = true
        this.rewardAdParams = params
        Log.i(
            TAG,
            "preloadRewardAd: start loading reward ad. rewardAdParams: $params"
        )
        AdCommonUtils.setGaid()
        // Built with the current Activity if one is still alive, and otherwise with the
        // Application context.
        rewardVideoAd = TanRewardedAd(
            (WxaExtendBaseContxt.curActivity?.get() ?: WxaExtendBaseContxt.getApplication()),
            params.adPositionId
        )
        rewardVideoAd?.setListener(object : TanRewardVideoAdListener {
            override fun onReward(
                ad: TanAd,
                data: MutableMap<String, Any>?
            ) {
                Log.i(TAG, "reward ad on reward: $data ad: $ad")
                sendJSEvent("onGameRewardReceived", ad, null)
            }

            override fun onAdClosed(ad: TanAd) {
                Log.i(TAG, "reward ad closed. ad: $ad")
                sendJSEvent("onGameRewardAdClose", ad, null)
                finishTransparentActivity()
            }

            // The only path that fills rewardCacheTanAd. It also ends the loading state, so later
            // preloads for this position are no longer ignored.
            override fun onAdLoaded(ad: TanAd) {
                Log.i(TAG, "reward ad loaded. ad: $ad")
                isRewardLoading = false
                rewardCacheTanAd = ad
                sendJSEvent("onGameRewardAdLoaded", ad, null)
            }

            // Lets the transparent host Activity know the ad is on screen, then sends both a show
            // and an expose event for the same display.
            override fun onAdDisplayed(ad: TanAd) {
                Log.i(TAG, "reward ad displayed. ad: $ad")
                (transparentActivityRef?.get() as? AdTransparentActivity)?.onAdShow()
                sendJSEvent("onGameRewardAdShow", ad, null)
                sendJSEvent("onGameRewardAdExpose", ad, null)
            }

            override fun onAdClicked(ad: TanAd) {
                Log.i(TAG, "reward ad clicked. ad: $ad")
                sendJSEvent("onGameRewardAdClick", ad, null)
            }

            // The show-failure event carries no errCode or errStr, only the ad fields. The host
            // Activity is finished because nothing is left to show in it.
            override fun onAdShowFailed(ad: TanAd, err: AdError) {
                Log.i(
                    TAG,
                    "reward ad onAdShowFailed: ${err.errorMsg}, code: ${err.errorCode} ad: $ad"
                )
                sendJSEvent("onGameRewardAdShowFailed", ad, null)
                finishTransparentActivity()
            }

            override fun onAdLoadFailed(ad: TanAd, err: AdError) {
                Log.e(
                    TAG,
                    "reward ad load failed: ${err.errorMsg}, code: ${err.errorCode} ad: $ad"
                )
                // Clearing the flag lets the next preload retry. The event reports the channel's
                // AD_LOAD_FAILED code, while the SDK code goes only to the log.
                isRewardLoading = false
                sendJSEvent(
                    "onGameRewardAdLoadFailed", ad, mapOf(
                        "errCode" to WxaAdErrorCode.AD_LOAD_FAILED.code,
                        "errStr" to err.errorMsg
                    )
                )
            }
        })
        // The builder only receives a userId or customData that is not empty; null or empty values
        // are left unset.
        val serverSideVerificationOption = ServerSideVerificationOptions.Builder().apply {
            if (params.userId.isNullOrEmpty().not()) {
                setUserId(params.userId)
            }
            if (params.customData.isNullOrEmpty().not()) {
                setCustomData(params.customData)
            }
        }.build()
        rewardVideoAd?.setServerSideVerificationOptions(serverSideVerificationOption)
        if (params.reportData.isNullOrEmpty().not()) {
            rewardVideoAd?.setDevCustomInfo(params.reportData)
        }

        // Loading runs later on the main thread, so isRewardLoading is already true when this
        // method returns.
        MainHandler.postInMainThread { rewardVideoAd?.loadAd() }
    }

    /**
     * A null or empty positionId skips the position check. For example, with loaded position "a",
     * a query for "b" gives false, while "" or null gives true whenever the SDK is ready and the
     * ad reports isValid.
     */
    override fun isRewardAdValid(positionId: String?): Boolean {
        var adPositionIdMatch = true
        if (positionId?.isNotEmpty() == true) {
            adPositionIdMatch = positionId == rewardAdParams?.adPositionId
        }
        return tanSdkStatus == TanSdkStatus.TAN_SDK_INIT_SUCCESS && adPositionIdMatch && rewardVideoAd?.isValid == true
    }

    override fun showRewardAd(
        activity: Activity,
        appId: String,
        data: JSONObject?
    ) {
        this.gameAppId = appId
        // The Activity is stored before the validity check, so the failure branch below can finish
        // it too.
        transparentActivityRef = WeakReference(activity)
        if (!isRewardAdValid()) {
            Log.w(TAG, "showRewardAd: reward ad is not valid")
            // Falls back to an empty id when no reward preload has stored params yet.
            val adPositionId = rewardAdParams?.adPositionId ?: ""
            sendJSEvent(
                "onGameRewardAdShowFailed",
                null,
                extendData = mapOf(
                    "errCode" to WxaAdErrorCode.AD_INVALID.code,
                    "errStr" to "reward ad is not valid",
                    "adPositionId" to adPositionId
                )
            )
            finishTransparentActivity()
            return
        }
        // Volume defaults to on when data is null or has no volumeOn key.
        val volumeOn = data?.optBoolean("volumeOn", true) ?: true
        rewardVideoAd?.setVolumeOn(volumeOn)
        // optString returns an empty string for a missing key, so an empty value is skipped and
        // the report data given at preload stays.
        val reportData = data?.optString("reportData")
        if (reportData.isNullOrEmpty().not()) {
            rewardVideoAd?.setDevCustomInfo(reportData)
        }
        // showAd is posted to the main thread, so any show callbacks come after this method has
        // returned.
        MainHandler.postInMainThread {
            rewardVideoAd?.showAd(activity)
        }
    }

    override fun preloadInterstitialAd(
        appId: String,
        params: InterstitialAdLoadParams
    ) {
        this.gameAppId = appId
        if (tanSdkStatus != TanSdkStatus.TAN_SDK_INIT_SUCCESS) {
            Log.w(TAG, "preloadInterstitialAd: tan sdk is not init")
            sendJSEvent(
                "onGameInterAdLoadFailed", null, mapOf(
                    "errCode" to WxaAdErrorCode.NOT_INITIALIZED.code,
                    "errStr" to "tan sdk is not init",
                    "adPositionId" to params.adPositionId
                )
            )
            return
        }
        if (isInterstitialLoading && params.adPositionId == this.interstitialAdParams?.adPositionId) {
            Log.w(
                TAG,
                "preloadInterstitialAd: interstitial ad is loading. " +
                        "adPositionId: ${params.adPositionId} appId: ${this.gameAppId}"
            )
            return
        }

        // Same cache rule as for rewarded ads: valid for the position, a TanAd cached and no
        // forced refresh.
        if (isInterstitialAdValid(params.adPositionId) && interstitialCacheTanAd != null && !params.isForceRefresh) {
            Log.i(
                TAG,
                "preloadInterstitialAd: interstitial ad is valid. use cache. tanAd: $interstitialCacheTanAd"
            )
            sendJSEvent("onGameInterAdLoaded", interstitialCacheTanAd, null)
            return
        }

        AdCommonUtils.setGaid()
        // Params are stored before the ad object is created, so isInterstitialAdValid matches
        // against the new position. Unlike rewarded ads, no server-side verification options are
        // set.
        this.interstitialAdParams = params
        isInterstitialLoading = true
        interstitialAd = TanInterstitialAd(
            (WxaExtendBaseContxt.curActivity?.get() ?: WxaExtendBaseContxt.getApplication()),
            params.adPositionId
        )
        interstitialAd?.setListener(object : TanInterstitialAdListener {
            override fun onAdClosed(ad: TanAd) {
                Log.i(TAG, "interstitial ad closed. ad: $ad")
                sendJSEvent("onGameInterAdClose", ad, null)
                finishTransparentActivity()
            }

            override fun onAdLoaded(ad: TanAd) {
                Log.i(TAG, "interstitial ad loaded. ad: $ad")
                isInterstitialLoading = false
                interstitialCacheTanAd = ad
                sendJSEvent("onGameInterAdLoaded", ad, null)
            }

            override fun onAdDisplayed(ad: TanAd) {
                Log.i(TAG, "interstitial ad displayed. ad: $ad")
                (transparentActivityRef?.get() as? AdTransparentActivity)?.onAdShow()
                sendJSEvent("onGameInterAdShow", ad, null)
                sendJSEvent("onGameInterAdExpose", ad, null)
            }

            // A display failure, reported to JS as a show failure without error fields. The host
            // Activity is then finished.
            override fun onAdShowFailed(ad: TanAd, err: AdError) {
                Log.e(
                    TAG,
                    "interstitial ad load failed: ${err.errorMsg}, code: ${err.errorCode}  ad: $ad"
                )
                sendJSEvent("onGameInterAdShowFailed", ad, null)
                finishTransparentActivity()
            }

            override fun onAdClicked(ad: TanAd) {
                Log.i(TAG, "interstitial ad clicked")
                sendJSEvent("onGameInterAdClick", ad, null)
            }

            override fun onAdLoadFailed(ad: TanAd, err: AdError) {
                Log.e(
                    TAG,
                    "interstitial ad load failed: ${err.errorMsg}, code: ${err.errorCode}"
                )
                // Clears the loading flag so the next preload can retry. The cached TanAd from an
                // earlier load stays.
                isInterstitialLoading = false
                sendJSEvent(
                    "onGameInterAdLoadFailed", ad, mapOf(
                        "errCode" to WxaAdErrorCode.AD_LOAD_FAILED.code,
                        "errStr" to err.errorMsg
                    )
                )
            }
        })
        if (params.reportData.isNullOrEmpty().not()) {
            interstitialAd?.setDevCustomInfo(params.reportData)
        }
        MainHandler.postInMainThread { interstitialAd?.loadAd() }
    }

    override fun isInterstitialAdValid(positionId: String?): Boolean {
        var adPositionIdMatch = true
        if (positionId?.isNotEmpty() == true) {
            adPositionIdMatch = positionId == interstitialAdParams?.adPositionId
        }
        return tanSdkStatus == TanSdkStatus.TAN_SDK_INIT_SUCCESS && adPositionIdMatch && interstitialAd?.isValid == true
    }

    override fun showInterstitialAd(
        activity: Activity,
        appId: String,
        data: JSONObject?
    ) {
        this.gameAppId = appId
        transparentActivityRef = WeakReference(activity)
        // Passing the stored id makes the position check match itself. With no params yet, the
        // empty string skips the check, and the result then rests on interstitialAd being valid.
        val adPositionId = interstitialAdParams?.adPositionId ?: ""
        if (!isInterstitialAdValid(adPositionId)) {
            Log.w(TAG, "showInterstitialAd: interstitial ad is not valid")
            sendJSEvent(
                "onGameInterAdShowFailed",
                null,
                extendData = mapOf(
                    "errCode" to WxaAdErrorCode.AD_INVALID.code,
                    "errStr" to "interstitial ad is not valid",
                    "adPositionId" to adPositionId
                )
            )
            finishTransparentActivity()
            return
        }
        Log.i(TAG, "showInterstitialAd: show interstitial ad. ")
        val reportData = data?.optString("reportData")
        if (reportData.isNullOrEmpty().not()) {
            interstitialAd?.setDevCustomInfo(reportData)
        }
        MainHandler.postInMainThread {
            interstitialAd?.showAd(activity)
        }
    }

    /**
     * Banners are created fresh for each call and hold no state in this channel.
     */
    override fun createBannerAd(params: BannerAdLoadParams): IAdBanner {
        return TanAdBanner(params)
    }

    override fun getVersion(): String = TANAdSdk.getSdkVersion()

    override fun jumpToDebugActivity() {
        // Before init succeeds, a short toast is posted on the main thread instead of opening the
        // debug page.
        if (tanSdkStatus != TanSdkStatus.TAN_SDK_INIT_SUCCESS) {
            Log.w(TAG, "jumpToDebugActivity: tan sdk is not initialized")
            val activity = WxaExtendBaseContxt.curActivity?.get()
            MainHandler.postInMainThread {
                Toast.makeText(activity, "Tan SDK is not initialized", Toast.LENGTH_SHORT).show()
            }
            return
        }
        TanAdUtils.jumpDebugActivity()
    }

    /**
     * Returns JSON only while the ad of that type is valid. It is built from the cached TanAd plus
     * the extendParams given at preload, and null otherwise.
     */
    override fun getAdInfo(adType: AdType): JSONObject? {
        return when (adType) {
            AdType.REWARD -> {
                if (isRewardAdValid()) {
                    buildAdJson(rewardCacheTanAd, rewardAdParams?.extendParams)
                } else {
                    null
                }
            }

            AdType.INTERSTITIAL -> {
                if (isInterstitialAdValid()) {
                    buildAdJson(interstitialCacheTanAd, interstitialAdParams?.extendParams)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Starts from the SDK ad's JSON and tags it with the channel name. extendParams is added only
     * when it is not null.
     */
    private fun buildAdJson(ad: TanAd?, extendParams: String? = null): JSONObject {
        val json = TanAdUtils.tanAdToJson(ad)
        json.put("adChannelType", getChannelName())
        if (extendParams != null) {
            json.put("extendParams", extendParams)
        }
        return json
    }

    /**
     * Every event carries the ad JSON and channel name. extendData entries are written afterwards,
     * so they replace any base key with the same name.
     */
    fun sendJSEvent(eventName: String, ad: TanAd?, extendData: Map<String, Any?>?) {
        if (gameAppId.isNullOrEmpty().not()) {
            val json = buildAdJson(ad)
            if (extendData != null) {
                for (entry in extendData.entries) {
                    json.put(entry.key, entry.value)
                }
            }
            WxaExtendBaseContxt.sendJSEvent(gameAppId!!, eventName, json)
        } else {
            Log.w(TAG, "sendJSEvent: gameAppId is null")
        }
    }

    /**
     * Reads the reference, then clears it, so a second call, such as a close after a show failure,
     * does nothing. An AdTransparentActivity decides through finishIfNeeded, while any other
     * Activity passed to a show call is finished outright.
     */
    private fun finishTransparentActivity() {
        val transparentActivity = transparentActivityRef?.get()
        transparentActivityRef?.clear()
        transparentActivityRef = null
        if (transparentActivity is AdTransparentActivity) {
            transparentActivity.finishIfNeeded()
        } else {
            transparentActivity?.finish()
        }
    }
}
