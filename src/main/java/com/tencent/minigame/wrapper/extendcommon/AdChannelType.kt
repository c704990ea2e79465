/*
 * Lists the ad channels a host can pick, each paired with the name string its channel
 * implementation uses.
 */
package com.tencent.minigame.wrapper.extendcommon

/**
 * 广告渠道。channelName 与各渠道实现（IAdChannel.channelName）一致，AUTO 表示使用包内可用的第一个渠道。
 */
enum class AdChannelType(val channelName: String) {
    AUTO(""),
    ADMOB("AdMob"),
    MAX("Max"),
    TOPON("TopOn"),
    TAN("AdSurge_Mediation"),
    TRADPLUS("TradPlus"),
    LEVELPLAY("LevelPlay")
}
