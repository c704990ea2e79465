/*
 * Prepares a manual check that the game resumes after the floating panel closes with no
 * eventCallback set. The switch is a persisted flag: execute writes
 * floating_widget_no_event_callback=true to minigame_config, logs the review steps and returns a
 * pending result. after moves buffered SDK log lines into the case log, then removes the flag.
 * execute has to run before after, or there is no flag to clear.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-08 · 浮窗不传 eventCallback
 *
 * 写入 floating_widget_no_event_callback=true 后，重启 App 并打开/关闭浮窗面板，
 * 人工确认游戏恢复运行、不 crash。标记在 after() 中清除。
 */
class FloatingWidgetNoEventCallbackCase : TestCase {
    override val id = "FW-08"
    override val folder = "浮窗控件"
    override val name = "浮窗不传 eventCallback"
    override val description = "设置 eventCallback=null，重启后关闭面板验证游戏正常恢复"
    override val mode = CaseMode.MANUAL
    override val timeoutMs = 5_000L

    override fun execute(ctx: TestContext): TestResult {
        val sp = ctx.activity.getSharedPreferences("minigame_config", android.content.Context.MODE_PRIVATE)
        val key = "floating_widget_no_event_callback"
        // A missing key defaults to false. On a repeat run with the flag already true, nothing is
        // rewritten and pending is returned, so after still clears it.
        val wasEnabled = sp.getBoolean(key, false)
        if (wasEnabled) {
            ctx.log("$key 已经是 true，无需重复设置")
            return ctx.pending()
        }

        // apply() makes the value visible to reads in this process at once, but the disk write
        // finishes later.
        sp.edit().putBoolean(key, true).apply()
        ctx.log("已写入 $key=true")
        ctx.log("")
        ctx.log("========== 请按以下步骤 review ==========")
        ctx.log("1. 杀掉 App 进程（adb shell am force-stop <package>）")
        ctx.log("2. 重新打开 App，启动小游戏")
        ctx.log("3. 点击浮窗图标，面板展开后关闭面板")
        ctx.log("4. 确认：游戏恢复运行、不 crash")
        ctx.log("5. Review 完毕后点击 PASS 或 FAIL，系统将自动清除标记")
        ctx.log("==========================================")

        return ctx.pending()
    }

    override fun after(ctx: TestContext) {
        // 先把缓冲的 SDK 日志写入用例日志，再清除标记
        val sdkLogs = AutoTestLogBuffer.drain()
        if (sdkLogs.isNotEmpty()) {
            ctx.log("── SDK 运行时日志 ──")
            sdkLogs.lines().forEach { ctx.log(it) }
            ctx.log("──────────────────")
        }
        // Only this one key is removed, so flags set by the other floating-widget cases in the
        // same file are left in place.
        ctx.activity.getSharedPreferences("minigame_config", android.content.Context.MODE_PRIVATE)
            .edit().remove("floating_widget_no_event_callback").apply()
        ctx.log("已清除 floating_widget_no_event_callback 标记，重启 App 后 eventCallback 将恢复")
    }
}
