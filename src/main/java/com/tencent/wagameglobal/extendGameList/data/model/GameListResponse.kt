/*
 * Carries one response: styles, banners, recent games, one games page, optional preload settings.
 */
package com.tencent.wagameglobal.extendGameList.data.model

data class GameListResponse(
    val config: GameListUIConfig,
    val banners: List<BannerItem>,
    val recentGames: List<GameItem>,
    val games: PagedResult<GameItem>,
    val preloadConf: PreloadConf? = null
)
