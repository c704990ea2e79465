/*
 * Fetches game list data by sending action-tagged requests through the host transfer API and
 * passing the returned JSON text to the payload parser. Both public fetches build a parameter map,
 * log it, suspend in request until the callback fires, log the raw text, then parse it. request
 * turns the callback into a coroutine result. Success resumes with the data string, and anything
 * else resumes with a GameDataTransferException that carries the action.
 */
package com.tencent.wagameglobal.extendGameList.data

import android.util.Log
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.data.model.GameListResponse
import com.tencent.wagameglobal.extendGameList.data.model.PagedResult
import com.tencent.wagameglobal.extendGameList.data.parser.GameListPayloadParser
import com.tencent.wxa.extendbase.GameDataTransferCallback
import com.tencent.wxa.extendbase.GameDataTransferRequest
import com.tencent.wxa.extendbase.GameDataTransferResponse
import com.tencent.wxa.extendbase.IGameDataTransferApi
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * These are the action names sent to the host: the home-page action serves the first load, and the
 * game-list action serves later pages.
 */
private const val ACTION_HOME_PAGE = "get_home_page"
private const val ACTION_GAME_LIST = "get_game_list"

/**
 * 基于 IGameDataTransferApi 的数据服务实现：
 * - 负责按 action 发异步转发请求
 * - 将宿主返回的原始 JSON 文本交给 parser 统一解析
 */
class GameListEntryServiceImpl(
    private val transferApi: IGameDataTransferApi
) : GameListEntryService {

    companion object {
        private const val TAG = "GameListEntryServiceImpl"
    }

    override suspend fun fetchInitData(language: String, pageSize: Int): GameListResponse {
        val params = mapOf(
            "language" to language,
            "page_size" to pageSize
        )
        Log.d(TAG, "fetchInitData: $params")
        val rawData = request(
            action = ACTION_HOME_PAGE,
            params = params
        )
        Log.d(TAG, "fetchInitData: $rawData")
        return GameListPayloadParser.parseHomePage(rawData)
    }

    override suspend fun fetchMoreGames(
        language: String,
        page: Int,
        pageSize: Int
    ): PagedResult<GameItem> {
        // Adds the page index, which the home-page request leaves out.
        val params = mapOf(
            "language" to language,
            "page" to page,
            "page_size" to pageSize
        )
        Log.d(TAG, "fetchMoreGames: $params")
        val rawData = request(
            action = ACTION_GAME_LIST,
            params = params
        )
        Log.d(TAG, "fetchMoreGames: $rawData")
        return GameListPayloadParser.parseGameList(rawData)
    }

    private suspend fun request(
        action: String,
        params: Map<String, Any>
    ): String = suspendCancellableCoroutine { continuation ->
        transferApi.request(
            GameDataTransferRequest(action = action, params = params),
            object : GameDataTransferCallback {
                override fun onResult(response: GameDataTransferResponse) {
                    // Skips results that arrive after cancellation or after an earlier resume,
                    // because resuming a continuation twice would throw.
                    if (!continuation.isActive) return
                    // 仅当有数据且无错误信息时视为成功
                    val data = response.data
                    // Data that arrives with a non-empty msg still fails. For example, data "{}"
                    // with msg "timeout" gives the message "[get_home_page] transfer failed:
                    // timeout".
                    if (data != null && response.msg.isNullOrEmpty()) {
                        continuation.resume(data)
                    } else {
                        // The fallback text applies only when msg is null, so null data with a
                        // null msg reports "empty response data".
                        continuation.resumeWithException(
                            GameDataTransferException(
                                action = action,
                                msg = response.msg ?: "empty response data",
                            )
                        )
                    }
                }
            }
        )
    }
}
