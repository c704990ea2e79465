/*
 * Fetches a game's label JSON (age rating) for one appId, keeps it in a per-app key-value cache
 * and shows it once in the label container. loadLabels must run first: it restores cached text
 * into labelData and starts the network request. onScene is then driven by two sources: the host's
 * page-ready signal and the request callback posted to the main looper. Both lead into
 * showLabelsOnUi, which the labelsShown flag limits to a single attempt, and destroy closes that
 * window for good.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.luggage.wxa.fl.GameDataTransfer
import com.tencent.luggage.wxa.util.AppLog
import com.tencent.luggage.wxa.util.MmkvStore
import com.tencent.mm.plugin.appbrand.page.GameLabelContainer
import org.json.JSONObject

/**
 * 游戏标签控制器
 *
 * 负责从 WMPF transfer 获取游戏标签数据、缓存、
 * 控制标签显示逻辑。
 *
 * 生命周期由 [GameMenuPageView] 统一管理。
 */
class GameLabelController(
    private val appId: String?,
    private val gameLabelContainer: GameLabelContainer
) {

    companion object {
        private const val TAG = "GameLabelProcess"
        private const val PREF_NAME = "wmpf_game_meta"
        /**
         * Used as the request timeout only; it is separate from the 1000 ms display window in
         * onScene.
         */
        private const val REQUEST_TIMEOUT_MS = 10_000L
    }

    /**
     * Text of the response's inner data field, from the cache or the network; showLabelsOnUi
     * parses it as a JSON object.
     */
    private var labelData: String? = null
    /**
     * One-shot guard, set by the first display attempt, by the NETWORK_CALLBACK timeout and by
     * destroy; once it is set, nothing more is shown.
     */
    private var labelsShown = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Zero means PAGE_READY has not arrived yet; NETWORK_CALLBACK measures its delay from this
     * time.
     */
    private var pageReadyTime = 0L
    private var appContext: Context? = null

    /**
     * 初始化标签数据：从本地缓存恢复 + 发起网络请求。
     */
    fun loadLabels(context: Context?) {
        appContext = context
        AppLog.info(TAG, "loadGameLabels: start, appId=$appId")
        // Restoring the cache first lets PAGE_READY show labels at once; the fetch still runs and
        // overwrites labelData and the cache with fresh data.
        loadCachedLabels()?.let { cached ->
            labelData = cached
            AppLog.info(TAG, "loadGameLabels: loaded from cache, length=${cached.length}")
        }
        fetchGameLabels()
    }

    /**
     * 触发标签显示逻辑
     *
     * 分别从 PAGE_READY 和 NETWORK_CALLBACK 两个入口触发，
     * 内部根据各自场景分别处理显示与否：
     * - PAGE_READY：标记页面就绪时间，若已有数据则立即显示
     * - NETWORK_CALLBACK：检查延迟窗口，超时或数据为空则跳过
     */
    fun onScene(scene: GameLabelScene) {
        when (scene) {
            GameLabelScene.PAGE_READY -> {
                pageReadyTime = System.currentTimeMillis()
                if (labelData != null) {
                    AppLog.info(TAG, "showGameLabelsIfAvailable PAGE_READY: showing age rating")
                    showLabelsOnUi()
                } else {
                    AppLog.info(TAG, "showGameLabelsIfAvailable PAGE_READY: no data yet, waiting for network callback")
                }
            }
            GameLabelScene.NETWORK_CALLBACK -> {
                // If cached data was already shown at PAGE_READY, fresh network data only
                // refreshes the cache for a later launch.
                if (labelsShown) return
                if (pageReadyTime == 0L) {
                    AppLog.warn(TAG, "showGameLabelsIfAvailable NETWORK_CALLBACK: page not ready yet, skip")
                    return
                }
                // Example: page ready at 5000 ms and a callback at 5800 gives 800, so the labels
                // still show; a callback at 6200 gives 1200, which gives up for good.
                val elapsed = System.currentTimeMillis() - pageReadyTime
                if (elapsed > 1000) {
                    AppLog.info(TAG, "showGameLabelsIfAvailable NETWORK_CALLBACK: timeout (${elapsed}ms), give up")
                    labelsShown = true
                    return
                }
                if (labelData == null) {
                    AppLog.warn(TAG, "showGameLabelsIfAvailable NETWORK_CALLBACK: data still null, skip")
                    return
                }
                showLabelsOnUi()
            }
        }
    }

    /**
     * 通过 GameDataTransfer 异步请求游戏标签（年龄分级等）。
     *
     * 使用 webapi_univ_game_transfer 通道，Action 为 "get_age_rating_desc"，
     * 成功后写入缓存并在主线程触发 NETWORK_CALLBACK 场景。
     */
    private fun fetchGameLabels() {
        val aid = appId
        if (aid.isNullOrEmpty()) {
            AppLog.warn(TAG, "requestGameLabels: appId is null")
            return
        }
        // No body fields are sent; the appId identifies the game.
        val params = emptyMap<String, Any>()
        GameDataTransfer.sendRequest(
            apiName = "webapi_univ_game_transfer",
            appId = aid,
            reqPath = "get_age_rating_desc",
            jsonData = params,
            timeoutMs = REQUEST_TIMEOUT_MS,
            callback = { data, errMsg ->
                if (data.isNotEmpty()) {
                    AppLog.info(TAG, "requestGameLabels: success, appId=$aid")
                    // A failed parse leaves labelData and the cache unchanged, so any cached
                    // labels stay usable.
                    val innerData = parseResponse(data)
                    if (innerData != null) {
                        saveToCache(aid, innerData)
                        labelData = innerData
                        // Posting instead of calling directly runs the display logic on the main
                        // thread, whatever thread delivers the callback; destroy removes a post
                        // that is still pending.
                        mainHandler.post {
                            onScene(GameLabelScene.NETWORK_CALLBACK)
                        }
                    }
                } else {
                    AppLog.warn(TAG, "requestGameLabels: failed, appId=$aid, errMsg=$errMsg")
                }
            }
        )
    }

    // ========== 本地缓存 ==========

    private fun loadCachedLabels(): String? {
        val aid = appId ?: return null
        // A missing key yields the empty default, and an empty stored value is treated as no
        // cache.
        val cached = MmkvStore.getStore(PREF_NAME).getString(aid, "")
        return if (!cached.isNullOrEmpty()) cached else null
    }

    private fun saveToCache(appId: String, labelDataJson: String) {
        MmkvStore.getStore(PREF_NAME).putString(appId, labelDataJson)
        AppLog.info(TAG, "saveToCache: saved data for appId=$appId, length=${labelDataJson.length}")
    }

    // ========== 内部方法 ==========

    private fun parseResponse(response: String): String? {
        return try {
            val json = JSONObject(response)
            // A missing err_no counts as -1 and is rejected like any nonzero code; an object with
            // err_no 0 and a non-empty data field returns that field's text.
            val errNo = json.optInt("err_no", -1)
            if (errNo != 0) {
                AppLog.warn(TAG, "parseResponse: err_no=$errNo")
                return null
            }

            val innerData = json.optString("data", "")
            if (innerData.isEmpty()) {
                AppLog.warn(TAG, "parseResponse: inner data is empty")
                return null
            }

            innerData
        } catch (e: Exception) {
            AppLog.error(TAG, "parseResponse failed: ${e.message}")
            null
        }
    }

    private fun showLabelsOnUi() {
        if (labelsShown) return
        // The flag is set before the null and parse checks, so a missing context or bad JSON still
        // uses up the single attempt.
        labelsShown = true

        val ctx = appContext ?: return
        val data = labelData ?: return

        val json = try {
            JSONObject(data)
        } catch (e: Exception) {
            AppLog.error(TAG, "showGameLabelsOnUI: invalid json: ${e.message}")
            return
        }

        gameLabelContainer.showGameLabels(ctx, json, 2f, true)
        AppLog.info(TAG, "showGameLabelsOnUI: showing age rating")
    }

    fun destroy() {
        AppLog.info(TAG, "destroy")
        appContext = null
        // A response that arrives after destroy can still write the cache, but the scene it posts
        // returns early on this flag.
        labelsShown = true
        mainHandler.removeCallbacksAndMessages(null)
    }
}
