/*
 * Blocking helpers for instrumented tests that turn main-thread work, one-shot callbacks, polled
 * conditions and logcat output into synchronous calls that return false or null on timeout.
 * runOnMainSync and waitCallback use a CountDownLatch with an AtomicReference to carry a result or
 * an error across threads. waitForForegroundLeave polls getTopActivityName through waitFor. The
 * logcat and dumpsys helpers start shell processes and read their output, and they swallow
 * failures so a test sees null or false instead of an exception.
 */
package com.tencent.wagameglobal.autotest

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * 同步测试基础设施：异步回调等待 + 全局状态检测
 *
 * 提供主线程同步执行、回调等待、轮询等待和 logcat 监听。
 */
object TestAssert {

    private val mainHandler = Handler(Looper.getMainLooper())

    // ============================================================
    // 主线程同步执行
    // ============================================================

    /**
     * 在主线程执行 block，同步阻塞等待完成。
     * 若当前即为主线程直接执行，避免死锁。
     * block 内抛出的异常会被重新抛到调用方线程。
     */
    fun runOnMainSync(block: () -> Unit) {
        // On the main thread a posted runnable could never run while this thread waits on the
        // latch, so the block runs inline instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        val latch = CountDownLatch(1)
        val error = AtomicReference<Throwable?>(null)
        // The finally releases the latch even when block throws, so the waiting thread is not left
        // blocked; the throwable travels back through error.
        mainHandler.post {
            try {
                block()
            } catch (t: Throwable) {
                error.set(t)
            } finally {
                latch.countDown()
            }
        }
        // No timeout here: the caller waits for as long as the main looper takes to reach the
        // posted block.
        latch.await()
        error.get()?.let { throw it }
    }

    // ============================================================
    // 回调等待
    // ============================================================

