/*
 * Launches a mini game through the SDK bridge, then waits through staged checks in order: the
 * launch callback, the wxa_container process, the foreground activity, and a log line that counts
 * as loading done. A daemon thread starts watching for that log line before the launch call, so
 * the log wait already runs while earlier stages proceed. When the line arrives, the thread opens
 * a latch that the last stage waits on. Each stage that fails returns Failure with a reason, and
 * any stage before the last also interrupts that thread. Success reports two elapsed times, both
 * measured from one start timestamp.
 */
package com.tencent.wagameglobal.autotest

import com.tencent.wagameglobal.bridge.SdkServiceManager

/**
 * 启动游戏 + 等待 Loading 完成 的公共流程。
 *
 * <h3>启动完成定义：</h3>
 * <ol>
 *   <li>onLaunchResult 回调 result.code == 0</li>
 *   <li>检测到 "wxa_container" 进程存活</li>
 *   <li>检测到前台 Activity 类名包含 "WxaContainerActivity"</li>
 *   <li>log 中检测到 "MiniGameSdkWrapper: invoke js api. apiName: setGameClientBehaviour"
 *       —— 游戏 JS 向 宿主js 所调用设置游戏当前运行态信息（视为 Loading 已完成）</li>
 * </ol>
 */
object LaunchHelper {

    /**
     * Sealed, so a when over an outcome only needs the Success and Failure branches.
     */
    sealed class LaunchOutcome {
        /** 启动 + 加载全链路通过 */
        data class Success(val callbackCostMs: Long, val loadingFinishCostMs: Long) : LaunchOutcome()
        /** 启动或加载失败（回调超时 / onLaunchResult 非 0 / 进程未起 / Activity 未切换 / Loading 超时） */
        data class Failure(val reason: String) : LaunchOutcome()
    }

