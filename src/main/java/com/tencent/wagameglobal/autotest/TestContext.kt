/*
 * Per-run log and result builder: each line is stamped with the milliseconds since this object was
 * created, kept in a buffer and sent to Logcat. pass, fail and pending copy that buffer into the
 * returned TestResult. The buffer is guarded by synchronized, so callbacks on other threads can
 * also log.
 */
package com.tencent.wagameglobal.autotest

import android.app.Activity
import android.util.Log

class TestContext(val activity: Activity) {
    private val startTime = System.currentTimeMillis()
    private val buffer = StringBuilder()

    fun log(msg: String) {
        val line = "[${System.currentTimeMillis() - startTime}ms] $msg"
        synchronized(buffer) { buffer.appendLine(line) }
        Log.i(TAG, line)
    }

    fun logError(msg: String, e: Throwable? = null) {
        // For example, "ERROR: load -> IOException: timeout" when e is given; without e, nothing
        // follows msg.
        val line = "[${System.currentTimeMillis() - startTime}ms] ERROR: $msg${e?.let { " -> ${it.javaClass.simpleName}: ${it.message}" } ?: ""}"
        synchronized(buffer) { buffer.appendLine(line) }
        Log.e(TAG, line, e)
    }

    fun getLog(): String = synchronized(buffer) { buffer.toString() }

    /**
     * The default duration is computed at call time, measuring from construction to this call.
     */
    fun pass(durationMs: Long = System.currentTimeMillis() - startTime): TestResult =
        TestResult.Pass(durationMs, getLog())

    fun fail(reason: String): TestResult =
        TestResult.Fail(reason, getLog(), System.currentTimeMillis() - startTime)

    fun skip(reason: String): TestResult =
        TestResult.Skip(reason)

    fun pending(): TestResult =
        TestResult.Pending(getLog())

    companion object {
        private const val TAG = "AutoTest.Context"
    }
}
