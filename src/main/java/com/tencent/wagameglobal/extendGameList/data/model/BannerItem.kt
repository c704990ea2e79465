/*
 * Pairs a banner's title, optional description and image URL with the game it shows.
 */
package com.tencent.wagameglobal.extendGameList.data.model

data class BannerItem(
    val gameInfo: GameItem,
    val title: String,
    val description: String?,
    val bannerImageUrl: String
) {
    /**
     * 辅助方法：获取游戏项
     */
    fun toGameItem(): GameItem {
        return gameInfo
    }
}
