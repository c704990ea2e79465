/*
 * Manual case FW-06 that makes the floating panel open empty on the next app start by storing
 * floating_widget_panel_empty=true in the minigame_config preferences. execute writes the flag,
 * logs restart-and-check steps and returns pending for the tester's verdict. after logs any
 * buffered SDK lines and then deletes the key, so the panel shows its default content after the
 * next restart.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import android.content.Context
import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-06: 浮窗面板不填充 View
 * 目标：panelListener 不 addView，验证空面板不崩溃、可正常关闭
 *
 * 操作流程：
 * 1. 设置 SharedPreferences key：floating_widget_panel_empty = true
 * 2. 重启 App，启动小游戏
 * 3. 点击浮窗图标 → 面板展开应显示空白面板
 * 4. 确认空面板不 crash，可通过返回键/点击空白区关闭
 *
 * 通过标准：
 * - 空面板不 crash
 * - 可通过返回键或点击空白区域正常关闭面板
 */
class FloatingWidgetEmptyCase : TestCase {
    override val id = "FW-06"
    override val folder = "浮窗控件"
    override val name = "浮窗面板不填充 View"
    override val description = "panelListener 不 addView，验证空面板不崩溃、可正常关闭"

    override val mode = CaseMode.MANUAL

    override val timeoutMs = 5000L

    override fun execute(ctx: TestContext): TestResult {
        val prefs = ctx.activity.getSharedPreferences("minigame_config", Context.MODE_PRIVATE)
        // If the flag is already true, execute skips both the write and the instructions and
        // returns pending at once.
        if (prefs.getBoolean("floating_widget_panel_empty", false)) {
            ctx.log("floating_widget_panel_empty 已经是 true，无需重复设置")
            return ctx.pending()
        }
        prefs.edit().putBoolean("floating_widget_panel_empty", true).apply()
        ctx.log("已写入 floating_widget_panel_empty=true")

        ctx.log("")
        ctx.log("========== 请按以下步骤 review ==========")
        ctx.log("1. 杀掉 App 进程（adb shell am force-stop <package>）")
        ctx.log("2. 重新打开 App，启动小游戏")
        ctx.log("3. 点击浮窗图标，面板展开后应显示空白面板（无内容）")
        ctx.log("4. 确认：空面板不 crash，可通过返回键/点击空白区关闭面板")
        ctx.log("5. Review 完毕后点击 PASS 或 FAIL，系统将自动清除标记")
        ctx.log("==========================================")

        // The verdict is left pending because an empty panel can only be judged by the tester
        // after restarting.
        return ctx.pending()
    }

    override fun after(ctx: TestContext) {
        // 收集 SDK 运行时日志
        val sdkLogs = AutoTestLogBuffer.drain()
        // The SDK log block is printed before the key is removed, so it appears in the test log
        // ahead of the cleanup message.
        if (sdkLogs.isNotEmpty()) {
            ctx.log("── SDK 运行时日志 ──")
            sdkLogs.lines().forEach { ctx.log(it) }
            ctx.log("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
        }

        val prefs = ctx.activity.getSharedPreferences("minigame_config", Context.MODE_PRIVATE)
        // Deleting the key makes the getBoolean check in execute read false again on the next run.
        prefs.edit().remove("floating_widget_panel_empty").apply()
        ctx.log("已清除 floating_widget_panel_empty 标记，重启 App 后面板将恢复默认内容")
    }
}
