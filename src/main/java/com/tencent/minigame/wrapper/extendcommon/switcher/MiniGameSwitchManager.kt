/*
 * Keeps mini-game feature switches. init stores the environment and a store built from its
 * application. isEnabled reads the stored value, and the refresh methods fetch the remote value on
 * a main-thread scope. An unforced refresh returns the cached value when the store says no request
 * is due. Otherwise one request at a time runs under a mutex: it records the request time, calls
 * the client and saves a successful result. A missing init, a timeout or a failure yields the
 * stored value, or the key default, along with an error message.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.tencent.wagameglobal.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

object MiniGameSwitchManager {
    private const val TAG = "MiniGameSwitchManager"

    /**
     * Volatile so that values set by init on one thread are seen on others; both fields stay null
     * until init runs.
     */
    @Volatile
    private var store: MiniGameSwitchStore? = null

    @Volatile
    private var env: MiniGameSwitchEnv? = null

    /**
     * SupervisorJob stops one failed launch from cancelling the scope, and Main.immediate runs
     * launched work at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val refreshMutex = Mutex()

    fun init(env: MiniGameSwitchEnv) {
        this.env = env
        this.store = MiniGameSwitchStore(env.application)
    }

    /**
     * 读取开关状态。
     *
     * @param key 开关 key。
     * @param defaultValue 未命中缓存时的默认值，默认使用 key 的默认值。
     * @return 当前有效开关。
     */
    fun isEnabled(
        key: MiniGameSwitchKey = MiniGameSwitchKey.MINI_GAME_GLOBAL,
        defaultValue: Boolean = key.defaultEnabled
    ): Boolean {
        // Before init, store is null, so the caller's default is returned.
        val enabled = store?.isEnabled(key, defaultValue) ?: defaultValue
        Log.d(TAG, "isEnabled, key: $key, value: $enabled")
        return enabled
    }

    /**
     * 在主线程显示 toast；非主线程调用时投递到主线程执行。
     *
     * @param context 用于创建 Toast 的上下文。
     */
    fun showDisabledToast(context: Context) {
        val showToast = Runnable {
            Toast.makeText(context, R.string.minigame_switch_disabled_toast, Toast.LENGTH_SHORT).show()
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run()
        } else {
            Handler(Looper.getMainLooper()).post(showToast)
        }
    }

    /**
     * 后台刷新开关状态。
     *
     * @param key 开关 key。
     * @param force 是否忽略请求节流，默认为 false。
     */
    fun refreshAsync(key: MiniGameSwitchKey = MiniGameSwitchKey.MINI_GAME_GLOBAL, force: Boolean = false) {
        scope.launch {
            refreshInternal(key, force)
        }
    }

    /**
     * 后台刷新开关状态并带超时时间。
     *
     * @param key 开关 key。
     * @param timeoutMs 接口请求超时时间（毫秒）。
     * @param force 是否忽略请求节流，默认为 true。
     * @param callback 后台请求结果回调。
     */
    fun refreshWithCallback(
        key: MiniGameSwitchKey = MiniGameSwitchKey.MINI_GAME_GLOBAL,
        timeoutMs: Long = 5_000L,
        force: Boolean = true,
        callback: (MiniGameSwitchResult) -> Unit
    ) {
        scope.launch {
            callback(refreshWithTimeout(key, timeoutMs, force))
        }
    }

    /**
     * 带超时时间刷新开关状态。
     *
     * @param key 开关 key。
     * @param timeoutMs 接口请求超时时间（毫秒）。
     * @param force 是否忽略请求节流，默认为 true。
     * @return 当前有效开关。
     */
    suspend fun refreshWithTimeout(
        key: MiniGameSwitchKey = MiniGameSwitchKey.MINI_GAME_GLOBAL,
        timeoutMs: Long = 5_000L,
        force: Boolean = true
    ): MiniGameSwitchResult {
        // On expiry the refresh is cancelled and null maps to the fallback: with timeoutMs 5000
        // and a 6-second request, the stored value comes back with the timeout message.
        return withTimeoutOrNull(timeoutMs) {
            refreshInternal(key, force)
        } ?: fallbackResult(key, "feature switch request timeout")
    }

    private suspend fun refreshInternal(key: MiniGameSwitchKey, force: Boolean): MiniGameSwitchResult {
        val currentEnv = env ?: return fallbackResult(key, "feature switch manager not initialized")
        val currentStore = store ?: return fallbackResult(key, "feature switch manager not initialized")
        // The check runs first without the lock, so throttled callers never wait behind a request
        // in flight.
        cachedResultIfSkippable(currentStore, key, force)?.let { return it }

        refreshMutex.withLock {
            // The check is repeated under the lock because a caller that waited may find the
            // throttle now applies after another caller's request.
            cachedResultIfSkippable(currentStore, key, force)?.let { return it }

            // The time is saved before the request, so failed attempts also count toward
            // throttling.
            currentStore.saveLastRequestTime(key)
            val requestResult = runCatching { MiniGameSwitchClient.request(currentEnv, key) }
            return requestResult.fold(
                onSuccess = { remoteData ->
                    currentStore.saveSuccess(key, remoteData)
                    MiniGameSwitchResult(remoteData.isEnabled)
                },
                onFailure = { t ->
                    Log.w(TAG, "refresh switch failed: key=$key", t)
                    fallbackResult(key, t.message)
                }
            )
        }
    }

    private fun cachedResultIfSkippable(
        store: MiniGameSwitchStore,
        key: MiniGameSwitchKey,
        force: Boolean
    ): MiniGameSwitchResult? {
        // force skips the throttle; returning null tells the caller a request is needed.
        return if (force || store.shouldRequest(key)) {
            null
        } else {
            val cache = store.getCache(key)
            MiniGameSwitchResult(
                isEnabled = cache.isEnabled
            )
        }
    }

    private fun fallbackResult(key: MiniGameSwitchKey, errorMsg: String?): MiniGameSwitchResult {
        // A previously stored value takes precedence over the key default.
        val enabled = store?.isEnabled(key, key.defaultEnabled) ?: key.defaultEnabled
        return MiniGameSwitchResult(isEnabled = enabled, errorMsg = errorMsg)
    }
}
