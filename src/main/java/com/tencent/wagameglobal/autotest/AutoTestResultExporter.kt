/*
 * Serializes automated-test progress and final results as JSON into an autotest folder under the
 * external app files directory. reset deletes both files before a run. writeProgress overwrites
 * progress.json with a compact snapshot of the current case. writeFinal writes an indented
 * result.json with each case's status and the pass, fail and skip totals. Each method resolves the
 * directory again through getExportDir. Both writers catch any Throwable and log it, so a failed
 * export does not interrupt the test run.
 */
package com.tencent.wagameglobal.autotest

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * 把自动化测试的进度/最终结果写为 JSON 文件。
 *
 * 文件路径（设备）：
 *   {Android/data/.../files}/autotest/result.json    （最终）
 *   {Android/data/.../files}/autotest/progress.json  （中间）
 *
 * NOTE: 全程 IO 在调用线程同步执行，请不要在主线程频繁调用 [writeProgress]。
 */
object AutoTestResultExporter {

    private const val TAG = "AutoTest.Exporter"
    private const val DIR_NAME = "autotest"
    private const val PROGRESS_FILE = "progress.json"
    private const val RESULT_FILE = "result.json"

    /**
     * Timestamps carry no zone suffix, and the US locale keeps the digits ASCII.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

    fun getExportDir(context: Context): File {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal
        // filesDir is used instead.
        val base = context.getExternalFilesDir(null) ?: context.filesDir
        val dir = File(base, DIR_NAME)
        // The result of mkdirs is ignored, so a failure only shows up later as a write exception,
        // which the writers catch.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /** 清理上次的 progress.json + result.json */
    fun reset(context: Context) {
        val dir = getExportDir(context)
        // delete returns false for an absent file, and that result is ignored, so reset also works
        // on a first run.
        File(dir, PROGRESS_FILE).delete()
        File(dir, RESULT_FILE).delete()
        Log.i(TAG, "reset: cleared old files in $dir")
    }

    /** 写当前进度 */
    fun writeProgress(
        context: Context,
        folderFilter: String,
        total: Int,
        finishedIndex: Int,
        currentCase: TestCase?,
        currentStatus: String,
    ) {
        try {
            val json = JSONObject().apply {
                put("folderFilter", folderFilter)
                put("total", total)
                put("finished", finishedIndex)
                // A null currentCase yields an empty id and name rather than omitting the keys.
                put("currentCaseId", currentCase?.id ?: "")
                put("currentCaseName", currentCase?.name ?: "")
                put("currentStatus", currentStatus)
                put("updatedAt", dateFormat.format(Date()))
            }
            File(getExportDir(context), PROGRESS_FILE).writeText(json.toString())
        } catch (t: Throwable) {
            Log.w(TAG, "writeProgress failed", t)
        }
    }

    /** 写最终 result.json */
    fun writeFinal(
        context: Context,
        folderFilter: String,
        startTime: Long,
        cases: List<TestCase>,
        results: Map<String, TestResult>,
    ) {
        try {
            val end = System.currentTimeMillis()
            val casesArr = JSONArray()
            var pass = 0; var fail = 0; var skip = 0
            for (c in cases) {
                // A case with no recorded result is reported as IDLE.
                val r = results[c.id] ?: TestResult.Idle
                // Only PASS, FAIL and SKIP are counted, so passed+failed+skipped is below total
                // when any case is pending, running or idle. A skipped case records no duration
                // and no log.
                val (status, duration, reason, log) = when (r) {
                    is TestResult.Pass -> { pass++; QuadTuple("PASS", r.durationMs, "", r.log) }
                    is TestResult.Fail -> { fail++; QuadTuple("FAIL", r.durationMs, r.reason, r.log) }
                    is TestResult.Skip -> { skip++; QuadTuple("SKIP", 0L, r.reason, "") }
                    is TestResult.Pending -> QuadTuple("PENDING", 0L, "", r.log)
                    TestResult.Running -> QuadTuple("RUNNING", 0L, "", "")
                    TestResult.Idle -> QuadTuple("IDLE", 0L, "", "")
                }
                casesArr.put(JSONObject().apply {
                    put("id", c.id)
                    put("folder", c.folder)
                    put("name", c.name)
                    put("description", c.description)
                    put("status", status)
                    put("durationMs", duration)
                    put("reason", reason)
                    put("log", log)
                })
            }
            val json = JSONObject().apply {
                put("folderFilter", folderFilter)
                put("startTime", dateFormat.format(Date(startTime)))
                put("endTime", dateFormat.format(Date(end)))
                // Wall-clock span from the caller's startTime to now; for example, a start of 1000
                // ms and an end of 61000 ms give 60000.
                put("durationMs", end - startTime)
                put("total", cases.size)
                put("passed", pass)
                put("failed", fail)
                put("skipped", skip)
                put("cases", casesArr)
            }
            val out = File(getExportDir(context), RESULT_FILE)
            // toString(2) indents by two spaces, unlike the compact progress file.
            out.writeText(json.toString(2))
            Log.i(TAG, "writeFinal: $pass passed, $fail failed, $skip skipped -> ${out.absolutePath}")
        } catch (t: Throwable) {
            Log.w(TAG, "writeFinal failed", t)
        }
    }

    // 简单四元 tuple（Kotlin 标准库的 Pair 只支持 2 元素）
    private data class QuadTuple(
        val a: String,
        val b: Long,
        val c: String,
        val d: String,
    )
}
