/*
 * Caches the last fetched result per switch key in SharedPreferences, under the storage key with
 * the suffixes _enabled, _interval, _last_success and _last_request. Callers ask shouldRequest
 * before fetching, stamp each attempt with saveLastRequestTime and store an accepted reply with
 * saveSuccess. isEnabled and getCache read back what was stored.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

import android.app.Application
import android.content.Context

/**
 * 开关的本地缓存（SharedPreferences "minigame_switch"），按 [MiniGameSwitchKey.storageKey] 分别保存
 */
class MiniGameSwitchStore(application: Application) {
    private val sp = application.getSharedPreferences("minigame_switch", Context.MODE_PRIVATE)

    fun isEnabled(key: MiniGameSwitchKey, defaultValue: Boolean): Boolean {
        val cache = getCache(key)
        // hasValue depends only on whether _enabled exists, so a stored false still wins over the
        // default.
        return if (cache.hasValue) cache.isEnabled else defaultValue
    }

    /**
     * 没有缓存值，或距上次请求已超过服务端给的最小间隔时需要请求
     */
    fun shouldRequest(key: MiniGameSwitchKey): Boolean {
        val cache = getCache(key)
        if (!cache.hasValue) return true
        val lastRequest = sp.getLong("${key.storageKey}_last_request", 0L)
        // The Int minutes are multiplied by a Long, so the product cannot overflow; with interval
        // 30, 1,800,000 ms must pass, and a never-stamped attempt reads as 0.
        return System.currentTimeMillis() - lastRequest >= cache.minRequestIntervalMinutes * 60_000L
    }

    fun getCache(key: MiniGameSwitchKey): MiniGameSwitchCache {
        val k = key.storageKey
        return MiniGameSwitchCache(
            hasValue = sp.contains("${k}_enabled"),
            isEnabled = sp.getBoolean("${k}_enabled", key.defaultEnabled),
            minRequestIntervalMinutes = sp.getInt("${k}_interval", 0),
            lastSuccessTimeMs = sp.getLong("${k}_last_success", 0L),
        )
    }

    fun saveLastRequestTime(key: MiniGameSwitchKey) {
        // apply writes to disk in the background, but the next read in this process already sees
        // the new time.
        sp.edit().putLong("${key.storageKey}_last_request", System.currentTimeMillis()).apply()
    }

    /**
     * Leaves _last_request alone, so the attempt has to be stamped separately for shouldRequest to
     * wait.
     */
    fun saveSuccess(key: MiniGameSwitchKey, data: CheckSdkSwitchResponse) {
        val k = key.storageKey
        sp.edit()
            .putBoolean("${k}_enabled", data.isEnabled)
            .putInt("${k}_interval", data.minRequestIntervalMinutes)
            .putLong("${k}_last_success", System.currentTimeMillis())
            .apply()
    }
}
