/*
 * Keeps the mini-app cache within a configured budget by turning launch records into clear options
 * and handing them to WxaAppCacheManager. Settings live in an MmkvStore and are clamped when
 * written; if the store is null, reads return defaults and writes are lost. Auto clean runs only
 * in the main process, and other processes forward the request over IPC to AutoCleanTrigger. A run
 * holds a mutex, reads a total size, then frees space in steps (public cache, then launch-record
 * ranges 10 and up, 5 to 10, and 0 to 5) until the target is met.
 */
package com.tencent.luggage.wxaapi.internal

import android.os.Bundle
import com.tencent.luggage.wxa.launchrecord.LaunchedRecordStore
import com.tencent.luggage.wxa.ipc.IpcCallback
import com.tencent.luggage.wxa.ipc.IpcDispatcher
import com.tencent.luggage.wxa.ipc.IpcHandler
import com.tencent.luggage.wxa.ipcmodel.IpcResult
import com.tencent.luggage.wxa.util.AppContextHolder
import com.tencent.luggage.wxa.util.AppLog
import com.tencent.luggage.wxa.util.MmkvStore
import com.tencent.luggage.wxaapi.ClearWxaCacheOption
import com.tencent.luggage.wxaapi.WxaAppCacheAutoCleanConfig
import com.tencent.luggage.wxaapi.WxaAppCacheSizeListener
import com.tencent.luggage.wxaapi.WxaAppLaunchedRecord
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object AppCacheCleaner {

    private val prefsLazy: Lazy<MmkvStore?> = lazy { MmkvStore.of(TAG) }
    private val prefs: MmkvStore? get() = prefsLazy.value


    /**
     * 是否启用自动清理
     */
    private var enableAutoClean: Boolean
        get() = prefs?.getBoolean(KEY_ENABLE_AUTO_CLEAN, AUTO_CLEAN_MODE_ON) ?: AUTO_CLEAN_MODE_ON
        set(value) {
            prefs?.putBoolean(KEY_ENABLE_AUTO_CLEAN, value)
        }

    /**
     * 最大缓存大小
     */
    private var maxCacheSize: Long
        get() = prefs?.getLong(KEY_MAX_CACHE_SIZE, VALUE_MAX_CACHE_SIZE) ?: VALUE_MAX_CACHE_SIZE
        set(value) {
            // Values below 200MB are raised to it, so applying 100MB stores 209715200 bytes.
            prefs?.putLong(KEY_MAX_CACHE_SIZE, max(value, VALUE_MAX_CACHE_SIZE))
        }

    /**
     * 目标缓存大小比率
     */
    private var targetCacheSizeRatio: Float
        get() = prefs?.getFloat(KEY_TARGET_CACHE_SIZE_RATIO, DEFAULT_TARGET_CACHE_SIZE_RATIO) ?: DEFAULT_TARGET_CACHE_SIZE_RATIO
        set(value) {
            // Clamped to 0.5..1, so 0.3 is stored as 0.5 and 1.2 as 1.
            prefs?.putFloat(KEY_TARGET_CACHE_SIZE_RATIO, value.coerceIn(0.5f, 1f))
        }



    /**
     * 设置自动清理配置
     */
    fun applyConfig(config: WxaAppCacheAutoCleanConfig) {
        // These go through the setters, so reading config afterwards returns the clamped values,
        // not necessarily the ones passed in.
        enableAutoClean = config.enable
        targetCacheSizeRatio = config.targetCacheSizeRatio
        maxCacheSize = config.maxCacheSize
    }

    /**
     * 当前设置的自动清理配置
     */
    val config: WxaAppCacheAutoCleanConfig
        get() = WxaAppCacheAutoCleanConfig(enableAutoClean, maxCacheSize, targetCacheSizeRatio)

    /**
     * 清理所有缓存
     */
    fun clearAllCaches() {
        // Temp files of every launched app plus the shared public cache; package options are left
        // out because isClearVersion is false.
        val options = buildClearOptions(
            appIdGroup = LaunchedRecordStore.getRecords(),
            isClearVersion = false
        ) + ClearWxaCacheOption.ClearWxaAppPublicCache
        WxaAppCacheManager.clearOptions(options)
    }

    /**
     * 清理超过指定时间没有访问的缓存
     * @param days 超过几天没有访问
     */
    fun clearCacheOlderThan(days: Int) {
        WxaAppCacheManager.clearOptions(buildOptionsForDays(days))
    }

    fun clearCacheOlderThan(days: Int, listener: WxaAppCacheSizeListener) {
        WxaAppCacheManager.clearOptions(buildOptionsForDays(days), listener)
    }

    /**
     * 进行自动清理
     */
    fun autoCleanIfEnabled() {
        // Outside the main process the request is sent to AutoCleanTrigger, whose handler calls
        // this method again, and this process stops here without checking enableAutoClean.
        if (!AppContextHolder.isMainProcess()) {
            IpcDispatcher.dispatch(
                AppContextHolder.getContext(),
                Bundle(),
                AutoCleanTrigger::class.java,
                this::onCallbackResult
            )
            return
        }
        if (!enableAutoClean) {
            return
        }
        // The mutex makes overlapping triggers run one after another on the IO dispatcher instead
        // of at the same time.
        MainScope().launch(Dispatchers.IO) {
            mutex.withLock {
                try {
                    val options = buildClearOptions(
                        appIdGroup = LaunchedRecordStore.getRecords(),
                        isClearVersion = true
                    ) + ClearWxaCacheOption.ClearWxaAppPublicCache
                    // Suspends until the listener reports a size for all options; that number is
                    // used as the total cache size.
                    val allSize = clearOptions(options)
                    AppLog.d(TAG, "Auto clean: total size: $allSize, max size: $maxCacheSize")
                    if (allSize > maxCacheSize) {
                        // Amount to free is total minus max times ratio, e.g. 300MB total, 200MB
                        // max, ratio 0.5 gives 300 - 100 = 200MB; each later step receives what is
                        // still left to free.
                        val allClearedSize = trimPublicCache(allSize - (maxCacheSize * targetCacheSizeRatio).toLong())
                        if (allClearedSize <= 0) return@launch
                        // Only this first range adds package options; the later ranges use temp
                        // file options only, and the chain ends once the remaining amount reaches
                        // zero or below.
                        val leftSize1 = cleanRange(10..Int.MAX_VALUE, allClearedSize, true)
                        if (leftSize1 <= 0) return@launch
                        val leftSize2 = cleanRange(5..10, leftSize1)
                        if (leftSize2 <= 0) return@launch
                        // The last range is cleared one option at a time, so it stops as soon as
                        // enough has been freed.
                        cleanRangeSequential(0..5, leftSize2)
                    }
                } catch (e: Exception) {
                    // Any exception ends the run with a log entry; withLock still releases the
                    // mutex.
                    AppLog.error(TAG, "Auto clean failed: ${e.message}", e)
                }
            }
        }
    }

    private suspend fun trimPublicCache(spareSize: Long): Long {
        val cleared = clearOption(ClearWxaCacheOption.ClearWxaAppPublicCache)
        // A reported size of zero or less skips the second call and returns spareSize unchanged.
        if (cleared > 0) {
            WxaAppCacheManager.clearOptions(listOf(
                ClearWxaCacheOption.ClearWxaAppPublicCache
            ))
            return spareSize - cleared
        }
        return spareSize
    }

    private fun buildOptionsForDays(days: Int): List<ClearWxaCacheOption> {
        // Days below 7 are raised to 7, so clearCacheOlderThan(3) behaves like
        // clearCacheOlderThan(7).
        val daysNormalized = max(days, 7)
        val options = buildClearOptions(
            appIdGroup = LaunchedRecordStore.getRecords(daysNormalized..Int.MAX_VALUE),
            isClearVersion = true
        )
        // Apps that also have a record in 0..days lose their temp file option but keep their
        // package option.
        val infosLeft = LaunchedRecordStore.getRecords(0..daysNormalized)
        val filterInfoIds = infosLeft.map {
            it.appId
        }
        return options.excludeAppIds(filterInfoIds)
    }

    /**
     * 按范围进行自动清理
     *
     * @param range 清理范围, 差集
     * @param spareSize 清理后剩余的大小，传入时可以不计算
     */
    suspend fun cleanRange(range: IntRange, spareSize: Long = 0L, isClearVersion: Boolean = false): Long {
        // Builds options for records in range, then drops temp file options of apps also found in
        // 0..range.first.
        val options = buildClearOptions(
            appIdGroup = LaunchedRecordStore.getRecords(range),
            isClearVersion = isClearVersion
        ).excludeAppIds(LaunchedRecordStore.getRecords(0..range.first).map {
            it.appId
        })
        val clearedSize = clearOptions(options)
        // The listener call above yields the size counted for these options; the same list is then
        // passed again without a listener.
        WxaAppCacheManager.clearOptions(options)
        // With the default spareSize of 0 the result is the cleared size negated.
        return spareSize - clearedSize
    }


    /**
     * 按范围进行自动清理, 同时清理这个范围每个清理的结果
     *
     * @param range 清理范围, 差集
     * @param spareSize 清理后剩余的大小
     */
    suspend fun cleanRangeSequential(range: IntRange, spareSize: Long, isClearVersion: Boolean = false): Long {
        val options = buildClearOptions(
            appIdGroup = LaunchedRecordStore.getRecords(range),
            isClearVersion = isClearVersion
        ).excludeAppIds(LaunchedRecordStore.getRecords(0..range.first).map {
            it.appId
        })
        var remainSize = spareSize
        // Example: remaining 10MB with options of 4MB each gives 6, 2, then -2, and the loop stops
        // before the fourth option, returning -2MB.
        for (option in options) {
            if (remainSize <= 0) break
            val clearedSize = clearOption(option)
            WxaAppCacheManager.clearOptions(listOf(option))
            remainSize -= clearedSize
        }
        return remainSize
    }

    private suspend fun clearOption(option: ClearWxaCacheOption): Long = clearOptions(listOf(option))

    /**
     * The coroutine stays suspended until SizeResumeListener fires, and a Continuation may be
     * resumed only once.
     */
    private suspend fun clearOptions(options: List<ClearWxaCacheOption>): Long = suspendCoroutine<Long> { cont ->
        WxaAppCacheManager.clearOptions(options, SizeResumeListener(cont))
    }

    /**
     * Per record it emits a temp file option, then a package option when isClearVersion is set,
     * keeping each app's options next to each other.
     */
    private fun buildClearOptions(appIdGroup: List<WxaAppLaunchedRecord>, isClearVersion: Boolean): List<ClearWxaCacheOption> {
        val options = mutableListOf<ClearWxaCacheOption>()
        for (item in appIdGroup) {
            val optionForSingleApp = mutableListOf<ClearWxaCacheOption>()
            optionForSingleApp += ClearWxaCacheOption.ClearWxaAppTempFile(item.appId)
            if (isClearVersion) optionForSingleApp += ClearWxaCacheOption.ClearWxaAppPkg(item.appId, item.versionType)
            options += optionForSingleApp
        }
        return options
    }

    // Temp files of excluded apps are dropped, package options are always kept, other options are dropped
    private fun List<ClearWxaCacheOption>.excludeAppIds(excludes: List<String>): List<ClearWxaCacheOption> {
        val filteredOptions = mutableListOf<ClearWxaCacheOption>()
        for (option in this) {
            val shouldExclude = when (option) {
                is ClearWxaCacheOption.ClearWxaAppTempFile -> excludes.contains(option.wxAppId)
                is ClearWxaCacheOption.ClearWxaAppPkg -> false
                else -> true
            }
            if (!shouldExclude) {
                filteredOptions += option
            }
        }
        return filteredOptions
    }

    private fun onCallbackResult(result: IpcResult) {
        // 无需处理结果
    }

    /**
     * Runs autoCleanIfEnabled in the receiving process; that call returns once the coroutine is
     * launched, so the reply does not mean cleaning has finished.
     */
    private class AutoCleanTrigger : IpcHandler<Bundle, IpcResult> {
        override fun handleRequest(bundle: Bundle?, callback: IpcCallback<IpcResult>?) {
            try {
                autoCleanIfEnabled()
            } finally {
                // The finally block replies OK even if autoCleanIfEnabled throws, so the caller
                // always gets a callback.
                callback?.onCallback(IpcResult.OK)
            }
        }
    }

    private class SizeResumeListener(
        private val cont: Continuation<Long>
    ) : WxaAppCacheSizeListener {
        override fun onWxaAppCacheSizeCalculate(size: Long) {
            cont.resume(size)
        }
    }

    private const val DEFAULT_TARGET_CACHE_SIZE_RATIO = 0.5f
    private const val VALUE_MAX_CACHE_SIZE: Long = 200 * 1024 * 1024L // 200MB
    private const val KEY_TARGET_CACHE_SIZE_RATIO = "target_cache_size_ratio"
    private const val KEY_MAX_CACHE_SIZE = "max_cache_size"
    private const val KEY_ENABLE_AUTO_CLEAN = "enable_auto_clean"
    /**
     * Default for enableAutoClean, so auto clean stays off until a config enables it.
     */
    private const val AUTO_CLEAN_MODE_ON = false
    private const val TAG = "WxaAppCacheCleaner"
    /**
     * One lock shared by every auto clean run in this process.
     */
    private val mutex = Mutex()
}
