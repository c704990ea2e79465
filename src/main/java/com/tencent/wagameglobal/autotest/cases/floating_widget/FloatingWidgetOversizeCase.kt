/*
 * Manual test case that sets the boolean floating_widget_panel_oversize in the private
 * "minigame_config" preferences and logs review steps for a human. Both execute and after return
 * or log without a verdict, and ctx.pending() leaves PASS or FAIL to the reviewer. The flag only
 * matters after a process restart, so the review happens between execute and after, and after
 * removes the flag again.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import android.app.Activity
import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-05 浮窗面板填充超大 View
 *
 * 写入 floating_widget_panel_oversize 标记，重启 App 后人工 review，
 * after 中清除标记。
 */
class FloatingWidgetOversizeCase : TestCase {

    override val id          = "FW-05"
    override val folder      = "浮窗控件"
    override val name        = "浮窗面板填充超大 View"
    override val description = "面板 addView 超大高度 View，验证 SDK 不崩溃、面板可正常关闭"
    override val mode        = CaseMode.MANUAL
    override val timeoutMs   = 5_000L

    override fun execute(ctx: TestContext): TestResult {
        val prefs = ctx.activity.getSharedPreferences("minigame_config", Activity.MODE_PRIVATE)

        // If the flag is already true, nothing is written and the steps are not logged again, so
        // repeated runs stay idempotent.
        if (prefs.getBoolean("floating_widget_panel_oversize", false)) {
            ctx.log("floating_widget_panel_oversize 已经是 true，无需重复设置")
            return ctx.pending()
        }

        // Editor.apply() updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putBoolean("floating_widget_panel_oversize", true).apply()
        ctx.log("已写入 floating_widget_panel_oversize=true")
        ctx.log("")
        ctx.log("========== 请按以下步骤 review ==========")
        ctx.log("1. 杀掉 App 进程（adb shell am force-stop <package>）")
        ctx.log("2. 重新打开 App，启动小游戏")
        ctx.log("3. 点击浮窗图标，面板展开后应显示一个品红色超大 View")
        ctx.log("4. 确认：面板不 crash，可通过返回键/点空白区关闭面板")
        ctx.log("5. Review 完毕后点击 PASS 或 FAIL，系统将自动清除标记")
        ctx.log("==========================================")
        return ctx.pending()
    }

    override fun after(ctx: TestContext) {
        // Drained SDK text is logged line by line between separator lines, but only when it is
        // non-empty.
        val sdkLogs = AutoTestLogBuffer.drain()
        if (sdkLogs.isNotEmpty()) {
            ctx.log("── SDK 运行时日志 ──")
            sdkLogs.lines().forEach { ctx.log(it) }
            ctx.log("──────────────────")
        }
        // Removing the key, rather than writing false, lets getBoolean fall back to its default
        // false.
        ctx.activity.getSharedPreferences("minigame_config", Activity.MODE_PRIVATE)
            .edit().remove("floating_widget_panel_oversize").apply()
        ctx.log("已清除 floating_widget_panel_oversize 标记，重启 App 后面板将恢复默认内容")
    }
}
