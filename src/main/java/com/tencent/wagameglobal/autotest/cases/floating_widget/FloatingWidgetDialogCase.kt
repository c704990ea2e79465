/*
 * Manual case FW-13 that turns on a dialog test mode through a persisted flag, then hands the
 * check to the tester. execute sets floating_widget_dialog_test to true in the minigame_config
 * preferences and logs review steps. after first prints any buffered SDK runtime log lines, then
 * removes the flag, so the flag only lives between these two calls. The components list gives the
 * tester a random game launcher.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import android.content.Context
import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.RandomGameComponent
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-13: 面板内弹窗
 * 目标：在 panelContainer 内弹出 AlertDialog，验证 SDK 对面板内弹窗的兼容性
 *
 * 操作流程：
 * 1. 执行用例（自动写入 floating_widget_dialog_test=true 到 SharedPreferences）
 * 2. 启动小游戏，打开浮窗面板
 * 3. 点击面板内的"显示 Dialog"按钮 → 在面板容器内弹出 AlertDialog
 * 4. 观察 Dialog 是否正常显示、能正常关闭
 * 5. Dialog 弹出状态下关闭面板，观察 Dialog 是否自动消失
 * 6. 重开面板，在 Dialog 弹出期间点击浮窗图标，观察是否有异常
 *
 * 通过标准：
 * - AlertDialog 能正常弹出和关闭
 * - 弹出 Dialog 后关闭面板，Dialog 不遗留在屏幕上
 * - 无 crash
 */
class FloatingWidgetDialogCase : TestCase {
    override val id = "FW-13"
    override val folder = "浮窗控件"
    override val name = "面板内弹窗"
    override val description = "在 panelContainer 内弹出 AlertDialog，验证 SDK 对面板内弹窗的兼容性"

    override val mode = CaseMode.MANUAL

    override val timeoutMs = 5000L

    override val components = listOf(
        RandomGameComponent(
            "随机启动游戏",
            "从游戏池中随机选一个启动（避免连续重复）",
            listOf(
                "YOUR_MINIGAME_APP_ID_1",
                "YOUR_MINIGAME_APP_ID_2",
                "YOUR_MINIGAME_APP_ID_3",
                "YOUR_MINIGAME_APP_ID_4",
                "YOUR_MINIGAME_APP_ID_5",
                "YOUR_MINIGAME_APP_ID_6"
            ),
            0,
            3
        )
    )

    override fun execute(ctx: TestContext): TestResult {
        // The same preferences file and key are used again in after, so both places must stay in
        // sync or the cleanup will miss the flag.
        val prefs = ctx.activity.getSharedPreferences("minigame_config", Context.MODE_PRIVATE)
        val alreadyEnabled = prefs.getBoolean("floating_widget_dialog_test", false)
        // When the flag is already true from an earlier run, execute returns pending straight
        // away, without rewriting the flag or logging the review steps.
        if (alreadyEnabled) {
            ctx.log("floating_widget_dialog_test 已经是 true，无需重复设置")
            return ctx.pending()
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process already see true.
        prefs.edit().putBoolean("floating_widget_dialog_test", true).apply()
        ctx.log("已写入 floating_widget_dialog_test=true")

        ctx.log("")
        ctx.log("========== 请按以下步骤 review ==========")
        ctx.log("1. 启动小游戏，打开浮窗面板")
        ctx.log("2. 面板内应显示「显示 Dialog」按钮，点击后观察 AlertDialog 是否正常弹出")
        ctx.log("3. 点击 Dialog 的「确定」按钮，确认 Dialog 能正常关闭")
        ctx.log("4. 再次点击「显示 Dialog」，Dialog 弹出状态下关闭面板（dismiss），观察 Dialog 是否自动消失")
        ctx.log("5. 重新打开面板，Dialog 弹出期间点击浮窗图标，观察是否有异常")
        ctx.log("6. crash 或 Dialog 遗留在屏幕上 → FAIL；行为正常 → PASS")
        ctx.log("7. Review 完毕后点击 PASS 或 FAIL，系统将自动清除标记")
        ctx.log("==========================================")

        return ctx.pending()
    }

    override fun after(ctx: TestContext) {
        // 收集 SDK 运行时日志
        val sdkLogs = AutoTestLogBuffer.drain()
        // Only a non-empty buffer gets a header and footer, and each line of the returned text is
        // logged as its own entry.
        if (sdkLogs.isNotEmpty()) {
            ctx.log("── SDK 运行时日志 ──")
            sdkLogs.lines().forEach { ctx.log(it) }
            ctx.log("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
        }

        val prefs = ctx.activity.getSharedPreferences("minigame_config", Context.MODE_PRIVATE)
        // Removing the key rather than writing false makes later getBoolean calls fall back to
        // their default of false.
        prefs.edit().remove("floating_widget_dialog_test").apply()
        ctx.log("已清除 floating_widget_dialog_test 标记")
    }
}