    /**
     * 启动指定游戏并等待 Loading 完成。
     *
     * @param appId            游戏的 AppID
     * @param authCode         授权码
     * @param callbackTimeout  等待 onLaunchResult 的最大毫秒数
     * @param loadingTimeout   等待 Loading 完成（下载/加载/解析 JS）的最大毫秒数
     */
    fun launchAndWaitLoadingFinish(
        ctx: TestContext,
        appId: String,
        authCode: String,
        callbackTimeout: Long = 40_000L,
        loadingTimeout: Long = 60_000L
    ): LaunchOutcome {
        // Both costs are measured from here. If the callback arrives at 3000 ms and the loading
        // signal at 9000 ms, Success reports 3000 and 9000, not 6000.
        val startTs = System.currentTimeMillis()

        // 1. 先预先订阅 log，便于捕获 setGameClientBehaviour 符号
        val loadingSignalRegex = Regex("MiniGameSdkWrapper:\\s*invoke js api\\.\\s*apiName:\\s*setGameClientBehaviour")
        // Counted down at most once by logWaiter, and awaited only in step 5.
        val loadingSignalLatch = java.util.concurrent.CountDownLatch(1)
        // Opens the latch only when a matching line is returned. A null result leaves it closed,
        // so step 5 then runs to its own timeout.
        val logWaiter = Thread {
            val line = com.tencent.wagameglobal.autotest.TestAssert.waitForLogLine(loadingSignalRegex, loadingTimeout)
            if (line != null) loadingSignalLatch.countDown()
        }
        // Daemon, so this thread does not keep the process alive if its wait is abandoned.
        logWaiter.isDaemon = true
        logWaiter.start()

        // 2. 在主线程调用 launchGame，并等待 onLaunchResult 回调
        val launchResult = com.tencent.wagameglobal.autotest.TestAssert.waitCallback(callbackTimeout) { setter ->
            com.tencent.wagameglobal.autotest.TestAssert.runOnMainSync {
                SdkServiceManager.getMiniGameBridge().launchGame(
                    appId,
                    emptyMap(),
                    LaunchAuthCodeCallback(authCode),
                    LaunchResultListener(setter)
                )
            }
        }

        // Every early failure from here on interrupts logWaiter before returning.
        if (launchResult == null) {
            logWaiter.interrupt()
            return LaunchOutcome.Failure("${callbackTimeout}ms 内未收到 launchGame 回调")
        }

        val callbackCost = System.currentTimeMillis() - startTs
        ctx.log("onLaunchResult: appId=${launchResult.gameAppId}, " +
            "code=${launchResult.code}, msg=${launchResult.msg}, cost=${callbackCost}ms")

        // Only code 0 counts as a successful launch. Any other code ends the flow with its msg.
        if (launchResult.code != 0) {
            logWaiter.interrupt()
            return LaunchOutcome.Failure("launchGame 失败: code=${launchResult.code}, msg=${launchResult.msg}")
        }

        // 3. 等待 wxa_container 进程被拉起
        val processOk = com.tencent.wagameglobal.autotest.TestAssert.waitFor(15_000) {
            com.tencent.wagameglobal.autotest.TestAssert.isProcessAlive(ctx.activity, "wxa_container")
        }
        if (!processOk) {
            logWaiter.interrupt()
            return LaunchOutcome.Failure("未检测到 'wxa_container' 进程")
        }

        // 4. 等待前台 Activity 切换到游戏页（20s 内应完成）
        val activityOk = com.tencent.wagameglobal.autotest.TestAssert.waitFor(20_000, 300) {
            // top may be null, and the == true check treats null as "not yet".
            val top = com.tencent.wagameglobal.autotest.TestAssert.getTopActivityName(ctx.activity)
            top?.contains("WxaContainerActivity") == true
        }
        if (!activityOk) {
            // Re-reads the top activity once, only to show it in the message. It may print as
            // null.
            val actual = com.tencent.wagameglobal.autotest.TestAssert.getTopActivityName(ctx.activity)
            logWaiter.interrupt()
            return LaunchOutcome.Failure("20s 内前台 Activity 未进入游戏页 (实际='$actual')")
        }

        // 5. 等待 Loading 完成信号（setGameClientBehaviour 符号）
        val sigOk = loadingSignalLatch.await(loadingTimeout, java.util.concurrent.TimeUnit.MILLISECONDS)
        if (!sigOk) {
            // Unlike the earlier failures, this path does not interrupt logWaiter.
            return LaunchOutcome.Failure("${loadingTimeout}ms 内 Loading 未完成（未检测到游戏 JS 运行信号）")
        }

        // Covers callback, process, activity and loading waits together.
        val loadingFinishCost = System.currentTimeMillis() - startTs
        return LaunchOutcome.Success(callbackCostMs = callbackCost, loadingFinishCostMs = loadingFinishCost)
    }

    /**
     * 关闭指定游戏。吞掉异常，不影响主流程。
     */
    fun closeGameQuietly(ctx: TestContext, appId: String) {
        // Catches any Throwable, including errors, and only logs its message, so callers never see
        // a failure from closing.
        try {
            com.tencent.wagameglobal.autotest.TestAssert.runOnMainSync {
                SdkServiceManager.getMiniGameBridge().closeGame(appId, false)
            }
        } catch (t: Throwable) {
            ctx.log("closeGame($appId) 抛异常（忽略）: ${t.message}")
        }
    }

    /**
     * 等待 wxa_container 进程存活变为 false （用于断言进程快速退出）。
     */
    fun waitProcessGone(ctx: TestContext, timeoutMs: Long = 15_000): Boolean {
        // Passes on waitFor's result, which turns true once the process check no longer finds
        // wxa_container within timeoutMs.
        return com.tencent.wagameglobal.autotest.TestAssert.waitFor(timeoutMs) {
            !com.tencent.wagameglobal.autotest.TestAssert.isProcessAlive(ctx.activity, "wxa_container")
        }
    }
}
