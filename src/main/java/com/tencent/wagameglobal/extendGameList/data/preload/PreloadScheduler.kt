/*
 * Runs preload work at most once per configured interval. schedule() checks the config and moves
 * to the main looper. An idle handler then calls doSchedule once the main queue has nothing
 * pending. doSchedule compares the stored last-success time with the interval and then starts the
 * mini-game API's preload. Local done flags and a success flag, captured by the listener
 * callbacks, track the environment, base-info and code-package tasks. When every requested task
 * has reported, a fully successful run stores the current time through PreloadPrefs, so any
 * failure leaves the next call free to retry.
 */
package com.tencent.wagameglobal.extendGameList.data.preload

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tencent.minigame.wrapper.extendcommon.PreloadListener
import com.tencent.wagameglobal.extendGameList.MiniGameApiProvider
import com.tencent.wagameglobal.extendGameList.data.model.PreloadConf

/**
 * 预加载调度器：节流 + 预加载调度。
 *
 * 设计：
 * 1. 在主线程 Looper 空闲时执行预加载调度，避免抢占主线程业务执行时间；
 * 2. 结合 [PreloadConf.checkIntervalSec] 与 [PreloadPrefs.getLastPreloadDoneTs] 做统一节流；
 * 3. 到达节流窗口后：
 *    - 当 [PreloadConf.preloadGameEnv] 打开 → 预加载游戏环境
 *    - 当 [PreloadConf.preloadAttrList] 非空 → 预下载基础信息
 *    - 当 [PreloadConf.predownloadCodeList] 非空 → 预下载代码包
 */
object PreloadScheduler {

    private const val TAG = "PreloadScheduler"
    /**
     * Used to forward calls made on other threads to the main thread, so the idle handler is
     * registered on the main queue.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 调度一次统一预加载任务。
     *
     * @param context Application Context 或任意 Context（内部取 applicationContext 避免内存泄漏）
     * @param conf 预加载配置（可为 null：视为无配置，直接跳过）
     */
    fun schedule(context: Context, conf: PreloadConf?) {
        if (conf == null || !conf.enable) {
            Log.i(TAG, "schedule: skip, conf=$conf")
            return
        }
        val appCtx = context.applicationContext

        // postOnIdle uses Looper.myQueue(), which is the calling thread's queue, so it must run on
        // the main thread; a call from another thread is posted there first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            postOnIdle(appCtx, conf)
        } else {
            mainHandler.post { postOnIdle(appCtx, conf) }
        }
    }

    private fun postOnIdle(appCtx: Context, conf: PreloadConf) {
        Looper.myQueue().addIdleHandler {
            Log.i(TAG, "schedule: run on idle")
            doSchedule(appCtx, conf)
            // Returning false removes the idle handler after it runs once, so each schedule() call
            // leads to a single doSchedule.
            return@addIdleHandler false
        }
    }

    private fun doSchedule(appCtx: Context, conf: PreloadConf) {
        // Converts seconds to milliseconds as a Long, for example 3600 s becomes 3,600,000 ms. A
        // value of zero or less skips throttling entirely.
        val intervalMs = conf.checkIntervalSec.toLong() * 1000L

        if (intervalMs > 0) {
            val lastTs = PreloadPrefs.getLastPreloadDoneTs(appCtx)
            val elapsed = System.currentTimeMillis() - lastTs
            // The run is skipped only when a success was recorded and the elapsed time falls in
            // [0, interval). For example, with lastTs one minute ago and a one-hour interval, the
            // run is skipped. A negative elapsed time, as when the clock moved back, lets the run
            // proceed.
            if (lastTs > 0 && elapsed in 0 until intervalMs) {
                Log.i(
                    TAG,
                    "schedule: skip by interval, lastTs=$lastTs, elapsed=${elapsed}ms, interval=${intervalMs}ms"
                )
                return
            }
        }
        val needEnv = conf.preloadGameEnv
        val needAttr = conf.preloadAttrList.isNotEmpty()
        val needCode = conf.predownloadCodeList.isNotEmpty()
        if (!needEnv && !needAttr && !needCode) {
            Log.i(TAG, "schedule: no task to run")
            return
        }
        val api = MiniGameApiProvider.get()
        if (api == null) {
            Log.w(TAG, "schedule: MiniGameApi unavailable, skip preload")
            return
        }

        // Tasks that were not requested start as done, so tryFinish waits only for the callbacks
        // that will actually arrive.
        var envDone = !needEnv
        var attrDone = !needAttr
        var codeDone = !needCode
        var allSuccess = true
        // Each listener callback calls this after marking its own task. The timestamp is written
        // only on the call where all three flags are true.
        val tryFinish = {
            if (envDone && attrDone && codeDone) {
                Log.i(TAG, "schedule: all finished, allSuccess=$allSuccess")
                if (allSuccess) {
                    PreloadPrefs.setLastPreloadDoneTs(appCtx, System.currentTimeMillis())
                }
            }
        }

        Log.i(
            TAG,
            "schedule: start. needEnv=$needEnv, attr=${conf.preloadAttrList.size}, code=${conf.predownloadCodeList.size}"
        )
        api.preload(
            conf.preloadAttrList,
            conf.predownloadCodeList,
            needEnv,
            object : PreloadListener() {
                override fun onPreloadProcessEnvResult(success: Boolean) {
                    Log.i(TAG, "onPreloadProcessEnvResult: $success")
                    envDone = true
                    if (!success) allSuccess = false
                    tryFinish()
                }

                override fun onPreDownloadBaseInfoResult(success: Boolean) {
                    Log.i(TAG, "onPreDownloadBaseInfoResult: $success")
                    attrDone = true
                    if (!success) allSuccess = false
                    tryFinish()
                }

                override fun onPreDownloadCodeResult(success: Boolean) {
                    Log.i(TAG, "onPreDownloadCodeResult: $success")
                    codeDone = true
                    if (!success) allSuccess = false
                    tryFinish()
                }
            }
        )
    }
}
