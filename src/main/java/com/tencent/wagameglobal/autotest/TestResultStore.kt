/*
 * Persists each case's result as one string per case id in a private SharedPreferences file, so
 * results can be read after the process is recreated. save turns a result into a tagged,
 * pipe-separated string, or removes the key for transient states. load and loadAll parse the
 * strings back and map missing values, unknown tags or too few separators to Idle. Writes go
 * through apply, so they reach disk asynchronously.
 */
package com.tencent.wagameglobal.autotest

import android.content.Context
import android.content.SharedPreferences

/**
 * 结果持久化到 SharedPreferences，进程重建后仍能查证上次跑测试的结果。
 *
 * 序列化形式 = 单行字符串；为简化实现用 "|" 分隔。
 *   PASS|durationMs|log
 *   FAIL|reason|log|durationMs
 *   SKIP|reason
 *   PENDING|log
 * RUNNING 是瞬态，不持久化（加载时返回 Idle）。
 */
object TestResultStore {
    private const val SP_NAME = "autotest_results"

    private fun sp(context: Context): SharedPreferences =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun save(context: Context, caseId: String, result: TestResult) {
        // A null from serialize means Idle or Running. Removing the key makes a later load return
        // Idle rather than an older stored result.
        val value = serialize(result) ?: run {
            // Idle/Running 不写
            sp(context).edit().remove(caseId).apply()
            return
        }
        sp(context).edit().putString(caseId, value).apply()
    }

    fun load(context: Context, caseId: String): TestResult {
        val raw = sp(context).getString(caseId, null) ?: return TestResult.Idle
        return deserialize(raw)
    }

    fun loadAll(context: Context): Map<String, TestResult> {
        val out = mutableMapOf<String, TestResult>()
        for ((k, v) in sp(context).all) {
            // Non-string entries are skipped, so only string values become results.
            if (v is String) out[k] = deserialize(v)
        }
        return out
    }

    fun clear(context: Context) {
        sp(context).edit().clear().apply()
    }

    private fun serialize(result: TestResult): String? = when (result) {
        is TestResult.Pass -> "PASS|${result.durationMs}|${result.log}"
        is TestResult.Fail -> "FAIL|${result.reason}|${result.log}|${result.durationMs}"
        is TestResult.Skip -> "SKIP|${result.reason}"
        is TestResult.Pending -> "PENDING|${result.log}"
        TestResult.Running, TestResult.Idle -> null
    }

    private fun deserialize(raw: String): TestResult {
        val sep = raw.indexOf('|')
        if (sep < 0) return TestResult.Idle
        val tag = raw.substring(0, sep)
        val rest = raw.substring(sep + 1)
        return when (tag) {
            "PASS" -> {
                val s2 = rest.indexOf('|')
                if (s2 < 0) return TestResult.Idle
                // A duration that does not parse becomes 0 instead of discarding the whole result.
                val dur = rest.substring(0, s2).toLongOrNull() ?: 0L
                TestResult.Pass(dur, rest.substring(s2 + 1))
            }
            "FAIL" -> {
                val a = rest.indexOf('|')
                if (a < 0) return TestResult.Idle
                val reason = rest.substring(0, a)
                val tail = rest.substring(a + 1)
                // The duration is read after the last separator, so the log may contain '|'. For
                // example, "FAIL|r|a|b|12" gives reason "r", log "a|b" and 12 ms.
                val b = tail.lastIndexOf('|')
                if (b < 0) return TestResult.Idle
                val log = tail.substring(0, b)
                val dur = tail.substring(b + 1).toLongOrNull() ?: 0L
                TestResult.Fail(reason, log, dur)
            }
            "SKIP" -> TestResult.Skip(rest)
            "PENDING" -> TestResult.Pending(rest)
            else -> TestResult.Idle
        }
    }
}
