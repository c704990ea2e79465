/*
 * Declares suspending calls for the first home-page load and for later game-list pages, both
 * taking a language and defaulting to twenty items per page.
 */
package com.tencent.wagameglobal.extendGameList.data

import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.data.model.GameListResponse
import com.tencent.wagameglobal.extendGameList.data.model.PagedResult

/**
 * 游戏列表入口服务接口。
 */
interface GameListEntryService {
    suspend fun fetchInitData(language: String, pageSize: Int = 20): GameListResponse
    suspend fun fetchMoreGames(language: String, page: Int, pageSize: Int = 20): PagedResult<GameItem>
}
