/*
 * Holds string constants for ad mediation platform names and for the event names of reward,
 * interstitial, revenue and banner ad callbacks.
 */
package com.tencent.wxa.extendbase.ad

object AdConstants {
    /**
     * TradPlus 广告平台名称
     */
    const val TRADPLUS_AD_NAME = "Minigame_TradPlus"

    /**
     * Max 广告平台名称
     */
    const val MAX_AD_NAME = "Minigame_Max"

    /**
     * AdMob 广告平台名称
     */
    const val ADMOB_AD_NAME = "Minigame_AdMob"

    /**
     * LevelPlay 广告平台名称
     */
    const val LEVELPLAY_AD_NAME = "Minigame_LevelPlay"

    /**
     * TopOn 广告平台名称
     */
    const val TOP_ON_AD_NAME = "Minigame_Topon"

    /**
     * Tan 广告平台名称
     */
    const val TAN_AD_NAME = "AdSurge_Mediation"

    /**
     * 激励视频广告事件
     */
    const val EVENT_REWARD_AD_LOADED = "onGameRewardAdLoaded"
    /**
     * The reward event names share the "onGameRewardAd" prefix, except EVENT_REWARD_RECEIVED,
     * which is "onGameRewardReceived".
     */
    const val EVENT_REWARD_AD_SHOW = "onGameRewardAdShow"
    const val EVENT_REWARD_AD_CLICK = "onGameRewardAdClick"
    const val EVENT_REWARD_AD_CLOSE = "onGameRewardAdClose"
    const val EVENT_REWARD_AD_LOAD_FAILED = "onGameRewardAdLoadFailed"
    const val EVENT_REWARD_AD_SHOW_FAILED = "onGameRewardAdShowFailed"
    const val EVENT_REWARD_AD_EXPOSE = "onGameRewardAdExpose"
    const val EVENT_REWARD_AD_PLAY_COMPLETED = "onGameRewardAdPlayCompleted"
    const val EVENT_REWARD_RECEIVED = "onGameRewardReceived"

    /**
     * 插屏广告事件
     */
    const val EVENT_INTERSTITIAL_AD_LOADED = "onGameInterAdLoaded"
    /**
     * The interstitial set mirrors the reward set but has no play-completed or reward-received
     * event.
     */
    const val EVENT_INTERSTITIAL_AD_SHOW = "onGameInterAdShow"
    const val EVENT_INTERSTITIAL_AD_CLICK = "onGameInterAdClick"
    const val EVENT_INTERSTITIAL_AD_CLOSE = "onGameInterAdClose"
    const val EVENT_INTERSTITIAL_AD_LOAD_FAILED = "onGameInterAdLoadFailed"
    const val EVENT_INTERSTITIAL_AD_SHOW_FAILED = "onGameInterAdShowFailed"
    const val EVENT_INTERSTITIAL_AD_EXPOSE = "onGameInterAdExpose"

    /**
     * 收益事件
     */
    const val EVENT_AD_REVENUE_PAID = "onAdRevenuePaid"

    /**
     * Banner 广告事件
     */
    const val EVENT_BANNER_AD_LOADED = "onBannerAdLoaded"
    /**
     * Banner event names drop the "Game" part that the reward and interstitial names carry.
     */
    const val EVENT_BANNER_AD_LOAD_FAILED = "onBannerAdLoadFailed"
    const val EVENT_BANNER_AD_CLICKED = "onBannerAdClicked"
    const val EVENT_BANNER_AD_DISPLAYED = "onBannerAdDisplayed"
    const val EVENT_BANNER_AD_REFRESHED = "onBannerAdRefreshed"
    const val EVENT_BANNER_AD_SHOW_FAILED = "onBannerAdShowFailed"
}
