/*
 * Manual case for the icon check: execute sets floating_widget_recycled_icon in the private
 * "minigame_config" preferences and logs restart-and-observe steps, and after appends any buffered
 * SDK logs and removes the flag. Every path returns ctx.pending(), so the outcome is chosen by
 * hand. The check needs a process restart between execute and after.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import android.app.Activity
import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-12 浮窗 icon 为已回收 Bitmap
 *
 * 写入 floating_widget_recycled_icon 标记，重启 App 后人工 review，
 * after 中清除标记。
 */
class FloatingWidgetRecycledIconCase : TestCase {

    override val id          = "FW-12"
    override val folder      = "浮窗控件"
    override val name        = "浮窗 icon 为已回收 Bitmap"
    override val description = "传入已 recycle 的 Bitmap 构造的 Drawable 作为 icon，验证 SDK 容错"
    override val mode        = CaseMode.MANUAL
    override val timeoutMs   = 5_000L

    override fun execute(ctx: TestContext): TestResult {
        val prefs = ctx.activity.getSharedPreferences("minigame_config", Activity.MODE_PRIVATE)

        // An existing true flag short-circuits the run: nothing is written, only a notice is
        // logged, and the run stays pending.
        if (prefs.getBoolean("floating_widget_recycled_icon", false)) {
            ctx.log("floating_widget_recycled_icon 已经是 true，无需重复设置")
            return ctx.pending()
        }

        // apply() writes asynchronously, while the in-memory preference already reads true.
        prefs.edit().putBoolean("floating_widget_recycled_icon", true).apply()
        ctx.log("已写入 floating_widget_recycled_icon=true")
        ctx.log("")
        ctx.log("========== 请按以下步骤 review ==========")
        ctx.log("1. 杀掉 App 进程（adb shell am force-stop <package>）")
        ctx.log("2. 重新打开 App，启动小游戏")
        ctx.log("3. 观察：浮窗 icon 是否正常显示 / 显示异常（空白/错位） / 导致 crash")
        ctx.log("4. 浮窗交互（展开/关闭面板）是否正常")
        // Verdict rule for the reviewer: a crash or broken interaction fails the run, and a purely
        // visual icon fault passes with a note.
        ctx.log("5. crash 或功能异常 → FAIL；icon 显示异常但不影响功能 → 标记 PASS 并备注")
        ctx.log("6. Review 完毕后点击 PASS 或 FAIL，系统将自动清除标记")
        ctx.log("==========================================")
        return ctx.pending()
    }

    override fun after(ctx: TestContext) {
        // Captured SDK output goes into this case's log first, split on line breaks, and is
        // skipped when empty.
        val sdkLogs = AutoTestLogBuffer.drain()
        if (sdkLogs.isNotEmpty()) {
            ctx.log("── SDK 运行时日志 ──")
            sdkLogs.lines().forEach { ctx.log(it) }
            ctx.log("──────────────────")
        }
        // Removing the key restores the getBoolean default of false on the next launch.
        ctx.activity.getSharedPreferences("minigame_config", Activity.MODE_PRIVATE)
            .edit().remove("floating_widget_recycled_icon").apply()
        ctx.log("已清除 floating_widget_recycled_icon 标记，重启 App 后 icon 将恢复正常")
    }
}
