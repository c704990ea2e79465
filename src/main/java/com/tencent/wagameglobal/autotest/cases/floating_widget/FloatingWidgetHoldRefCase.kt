/*
 * Sets up a manual check of how the floating widget copes when an old panelContainer reference is
 * kept, and clears the setup afterwards. execute writes floating_widget_hold_reference=true into
 * the private minigame_config preferences, logs the steps for restarting and reviewing, and
 * returns a pending result, so a person decides PASS or FAIL. after then copies any buffered SDK
 * log text into the case log and removes the flag. The preferences file is the only state the two
 * methods share.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-11 · panelContainer 跨生命周期引用（SDK 防御性测试）
 *
 * 写入 floating_widget_hold_reference=true 后，重启 App 并打开/关闭浮窗面板，
 * App 会对旧 panelContainer 引用依次执行 7 项操作，由人工 review 结果。
 * 标记在 after() 中清除。
 */
class FloatingWidgetHoldRefCase : TestCase {
    override val id = "FW-11"
    override val folder = "浮窗控件"
    override val name = "panelContainer 跨生命周期引用"
    override val description = "故意持有 panelContainer 引用，面板关闭后操作旧引用，验证 SDK 防御性"
    override val mode = CaseMode.MANUAL
    override val timeoutMs = 5_000L

    override fun execute(ctx: TestContext): TestResult {
        val sp = ctx.activity.getSharedPreferences("minigame_config", android.content.Context.MODE_PRIVATE)
        val key = "floating_widget_hold_reference"

        // A missing key reads as false. If an earlier run left the flag true, nothing is written
        // and the same pending result comes back, so after still removes the flag.
        val wasEnabled = sp.getBoolean(key, false)
        if (wasEnabled) {
            ctx.log("$key 已经是 true，无需重复设置")
            return ctx.pending()
        }

        // apply() updates the in-memory preferences at once and saves to disk in the background.
        sp.edit().putBoolean(key, true).apply()
        ctx.log("已写入 $key=true")
        ctx.log("")
        ctx.log("========== 请按以下步骤 review ==========")
        ctx.log("1. 杀掉 App 进程（adb shell am force-stop <package>）")
        ctx.log("2. 重新打开 App，启动小游戏")
        ctx.log("3. 点击浮窗图标，面板展开后关闭面板")
        ctx.log("4. 面板关闭后约 2s，App 会对旧 panelContainer 引用依次执行 7 项操作：")
        ctx.log("   [1] isAttachedToWindow  [2] childCount/getChildAt  [3] addView")
        ctx.log("   [4] requestLayout  [5] invalidate  [6] removeAllViews  [7] 再次 addView")
        ctx.log("5. 观察：是否 crash / 是否有异常日志 / 各项操作的防御结果")
        ctx.log("6. 即使 crash 也属于 SDK 防御性缺陷，标记 FAIL 即可")
        ctx.log("7. Review 完毕后点击 PASS 或 FAIL，系统将自动清除标记")
        ctx.log("==========================================")

        return ctx.pending()
    }

    override fun after(ctx: TestContext) {
        val sdkLogs = AutoTestLogBuffer.drain()
        if (sdkLogs.isNotEmpty()) {
            ctx.log("── SDK 运行时日志 ──")
            // lines() splits the drained text at line breaks, so each SDK line becomes its own
            // case-log entry. When the drain is empty, no separators are logged at all.
            sdkLogs.lines().forEach { ctx.log(it) }
            ctx.log("──────────────────")
        }
        ctx.activity.getSharedPreferences("minigame_config", android.content.Context.MODE_PRIVATE)
            .edit().remove("floating_widget_hold_reference").apply()
        ctx.log("已清除 floating_widget_hold_reference 标记，重启 App 后将不再持有 panelContainer 引用")
    }
}
