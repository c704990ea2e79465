/*
 * Fetches the Google Advertising ID from Play Services and keeps the result in memory for the life
 * of the process. getGaidBlocking is the entry point. It rejects the main thread, returns the
 * cached GaidInfo if one exists, and otherwise resolves a Context, calls fetchGaidInfo and stores
 * its result in gaidCache. Every failure path gives the same fallback: an empty id, limit-tracking
 * set to true and isAvailable false. The @Synchronized lock keeps concurrent callers from fetching
 * twice.
 */
package com.tencent.luggage.wxaapi.internal

import android.content.Context
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tencent.luggage.wxa.base.AppContextHolder
import com.tencent.luggage.wxa.base.AppLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * GAID 管理器
 *
 * 负责获取 Google Advertising ID (GAID) 和限制跟踪状态。
 */
internal object GaidManager {

    // region GaidInfo 数据类

    /**
     * GAID 信息数据类
     *
     * @property advertisingId 广告标识符，如果用户启用了"限制广告跟踪"则为空字符串
     * @property isLimitAdTrackingEnabled 用户是否启用了限制广告跟踪
     * @property isAvailable GAID 是否可用（Google Play Services 不可用时为 false）
     */
    data class GaidInfo(
        val advertisingId: String,
        val isLimitAdTrackingEnabled: Boolean,
        val isAvailable: Boolean
    )

    // endregion

    // region State

    /** 缓存的 GAID 信息 */
    private val gaidCache = AtomicReference<GaidInfo?>(null)

    private val isGaidFetched = AtomicBoolean(false)

    // endregion

    // region Public API

    /**
     * 同步方式获取 GAID 信息
     *
     * 注意：这是一个阻塞操作，必须在子线程中调用！
     * 获取结果会被缓存，后续调用会直接返回缓存结果。
     *
     * @param context Android Context，可以传 null（会尝试使用 AppContextHolder）
     * @return GaidInfo 对象
     */
    @Synchronized
    fun getGaidBlocking(context: Context?): GaidInfo {
        /**
         * This check runs before the cache lookup, so even a cached read throws on the main
         * thread.
         */
        checkNotOnMainThread("getGaidBlocking")

        // 检查缓存
        gaidCache.get()?.let { return it }

        // 获取有效的 Context
        val effectiveContext = context ?: AppContextHolder.getContext()
        /**
         * When both the argument and AppContextHolder give null, the fallback is returned without
         * being cached, so a later call that has a Context can still fetch.
         */
        if (effectiveContext == null) {
            AppLog.e("GaidManager", "getGaidBlocking: context is null, return unavailable GaidInfo")
            return GaidInfo(
                advertisingId = "",
                isLimitAdTrackingEnabled = true,
                isAvailable = false
            )
        }

        // 获取 GAID
        return try {
            val gaidInfo = fetchGaidInfo(effectiveContext)
            // The cache keeps whatever fetchGaidInfo returns, including its unavailable fallback
            // after a Play Services error, so later calls return that value without asking Play
            // Services again.
            gaidCache.set(gaidInfo)
            AppLog.i("GaidManager", "getGaidBlocking: fetched GAID, isAvailable=${gaidInfo.isAvailable}, " +
                    "isLimitAdTrackingEnabled=${gaidInfo.isLimitAdTrackingEnabled}")
            gaidInfo
        } catch (e: Exception) {
            // fetchGaidInfo catches its own exceptions, so this branch only sees a throw from the
            // lines after it; the fallback returned here is not put into the cache by this branch.
            AppLog.e("GaidManager", "getGaidBlocking: failed to fetch GAID, ${e.message}")
            GaidInfo(
                advertisingId = "",
                isLimitAdTrackingEnabled = true,
                isAvailable = false
            )
        }
    }

    // endregion

    // region Private Methods

    /**
     * 从 Google Play Services 获取 GAID 信息
     */
    private fun fetchGaidInfo(context: Context): GaidInfo {
        return try {
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)

            val isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
            // The id is blanked whenever limit tracking is on, even if Play Services supplied one.
            // An empty id can also mean Play Services returned a null id, so callers should read
            // isLimitAdTrackingEnabled rather than infer it from the id.
            val advertisingId = if (isLimitAdTrackingEnabled) {
                // 如果用户启用了限制广告跟踪，返回空字符串
                ""
            } else {
                adInfo.id ?: ""
            }

            // Only whether the id is empty reaches the log; the id itself is masked.
            AppLog.i("GaidManager", "fetchGaidInfo: isLimitAdTrackingEnabled=$isLimitAdTrackingEnabled, " +
                    "advertisingId=${if (advertisingId.isNotEmpty()) "***" else "empty"}")

            GaidInfo(
                advertisingId = advertisingId,
                isLimitAdTrackingEnabled = isLimitAdTrackingEnabled,
                isAvailable = true
            )
        } catch (e: Exception) {
            // Any exception from the Play Services call maps to isAvailable=false, with limit
            // tracking treated as on.
            AppLog.e("GaidManager", "fetchGaidInfo: failed, ${e.message}")
            GaidInfo(
                advertisingId = "",
                isLimitAdTrackingEnabled = true,
                isAvailable = false
            )
        }
    }

    /**
     * 检查当前线程是否为主线程
     * @throws IllegalStateException 如果在主线程调用
     */
    private fun checkNotOnMainThread(tag: String) {
        // Compares the caller's Looper with the main Looper; a worker thread that has no Looper
        // gets null here and passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("$tag MUST NOT be called on the main thread")
        }
    }

    // endregion

}
