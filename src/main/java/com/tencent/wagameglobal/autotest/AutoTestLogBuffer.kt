/*
 * Buffers test-run log lines in a file in the cache directory and mirrors each line to Logcat.
 * init must run first: until logFile is set, log writes only to Logcat, and drain and snapshot
 * return an empty string. drain reads the trimmed text and then truncates the file, while snapshot
 * leaves the file intact. Every file error is logged as a warning and swallowed.
 */
package com.tencent.wagameglobal.autotest

import android.content.Context
import android.util.Log
import java.io.File

/**
 * 日志交换缓冲区。
 * 将测试用例的运行日志写入缓存目录下的文件。
 */
object AutoTestLogBuffer {
    private const val TAG = "AutoTestLogBuffer"
    private const val LOG_FILE = "autotest_log_buffer.txt"

    private var logFile: File? = null
    private var enabled = true

    fun init(context: Context) {
        logFile = File(context.cacheDir, LOG_FILE)
        Log.d(TAG, "init() logFile=${logFile?.absolutePath}, identity=${System.identityHashCode(this@AutoTestLogBuffer)}")
    }

    /** 写入一条日志（同时输出到 Logcat） */
    fun log(msg: String) {
        // When disabled, a message reaches neither Logcat nor the file.
        if (!enabled) return
        Log.i(TAG, msg)
        try {
            logFile?.appendText("$msg\n")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to write log to file", e)
        }
    }

    /** 取出并清空所有缓冲日志 */
    fun drain(): String {
        val file = logFile ?: return ""
        return try {
            if (!file.exists()) return ""
            // trimEnd drops the trailing newline that log appends to every entry.
            val content = file.readText().trimEnd()
            file.writeText("")  // 清空文件
            content
        } catch (e: Exception) {
            Log.w(TAG, "Failed to drain log file", e)
            ""
        }
    }

    /** 读取但不清空缓冲区。 */
    fun snapshot(): String {
        val file = logFile ?: return ""
        return try {
            if (!file.exists()) return ""
            file.readText().trimEnd()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to snapshot log file", e)
            ""
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
