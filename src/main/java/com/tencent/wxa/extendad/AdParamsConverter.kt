/*
 * Turns a JSON object from the caller into the load-parameter object for a reward, interstitial or
 * banner ad. Each converter returns null, logging most failures, when the JSON is null or a
 * required id is missing or empty, and otherwise copies the optional fields over. The banner
 * converter also passes its position and size through DimensionUtils.dpToPx with the application
 * from WxaExtendBaseContxt.
 */
package com.tencent.wxa.extendad

import android.util.Log

import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.ad.BannerAdLoadParams
import com.tencent.wxa.extendbase.ad.InterstitialAdLoadParams
import com.tencent.wxa.extendbase.ad.RewardAdLoadParams
import com.tencent.wxa.extendbase.utils.DimensionUtils

import org.json.JSONObject

/**
 * 广告参数转换器
 * 用于将 JSON 参数转换为广告加载参数
 */
object AdParamsConverter {
    private const val TAG = "AdParamsConverter"

    /**
     * 将 JSON 参数转换为激励视频广告加载参数
     * @param json JSON 参数
     * @return 激励视频广告加载参数，解析失败返回 null
     */
    fun toRewardAdLoadParams(json: JSONObject?): RewardAdLoadParams? {
        json ?: return null

        // A missing key and an empty string are treated the same: both reject the whole request.
        val positionId = json.optString("positionId", "")
        if (positionId.isEmpty()) {
            Log.e(TAG, "adPositionId is empty")
            return null
        }

        // Without a fallback, optString gives an empty string for an absent key, so these fields
        // are never null.
        val userId = json.optString("userId")
        val customData = json.optString("customData")
        val reportData = json.optString("reportData")
        // An absent forceRefresh means the ad is not force-refreshed.
        val forceRefresh = json.optBoolean("forceRefresh", false)
        // The null fallback lets the params tell an absent extendParams from an empty one, unlike
        // the other string fields.
        val extendParams = json.optString("extendParams", null)

        return RewardAdLoadParams(
            adPositionId = positionId,
            userId = userId,
            customData = customData,
            reportData = reportData,
            isForceRefresh = forceRefresh,
            extendParams = extendParams
        )
    }

    /**
     * 将 JSON 参数转换为插屏广告加载参数
     * @param json JSON 参数
     * @return 插屏广告加载参数，解析失败返回 null
     */
    fun toInterstitialAdLoadParams(json: JSONObject?): InterstitialAdLoadParams? {
        // This converter logs a null json; the reward and banner converters return null without a
        // log.
        if (json == null) {
            Log.e(TAG, "json is null")
            return null
        }

        val positionId = json.optString("positionId", "")
        if (positionId.isEmpty()) {
            Log.e(TAG, "adPositionId is empty")
            return null
        }

        // Interstitial params read no userId, even when the JSON carries one.
        val customData = json.optString("customData")
        val reportData = json.optString("reportData")
        val forceRefresh = json.optBoolean("forceRefresh", false)
        val extendParams = json.optString("extendParams", null)

        return InterstitialAdLoadParams(
            adPositionId = positionId,
            isForceRefresh = forceRefresh,
            customData = customData,
            reportData = reportData,
            extendParams = extendParams
        )
    }

    /**
     * 将 JSON 参数转换为 Banner 广告加载参数
     * @param json JSON 参数
     * @return Banner 广告加载参数，解析失败返回 null
     */
    fun toBannerAdLoadParams(
        json: JSONObject?
    ): BannerAdLoadParams? {
        json ?: return null

        // Banner JSON names its position id "adPositionId", while the other two converters read
        // "positionId"; a bannerId is also required.
        val positionId = json.optString("adPositionId", "")
        val bannerId = json.optString("bannerId", "")
        if (positionId.isEmpty() || bannerId.isEmpty()) {
            Log.e(TAG, "adPositionId or bannerId is empty")
            return null
        }

        // Missing coordinates or sizes default to 0 before the dpToPx conversion.
        val x = json.optInt("posX", 0)
        val y = json.optInt("posY", 0)
        val width = json.optInt("width", 0)
        val height = json.optInt("height", 0)
        val reportData = json.optString("reportData")
        val extendParams = json.optString("extendParams", null)

        return BannerAdLoadParams(
            adPositionId = positionId,
            bannerId = bannerId,
            posX = DimensionUtils.dpToPx(WxaExtendBaseContxt.getApplication(), x),
            posY = DimensionUtils.dpToPx(WxaExtendBaseContxt.getApplication(), y),
            width = DimensionUtils.dpToPx(WxaExtendBaseContxt.getApplication(), width),
            height = DimensionUtils.dpToPx(WxaExtendBaseContxt.getApplication(), height),
            reportData = reportData,
            extendParams = extendParams
        )
    }
}
