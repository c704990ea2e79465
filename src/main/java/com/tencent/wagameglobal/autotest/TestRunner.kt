/*
 * Runs test cases one at a time on a single daemon background thread and reports progress through
 * optional callbacks. runBatch and runSingle submit work and return at once, and they ignore new
 * requests while the last submitted task is unfinished. Each case goes through runSingleInternal.
 * It gets a fresh TestContext and runs on its own short-lived thread under the case's timeout.
 * Exceptions and timeouts become Fail results. For AUTO cases, after() is then called and the
 * stored log is refreshed. All callbacks fire on background threads.
 */
package com.tencent.wagameglobal.autotest

import android.app.Activity
import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * 顺序执行用例的后台执行器。
 *
 * 设计要点：
 * - 单线程执行（单一 ExecutorService），用例按顺序逐个跑。
 * - 每个用例独立 TestContext，用例本体在独立线程中执行，带超时保护。
 *
 * 线程模型：
 * - 调用 runBatch/runSingle 只做入队，立即返回。
 * - Progress 回调在后台线程触发，调用方需自行切回主线程更新 UI。
 */
class TestRunner {

    companion object {
        private const val TAG = "AutoTest.Runner"
    }

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "AutoTest-Runner").apply { isDaemon = true }
    }

    /**
     * Volatile so that isRunning, read from the caller's thread, sees the most recently submitted
     * task. Only that latest future is tracked.
     */
    @Volatile
    private var running: Future<*>? = null

    val isRunning: Boolean
        get() {
            val f = running
            return f != null && !f.isDone
        }

    interface Progress {
        fun onCaseStart(case: TestCase) {}
        fun onCaseFinish(case: TestCase, result: TestResult) {}
        fun onAllFinish(total: Int, pass: Int, fail: Int, skip: Int) {}
    }

    /** 入队一个批量执行任务。会在调用线程立即返回。 */
    fun runBatch(activity: Activity, cases: List<TestCase>, progress: Progress?) {
        if (isRunning) {
            Log.w(TAG, "already running, ignore")
            return
        }
        running = executor.submit {
            var pass = 0
            var fail = 0
            var skip = 0
            cases.forEach { tc ->
                val r = runSingleInternal(activity, tc, progress)
                // Results other than Pass, Fail or Skip, such as Pending, count only toward the
                // total. So total can exceed pass + fail + skip.
                when (r) {
                    is TestResult.Pass -> pass++
                    is TestResult.Fail -> fail++
                    is TestResult.Skip -> skip++
                    else -> {}
                }
            }
            progress?.onAllFinish(cases.size, pass, fail, skip)
        }
    }

    /** 入队执行单个用例 */
    fun runSingle(activity: Activity, case: TestCase, progress: Progress?) {
        if (isRunning) {
            Log.w(TAG, "already running, ignore")
            return
        }
        running = executor.submit {
            runSingleInternal(activity, case, progress)
        }
    }

    private fun runSingleInternal(
        activity: Activity,
        tc: TestCase,
        progress: Progress?,
    ): TestResult {
        progress?.onCaseStart(tc)

        val ctx = TestContext(activity)

        // 执行用例本体，超时保护
        val caseExecutor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "AutoTest-Case-${tc.id}").apply { isDaemon = true }
        }
        // Both failure paths measure from this start time, so a timeout's duration includes the
        // whole wait.
        val startedAt = System.currentTimeMillis()
        var result: TestResult
        try {
            // Anything thrown by execute is turned into a Fail inside the task itself, so the
            // catch around get below normally sees only the timeout.
            val fut = caseExecutor.submit<TestResult> {
                try {
                    tc.execute(ctx)
                } catch (t: Throwable) {
                    ctx.logError("用例执行抛出异常", t)
                    TestResult.Fail(
                        reason = "exception: ${t.javaClass.simpleName} - ${t.message}",
                        log = ctx.getLog(),
                        durationMs = System.currentTimeMillis() - startedAt,
                    )
                }
            }
            result = try {
                fut.get(tc.timeoutMs, TimeUnit.MILLISECONDS)
            } catch (t: Throwable) {
                // Cancelling with interruption signals the case thread to stop. shutdownNow in
                // finally interrupts it again and discards the executor.
                fut.cancel(true)
                ctx.logError("用例超时（${tc.timeoutMs}ms）", t)
                TestResult.Fail(
                    reason = "timeout (${tc.timeoutMs}ms)",
                    log = ctx.getLog(),
                    durationMs = System.currentTimeMillis() - startedAt,
                )
            }
        } finally {
            // A new executor is created for every case, so shutting it down here keeps case
            // threads from accumulating across a batch.
            caseExecutor.shutdownNow()
        }

        // after 清理（best-effort）
        if (tc.mode == CaseMode.AUTO) {
            // Exceptions from after() are only logged and do not change a Pass into a Fail. The
            // log is then re-read so it includes anything written during after().
            try { tc.after(ctx) } catch (t: Throwable) {
                Log.w(TAG, "after() threw exception for ${tc.id}", t)
            }
            // log 合并到结果里
            result = when (val r = result) {
                is TestResult.Pass -> r.copy(log = ctx.getLog())
                is TestResult.Fail -> r.copy(log = ctx.getLog())
                else -> r
            }
        }

        // The listener receives the final result, including the refreshed log for AUTO cases.
        progress?.onCaseFinish(tc, result)
        return result
    }
}
