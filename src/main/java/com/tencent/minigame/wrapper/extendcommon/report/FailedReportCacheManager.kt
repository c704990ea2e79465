/*
 * Keeps report payloads that failed to send in SharedPreferences and later resends them merged
 * into one request. reportWithCache tries OfflineReportUtil.reportSync on the IO dispatcher and
 * passes failures to cacheReport, which appends a timestamped entry to a per-logId JSON array.
 * flushAllPendingReportsAsync waits, then calls flushPendingReports for each enabled logId. That
 * loads unexpired entries, joins their report_list items into one body and, on success, deletes
 * only the entries it sent. Every read-modify-write of a stored array holds one shared lock, so
 * entries cached during a flush survive it.
 */
package com.tencent.minigame.wrapper.extendcommon.report

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 上报失败重写缓存管理器
 *
 * <p>当上报数据失败或异常时，将数据缓存到本地 SharedPreferences。
 * 之后合并为一个请求批量重试，上报成功后删除本地缓存，
 * 上报失败则保留缓存，下次继续重试。</p>
 *
 * <p>使用 SharedPreferences 本地持久化，简单可靠，无需额外建表。</p>
 */
object FailedReportCacheManager {

    private const val TAG = "FailedReportCacheManage"
    private const val PREFS_NAME = "minigame_failed_report_cache"

    /**
     * 需要开启缓存重试的 FLogId 集合
     * 仅对列表中的 logId 上报失败时进行本地缓存，
     * 本地缓存的数据合并后批量重试
     */
    internal val CACHE_ENABLED_LOG_IDS = setOf(
        37836,
    )

    /** 缓存保留天数（超过此天数的数据自动丢弃，防止本地无限增长） */
    private const val EXPIRE_MS = 7L * 24 * 60 * 60 * 1000 // 7天

    /** 单个 logId 最大缓存条数（防止本地无限增长） */
    private const val MAX_CACHE_SIZE_PER_LOG = 50

    /**
     * Monitor held by every method that reads or rewrites the stored arrays. JVM monitors are
     * reentrant, so removeSentEntries can call clearCache while already holding it.
     */
    private val lock = Any()

    // ========== 公共 API ==========

    /**
     * 检查指定 logId 是否需要开启缓存重试
     */
    fun isCacheEnabled(logId: Int): Boolean = logId in CACHE_ENABLED_LOG_IDS

    /**
     * 带失败缓存的上报
     *
     * <p>先尝试同步上报，如果上报失败或异常，将数据缓存到本地，
     * 等待后续批量重试。</p>
     *
     * @param context   Android 上下文
     * @param logId     上报 logId
     * @param jsonBody  上报数据 JSON 对象
     */
    fun reportWithCache(context: Context, logId: Int, jsonBody: JSONObject) {
        // Each call creates a new MainScope, so the coroutine is tied to no caller's lifecycle,
        // and this method returns before the send is attempted.
        MainScope().launch {
            // 1. 尝试同步上报
            val success = withContext(Dispatchers.IO) {
                OfflineReportUtil.reportSync(jsonBody)
            }
            if (success) {
                Log.i(TAG, "reportWithCache: 实时上报成功, logId=$logId, data=$jsonBody")
            } else {
                Log.w(TAG, "reportWithCache: 实时上报失败，缓存到本地, logId=$logId, data=$jsonBody")
                // 2. 上报失败/异常 → 缓存到本地
                cacheReport(context, logId, jsonBody)
            }
        }
    }

    // ========== 内部实现 ==========

    /**
     * 获取指定 logId 的缓存key
     */
    private fun cacheKey(logId: Int): String = "failed_report_$logId"