    /**
     * 注册一个 (cb) -> Unit 入口，等待它被回调一次。
     * @param trigger 接收一个回调，并由内部触发实际动作
     * @param timeoutMs 超时毫秒
     * @return 回调返回值；超时或异常返回 null
     */
    fun <T> waitCallback(
        timeoutMs: Long,
        trigger: ((T) -> Unit) -> Unit
    ): T? {
        val latch = CountDownLatch(1)
        val ref = AtomicReference<T?>(null)
        try {
            // trigger runs on the calling thread; if it calls back synchronously, the latch is
            // already released before await starts.
            trigger { result: T ->
                // 仅在尚未收到结果时接受，避免潜在重复回调覆盖
                if (latch.count > 0) {
                    ref.set(result)
                    latch.countDown()
                }
            }
        } catch (t: Throwable) {
            // An exception thrown by trigger itself gives null, the same result as a timeout.
            return null
        }
        // A callback that delivers null also returns null, so callers cannot tell it apart from a
        // timeout.
        return if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            ref.get()
        } else {
            null
        }
    }

    // ============================================================
    // 轮询条件等待
    // ============================================================

    /**
     * 周期性执行 check，直到返回 true 或超时。
     * @param timeoutMs 总超时
     * @param intervalMs 轮询间隔
     */
    fun waitFor(timeoutMs: Long, intervalMs: Long = 500L, check: () -> Boolean): Boolean {
        // Wall-clock deadline: for example, timeoutMs 1000 with the default 500 ms interval checks
        // at about 0 ms and 500 ms, then once more after the loop ends.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            try {
                // An exception from check counts as not yet satisfied.
                if (check()) return true
            } catch (_: Throwable) {
                // ignore
            }
            try {
                Thread.sleep(intervalMs)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag so callers still see the interruption, and gives up
                // with false.
                Thread.currentThread().interrupt()
                return false
            }
        }
        // Final check after the deadline, so a zero or negative timeoutMs still evaluates check
        // exactly once.
        return try {
            check()
        } catch (_: Throwable) {
            false
        }
    }

    // ============================================================
    // 进程 / Activity 检测
    // ============================================================

    /**
     * 判断进程名包含 namePattern 的进程是否存活。
     */
    fun isProcessAlive(context: Context, namePattern: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false
        return try {
            // Substring match, so the pattern also matches longer process names that contain it; a
            // null list or any exception gives false.
            val procs = am.runningAppProcesses ?: return false
            procs.any { info ->
                info.processName.contains(namePattern)
            }
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * 等待栈顶 Activity 类名不再包含 leavePattern（或无法获取栈顶）。
     */
    fun waitForForegroundLeave(context: Context, leavePattern: String, timeoutMs: Long): Boolean {
        return waitFor(timeoutMs, intervalMs = 300L) {
            val topActivity = getTopActivityName(context)
            // A null top activity counts as having left, so failing to read the stack ends the
            // wait with true.
            topActivity == null || !topActivity.contains(leavePattern)
        }
    }

    /**
     * 通过 ActivityManager 获取栈顶 Activity 类名；取不到时回退到 dumpsys
     */
    fun getTopActivityName(context: Context): String? {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // getAppTasks lists only the calling app's own tasks, so this path sees only this
            // app's activities.
            val tasks = am?.getAppTasks()
            if (!tasks.isNullOrEmpty()) {
                // 取第一个有栈顶 Activity 的任务
                for (task in tasks) {
                    // The first task in list order whose topActivity is non-null wins.
                    val top = task.taskInfo.topActivity
                    if (top != null) return top.className
                }
            }
        } catch (_: Throwable) {
            // ignore
        }
        // 回退：使用 dumpsys activity activities 读取 topResumedActivity
        return try {
            // Shell fallback; grep -m1 keeps only the first topResumedActivity line.
            val proc = Runtime.getRuntime().exec(arrayOf("sh", "-c", "dumpsys activity activities | grep -m1 topResumedActivity"))
            val out = proc.inputStream.bufferedReader().use { it.readText() }
            proc.waitFor()
            // Captures the text between a slash and the next space, so "u0
            // com.example/.MainActivity t12" yields ".MainActivity"; no match gives null.
            val regex = Regex("/([A-Za-z0-9_.$]+) ")
            val m = regex.find(out)
            m?.groupValues?.get(1)
        } catch (_: Throwable) {
            null
        }
    }

    // ============================================================
    // Logcat 监听
    // ============================================================

    /**
     * 监听 logcat 等待匹配的日志行。返回首个匹配行；超时返回 null。
     */
    fun waitForLogLine(regex: Regex, timeoutMs: Long): String? {
        val sinceSeconds = System.currentTimeMillis() / 1000
        val deadline = System.currentTimeMillis() + timeoutMs
        // Passing -T with the current epoch second starts output at the call time, so earlier log
        // lines are not matched.
        val cmd = arrayOf("logcat", "-T", "$sinceSeconds.0", "-v", "threadtime")
        val proc = try {
            Runtime.getRuntime().exec(cmd)
        } catch (_: Throwable) {
            return null
        }
        var found: String? = null
        // Stops logcat at the deadline so a blocked readLine returns.
        val killer = Thread {
            try {
                Thread.sleep(timeoutMs)
                proc.destroy()
            } catch (_: InterruptedException) {
            }
        }
        // As a daemon, a pending sleep does not keep the process alive.
        killer.isDaemon = true
        killer.start()
        try {
            val reader = proc.inputStream.bufferedReader()
            while (System.currentTimeMillis() < deadline) {
                // readLine blocks; the deadline thread destroys logcat so a quiet log ends the read.
                val line = reader.readLine() ?: break
                if (regex.containsMatchIn(line)) {
                    found = line
                    break
                }
            }
        } catch (_: Throwable) {
            // ignore
        } finally {
            // The interrupt stops the sleeping killer once a match is found or the stream ends,
            // and destroy ends logcat on every path.
            killer.interrupt()
            try { proc.destroy() } catch (_: Throwable) {}
        }
        return found
    }

    // ============================================================
    // 异常检测
    // ============================================================

    private const val SEC_MS = 1L

    /**
     * 检测 sinceMs 之后 logcat 中是否有 FATAL EXCEPTION 或 ANR
     */
    fun hasCrashSince(sinceMs: Long): Boolean {
        // 通过 logcat -d -t 一次性导出日志；不阻塞读
        val durationSec = ((sinceMs / 1000).coerceAtLeast(SEC_MS)).toLong()
        return try {
            // The time argument is built as seconds.milliseconds from sinceMs: 1500 gives "1.500",
            // and below one second the seconds part is raised to SEC_MS, so 200 gives "1.200".
            val proc = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "%d.%03d".format(Locale.US, durationSec, sinceMs % 1000)))
            val out = proc.inputStream.bufferedReader().use { it.readText() }
            proc.waitFor()
            // Plain substring search over the whole dump; any exception gives false.
            out.contains("FATAL EXCEPTION") || out.contains("ANR in ")
        } catch (_: Throwable) {
            false
        }
    }
}
