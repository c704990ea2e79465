/*
 * Manual case FW-03 that disables the floating widget for the next app start by storing
 * floating_widget_disabled=true in the minigame_config preferences. The setting only takes effect
 * after a restart, so execute just writes the flag, logs restart instructions and returns pending.
 * after logs any buffered SDK output and deletes the key, so the widget is enabled again on the
 * following start.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import android.content.Context
import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-03: 浮窗 enabled=false
 * 目标：写入 floating_widget_disabled=true，验证重启后浮窗入口不出现
 *
 * 注意：
 * - 此用例需要重启应用，无法纯自动化验证，由测试人员手动执行验证
 */
class FloatingWidgetDisabledCase : TestCase {
    override val id = "FW-03"
    override val folder = "浮窗控件"
    override val name = "浮窗 enabled=false"
    override val description = "设置 floating_widget_disabled=true，重启后确认浮窗入口不出现"

    override val mode = CaseMode.MANUAL

    override val timeoutMs = 5000L

    override fun execute(ctx: TestContext): TestResult {
        val prefs = ctx.activity.getSharedPreferences("minigame_config", Context.MODE_PRIVATE)
        // An existing true value means the flag is already in place, so only a note is logged and
        // the instructions are not repeated.
        if (prefs.getBoolean("floating_widget_disabled", false)) {
            ctx.log("floating_widget_disabled 已经是 true，无需重复设置")
            return ctx.pending()
        }
        // apply() makes the new value visible in memory right away and persists it asynchronously.
        prefs.edit().putBoolean("floating_widget_disabled", true).apply()
        ctx.log("已写入 floating_widget_disabled=true")

        ctx.log("")
        ctx.log("========== 请按以下步骤 review ==========")
        ctx.log("1. 杀掉 App 进程（adb shell am force-stop <package>）")
        ctx.log("2. 重新打开 App，启动小游戏")
        ctx.log("3. 确认：浮窗入口完全不出现，游戏正常运行无 crash")
        ctx.log("4. Review 完毕后点击 PASS 或 FAIL，系统将自动恢复 enabled=true")
        ctx.log("==========================================")

        return ctx.pending()
    }

    override fun after(ctx: TestContext) {
        // 收集 SDK 运行时日志
        val sdkLogs = AutoTestLogBuffer.drain()
        if (sdkLogs.isNotEmpty()) {
            ctx.log("── SDK 运行时日志 ──")
            sdkLogs.lines().forEach { ctx.log(it) }
            ctx.log("\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
        }

        val prefs = ctx.activity.getSharedPreferences("minigame_config", Context.MODE_PRIVATE)
        // With the key gone, reads default to false, which the log line treats as enabled=true
        // after a restart.
        prefs.edit().remove("floating_widget_disabled").apply()
        ctx.log("已清除 floating_widget_disabled 标记，重启 App 后浮窗将恢复为 enabled=true")
    }
}