    /**
     * 将上报数据缓存到本地
     *
     * <p>格式：[{"timestamp":..., "data":{...}}, ...]</p>
     */
    internal fun cacheReport(context: Context, logId: Int, jsonBody: JSONObject) {
        // Load, append, trim and save run as one unit under the lock. Otherwise two concurrent
        // failures could read the same array, and the later write would drop the other's entry.
        synchronized(lock) {
            try {
                val sp = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                val key = cacheKey(logId)
                // If the stored string is not valid JSON, this throws; the catch below logs it and
                // the new entry is not cached.
                val cacheArray = parseCacheArray(sp, key)

                // 添加新条目
                val entry = JSONObject().apply {
                    // loadPendingEntries compares this cache time, not the report's own time,
                    // against the expiry limit.
                    put("timestamp", System.currentTimeMillis())
                    put("data", jsonBody)
                }
                cacheArray.put(entry)

                // 超出最大缓存数量，移除最早的
                while (cacheArray.length() > MAX_CACHE_SIZE_PER_LOG) {
                    cacheArray.remove(0)
                }

                sp.edit { putString(key, cacheArray.toString()) }
                Log.i(TAG, "cacheReport: 缓存成功, logId=$logId, 当前缓存数=${cacheArray.length()}")
            } catch (e: Exception) {
                Log.e(TAG, "cacheReport: 缓存失败, logId=$logId", e)
            }
        }
    }

    /**
     * 读取指定 logId 的缓存数据
     * 并过滤掉过期数据
     */
    private fun loadPendingEntries(context: Context, logId: Int): JSONArray {
        // Declared outside the try, so if parsing fails partway through, whatever was collected so
        // far is still returned.
        val validArray = JSONArray()
        synchronized(lock) {
            try {
                val sp = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                val key = cacheKey(logId)
                val cacheArray = parseCacheArray(sp, key)
                val now = System.currentTimeMillis()

                for (i in 0 until cacheArray.length()) {
                    val entry = cacheArray.optJSONObject(i) ?: continue
                    // An entry without a timestamp reads as 0, so now minus 0 exceeds the limit
                    // and the entry is dropped as expired.
                    val timestamp = entry.optLong("timestamp", 0)
                    // 7 days is 604,800,000 ms. An entry cached 8 days ago is skipped here and
                    // removed from storage by the rewrite below.
                    if (now - timestamp > EXPIRE_MS) {
                        Log.i(TAG, "loadPendingEntries: 过期数据，跳过, logId=$logId, index=$i")
                        continue
                    }
                    validArray.put(entry)
                }

                // 回写过滤后的有效数据（清理过期数据）
                sp.edit { putString(key, validArray.toString()) }
            } catch (e: Exception) {
                Log.e(TAG, "loadPendingEntries: 读取缓存失败, logId=$logId", e)
            }
        }
        return validArray
    }

    /**
     * 清空指定 logId 的缓存
     */
    private fun clearCache(context: Context, logId: Int) {
        synchronized(lock) {
            try {
                val sp = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                // Removes the key entirely; parseCacheArray treats a missing key the same as an
                // empty array.
                sp.edit { remove(cacheKey(logId)) }
                Log.i(TAG, "clearCache: 已清空缓存, logId=$logId")
            } catch (e: Exception) {
                Log.e(TAG, "clearCache: 清空缓存失败, logId=$logId", e)
            }
        }
    }

    /**
     * 从指定 logId 的缓存中移除已发送的条目，保留其后新缓存的条目
     */
    private fun removeSentEntries(context: Context, logId: Int, sentEntries: JSONArray) {
        synchronized(lock) {
            try {
                val sp = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                val key = cacheKey(logId)
                val cacheArray = parseCacheArray(sp, key)
                // Counts the sent entries by their JSON text, so duplicates are tracked one by
                // one.
                val sentCounts = HashMap<String, Int>()
                for (i in 0 until sentEntries.length()) {
                    val text = sentEntries.opt(i)?.toString() ?: continue
                    sentCounts[text] = (sentCounts[text] ?: 0) + 1
                }
                val remaining = JSONArray()
                for (i in 0 until cacheArray.length()) {
                    val entry = cacheArray.opt(i)
                    val text = entry?.toString()
                    val count = if (text != null) sentCounts[text] ?: 0 else 0
                    // A stored entry whose text still has a positive count uses up one unit and is
                    // dropped; all others are kept in order. Example: sent {A, A} and stored {A,
                    // A, A, B} leaves {A, B}.
                    if (text != null && count > 0) sentCounts[text] = count - 1 else remaining.put(entry)
                }
                if (remaining.length() == 0) {
                    clearCache(context, logId)
                } else {
                    sp.edit { putString(key, remaining.toString()) }
                }
                Log.i(TAG, "removeSentEntries: 剩余缓存数=${remaining.length()}, logId=$logId")
            } catch (e: Exception) {
                Log.e(TAG, "removeSentEntries: 移除缓存失败, logId=$logId", e)
            }
        }
    }

