/*
 * Keeps one millisecond timestamp in a private SharedPreferences file. PreloadScheduler reads it
 * to throttle preload runs and writes it after every requested preload task has reported success.
 */
package com.tencent.wagameglobal.extendGameList.data.preload

import android.content.Context
import android.content.SharedPreferences

/**
 * 预加载持久化状态：记录上一次"全部完成"（成功）的时间戳。
 *
 * 用 applicationContext 写入 SharedPreferences，避免内存泄漏。
 */
object PreloadPrefs {

    private const val PREF_NAME = "minigame_preload_prefs"

    /** 上一次"全部完成（成功）"的毫秒时间戳。 */
    private const val KEY_LAST_PRELOAD_DONE_TS = "last_preload_done_ts"

    private fun getSharedPrefs(context: Context): SharedPreferences {
        // The preferences are looked up by name on each call through applicationContext, so this
        // object never keeps a reference to the caller's context.
        return context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 获取"上一次全部完成（成功）"的时间戳。
     *
     * @return 上次全部完成的毫秒时间戳；未记录过为 0
     */
    fun getLastPreloadDoneTs(context: Context): Long {
        // When the key is absent this returns 0, and the scheduler treats 0 as never completed.
        return getSharedPrefs(context).getLong(KEY_LAST_PRELOAD_DONE_TS, 0L)
    }

    /**
     * 写入时间戳。仅在预加载任务全部成功时调用。
     *
     * @param timestampMs 毫秒时间戳
     */
    fun setLastPreloadDoneTs(context: Context, timestampMs: Long) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        getSharedPrefs(context)
            .edit()
            .putLong(KEY_LAST_PRELOAD_DONE_TS, timestampMs)
            .apply()
    }
}
