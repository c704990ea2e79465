package com.tencent.wagameglobal

import android.content.Context
import android.util.Log
import com.tencent.minigame.wrapper.extendcommon.AdChannelType

/**
 * Registry of ad networks, plus the choice of which ones this build offers, driven by
 * BuildConfig.AD_CHANNEL and the tag saved through SpUtil.
 */
object AdPlatformConfigs {

    private const val TAG = "AdPlatformConfigs"

    /**
     * no available ad channel
     */
    const val TAG_NONE = "none"

    /**
     * support multi ad channel:
     * - [TAG_ADMOB]
     * - [TAG_MAX_AD]
     */
    const val TAG_ADMOB_MAX_AD = "admobMaxAd"

    /**
     * AdMob ad channel
     */
    const val TAG_ADMOB = "admob"

    /**
     * Max ad channel
     */
    const val TAG_MAX_AD = "maxAd"

    /**
     * Ironsource ad channel
     */
    const val TAG_LEVELPLAY_AD = "levelPlayAd"

    /**
     * TopOn ad channel
     */
    const val TAG_TOPON_AD = "topOnAd"

    /**
     * TAN ad channel
     */
    const val TAG_TAN_AD = "tanAd"

    /**
     * TradPlus ad channel
     */
    const val TAG_TRADPLUS_AD = "tradPlusAd"

    /**
     * Describes an ad platform and its required credentials.
     * @property displayName Human-readable name for the ad network.
     * @property adChannel Corresponding [AdChannelType] for the SDK.
     */
    data class AdPlatformConfig(
        val displayName: String,
        val tag: String,
        val adAppId: String,
        val adAppKey: String?,
        val adChannel: AdChannelType
    )

    /**
     * Multi ad channel id set
     */
    val multiPlatformChannels: Set<String> = setOf(TAG_ADMOB_MAX_AD, TAG_TAN_AD)

    /**
     * Each entry is keyed by its config's own tag. TAG_ADMOB_MAX_AD names a set of channels, not a
     * platform, so it has no entry. The LevelPlay entry holds its app key in adAppId.
     */
    val allAdPlatformConfigs: Map<String, AdPlatformConfig> = mapOf(
        TAG_ADMOB to AdPlatformConfig(
            displayName = "AdMob",
            tag = TAG_ADMOB,
            adAppId = "YOUR_ADMOB_APP_ID",
            adAppKey = null,
            adChannel = AdChannelType.ADMOB
        ),
        TAG_MAX_AD to AdPlatformConfig(
            displayName = "MAX (AppLovin)",
            tag = TAG_MAX_AD,
            adAppId = "YOUR_MAX_SDK_KEY",
            adAppKey = null,
            adChannel = AdChannelType.MAX
        ),

        TAG_TOPON_AD to AdPlatformConfig(
            displayName = "TopOn",
            tag = TAG_TOPON_AD,
            adAppId = "YOUR_TOPON_APP_ID",
            adAppKey = "YOUR_TOPON_APP_KEY",
            adChannel = AdChannelType.TOPON
        ),
        TAG_TAN_AD to AdPlatformConfig(
            displayName = "TAN (AdSurge)",
            tag = TAG_TAN_AD,
            adAppId = "YOUR_TAN_APP_ID",
            adAppKey = null,
            adChannel = AdChannelType.TAN
        ),
        TAG_TRADPLUS_AD to AdPlatformConfig(
            displayName = "TradPlus",
            tag = TAG_TRADPLUS_AD,
            adAppId = "YOUR_TRADPLUS_APP_ID",
            adAppKey = null,
            adChannel = AdChannelType.TRADPLUS
        ),
        TAG_LEVELPLAY_AD to AdPlatformConfig(
            displayName = "LevelPlay (ironSource)",
            tag = TAG_LEVELPLAY_AD,
            adAppId = "YOUR_LEVELPLAY_APP_KEY",
            adAppKey = null,
            adChannel = AdChannelType.LEVELPLAY
        )
    )

    /**
     * This is computed once, on first read. For admobMaxAd the order AdMob then MAX matters,
     * because the first entry is the fallback in resolveMultiAdPlatformConfig. Any other
     * AD_CHANNEL value yields the TAN config alone.
     */
    val supportedAdPlatforms: List<AdPlatformConfig> by lazy {
        when (com.tencent.wagameglobal.app.BuildConfig.adChannel) {
            TAG_ADMOB_MAX_AD ->
                listOfNotNull(allAdPlatformConfigs[TAG_ADMOB], allAdPlatformConfigs[TAG_MAX_AD])
            else ->
                listOfNotNull(allAdPlatformConfigs[TAG_TAN_AD])
        }
    }

    /**
     * A new instance is built on each read. Its tag matches TAG_NONE and its channel is AUTO.
     */
    val defaultAdPlatformConfig: AdPlatformConfig
        get() = AdPlatformConfig(
            displayName = "unknown",
            tag = "none",
            adAppId = "",
            adAppKey = null,
            adChannel = AdChannelType.AUTO
        )

    /**
     * The saved tag wins only if this build supports it; otherwise the first supported platform is
     * used. For example, in an admobMaxAd build a saved "maxAd" gives MAX, while a saved "tanAd"
     * or no saved tag gives AdMob. The result is null only when no platform is supported.
     */
    fun resolveMultiAdPlatformConfig(context: Context): AdPlatformConfig? {
        val savedTag = SpUtil.getSavedAdPlatformTag(context)
        val resolvedConfig = supportedAdPlatforms.firstOrNull { savedTag != null && it.tag == savedTag }
            ?: supportedAdPlatforms.firstOrNull()

        if (resolvedConfig == null) {
            Log.e(TAG, "resolveMultiAdPlatformConfig: no available ad channels in current package")
            return null
        }

        val selectionOrigin = if (savedTag != null && resolvedConfig.tag == savedTag) {
            "（from the last selection）"
        } else {
            "（default）"
        }
        Log.i(TAG, "resolveMultiAdPlatformConfig: ad channel: '${resolvedConfig.displayName}'$selectionOrigin")
        return resolvedConfig
    }

    /**
     * Get the corresponding ad configuration based on the ad channel.
     * - [TAG_ADMOB]
     * - [TAG_MAX_AD]
     * @param adChannel The tag of the ad channel.
     * @return The configuration of the ad channel, or null if not found.
     */
    fun getConfigByChannel(adChannel: String): AdPlatformConfig? {
        // This returns null for TAG_ADMOB_MAX_AD, TAG_NONE and any unknown tag.
        return allAdPlatformConfigs[adChannel]
    }
}