    /**
     * 主动触发一次指定 logId 的缓存重试
     *
     * <p>将所有缓存的 report_list 拼接为1个上报请求进行重试。</p>
     *
     * @param context Android 上下文
     * @param logId   要重试的 logId
     */
    fun flushPendingReports(context: Context, logId: Int) {
        // Loading also prunes expired entries from storage, even when nothing is sent afterward.
        val pendingEntries = loadPendingEntries(context, logId)
        if (pendingEntries.length() == 0) {
            Log.i(TAG, "flushPendingReports: 无待重试数据, logId=$logId")
            return
        }

        Log.i(TAG, "flushPendingReports: 开始批量重试 ${pendingEntries.length()} 条缓存数据, logId=$logId, data=$pendingEntries")

        // 将所有缓存条目的 report_list 拼接为一个数组
        val mergedReportList = JSONArray()
        // Entries without a data object or a report_list array are skipped silently, as are list
        // items that are not objects.
        for (i in 0 until pendingEntries.length()) {
            val entry = pendingEntries.optJSONObject(i) ?: continue
            val data = entry.optJSONObject("data") ?: continue
            val reportList = data.optJSONArray("report_list") ?: continue
            for (j in 0 until reportList.length()) {
                val item = reportList.optJSONObject(j)
                if (item != null) {
                    mergedReportList.put(item)
                }
            }
        }

        if (mergedReportList.length() == 0) {
            Log.w(TAG, "flushPendingReports: 合并后 report_list 为空, logId=$logId")
            // No entry has anything to send, so these entries are removed. Otherwise they
            // would be reloaded on every flush.
            removeSentEntries(context, logId, pendingEntries)
            return
        }

        // The merged body carries only report_list; other fields of the cached bodies are not
        // sent.
        val mergedJsonBody = JSONObject().apply {
            put("report_list", mergedReportList)
        }

        Log.i(TAG, "flushPendingReports: 批量合并后共 ${mergedReportList.length()} 条, logId=$logId")

        // Blocks the calling thread until the send returns; flushAllPendingReportsAsync calls this
        // method from the IO dispatcher.
        val success = OfflineReportUtil.reportSync(mergedJsonBody)
        if (success) {
            // Removes only what this flush loaded, so entries cached while the request was in
            // flight wait for the next flush. On failure nothing is removed, and the same entries
            // are retried next time.
            removeSentEntries(context, logId, pendingEntries)
            Log.i(TAG, "flushPendingReports: 批量重试成功，已清空缓存, logId=$logId")
        } else {
            Log.w(TAG, "flushPendingReports: 批量重试失败，保留缓存, logId=$logId")
        }
    }

    /**
     * 在指定延迟后异步触发所有缓存重试
     *
     * <p>应在应用启动完成一段时间后调用（如延迟5秒），
     * 遍历所有开启缓存重试的 logId 依次触发重试。</p>
     *
     * @param context Android 上下文
     * @param delayMs 延迟时间（毫秒），默认5000ms
     */
    fun flushAllPendingReportsAsync(context: Context, delayMs: Long = 5_000L) {
        Log.i(TAG, "flushAllPendingReportsAsync: 开始延迟 ${delayMs}ms 重试, logIds=$CACHE_ENABLED_LOG_IDS")
        MainScope().launch {
            // Suspends without blocking the main thread.
            delay(delayMs)
            withContext(Dispatchers.IO) {
                // LogIds are flushed one after another, each waiting for its request to finish.
                for (logId in CACHE_ENABLED_LOG_IDS) {
                    flushPendingReports(context, logId)
                }
            }
        }
    }

    /**
     * 解析缓存 JSONArray
     */
    private fun parseCacheArray(sp: SharedPreferences, key: String): JSONArray {
        val value = sp.getString(key, null)
        // A missing key and an empty string both give a new empty array.
        return if (!value.isNullOrEmpty()) {
            JSONArray(value)
        } else {
            JSONArray()
        }
    }
}
