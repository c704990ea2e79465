/*
 * Loads the mini-game home page data and further pages of the full game list. Each fetch first
 * runs a login check, which turns the mini-game API's callback into a suspend call, and then
 * queries a service that is created once and shared by both fetches. Errors are logged and
 * returned as Result failures instead of being thrown.
 */
package com.tencent.wagameglobal.extendGameList.data

import android.util.Log

import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.wagameglobal.extendGameList.GameDataTransferImpl
import com.tencent.wagameglobal.extendGameList.MiniGameApiProvider
import com.tencent.wagameglobal.extendGameList.data.model.GameItem
import com.tencent.wagameglobal.extendGameList.data.model.GameListResponse
import com.tencent.wagameglobal.extendGameList.data.model.PagedResult

import java.io.IOException
import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

private const val TAG = "GameListRepository"

/**
 * 游戏列表仓库
 *
 * @param getAuthCode 登录凭证获取回调，用于 checkAndLogin 鉴权
 */
class GameListRepository(
    private val getAuthCode: GetAuthCodeCallback
) {

    /** 懒加载：首次使用时创建 */
    private val service: GameListEntryService by lazy {
        // Built on the first access to service, so the data transfer object is not created until a
        // fetch gets past authentication.
        GameListEntryServiceImpl(GameDataTransferImpl())
    }

    /**
     * 执行鉴权（登录），失败时抛出 AuthException
     */
    private suspend fun ensureAuth() = suspendCancellableCoroutine<Unit> { continuation ->
        val miniGameApi = MiniGameApiProvider.get()
        // With no API available, the coroutine fails at once and no login is attempted.
        if (miniGameApi == null) {
            if (continuation.isActive) {
                continuation.resumeWithException(AuthException("MiniGameApi unavailable"))
            }
            return@suspendCancellableCoroutine
        }
        miniGameApi.checkAndLogin(getAuthCode, object : CheckAndLoginListener {
            override fun onResult(success: Boolean, errMsg: String?) {
                Log.i(TAG, "checkAndLogin result: success=$success, errMsg=$errMsg")
                // The isActive check stops a callback that arrives after cancellation from
                // resuming the continuation.
                if (continuation.isActive) {
                    if (success) continuation.resume(Unit)
                    else continuation.resumeWithException(AuthException(errMsg ?: "鉴权失败"))
                }
            }
        })
    }

    /** 获取语言代码（Indonesian 使用 id，而非 in） */
    private fun getLanguage(): String {
        val lang = Locale.getDefault().language
        // Java's Locale can report Indonesian as the legacy code "in", which becomes "id"; "en"
        // passes through unchanged.
        return if (lang == "in") "id" else lang
    }

    /**
     * 首页数据接口：先鉴权，再调用 GameListEntryService.fetchInitData 获取首页数据
     */
    suspend fun fetchInitData(): Result<GameListResponse> = try {
        ensureAuth()
        Log.i(TAG, "fetchInitData: auth success, loading data")
        val svc = service ?: return Result.failure(IllegalStateException("GameListEntryService unavailable"))
        // AuthException, IOException and GameDataTransferException pass through as they are, while
        // any other exception is wrapped in DataException, so callers can tell parse errors from
        // network or auth failures.
        val response = try {
            svc.fetchInitData(getLanguage())
        } catch (e: AuthException) {
            throw e
        } catch (e: IOException) {
            throw e
        } catch (e: GameDataTransferException) {
            throw e
        } catch (e: Exception) {
            throw DataException("parse home page failed", e)
        }
        Result.success(response.ensureNotEmpty())
    } catch (e: Exception) {
        Log.e(TAG, "fetchInitData failed", e)
        Result.failure(e)
    }

    private fun GameListResponse.ensureNotEmpty(): GameListResponse {
        // The page is rejected only when all three lists are empty; one game with no banners or
        // recent games still passes.
        if (banners.isEmpty() && recentGames.isEmpty() && games.list.isEmpty()) {
            throw DataException("home page data is all empty")
        }
        return this
    }

    /**
     * 分页加载全部游戏列表，先鉴权
     */
    suspend fun fetchMoreGames(page: Int): Result<PagedResult<GameItem>> = try {
        ensureAuth()
        val svc = service ?: return Result.failure(IllegalStateException("GameListEntryService unavailable"))
        // Unlike fetchInitData, service exceptions here are not wrapped and reach the Result
        // unchanged.
        val result = svc.fetchMoreGames(getLanguage(), page)
        Result.success(result)
    } catch (e: Exception) {
        Log.e(TAG, "fetchMoreGames failed", e)
        Result.failure(e)
    }
}
