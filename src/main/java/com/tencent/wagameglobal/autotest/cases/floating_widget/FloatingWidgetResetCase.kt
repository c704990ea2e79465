/*
 * Manual reset case that deletes every key in the private "minigame_config" preferences whose name
 * starts with "floating_widget_", then logs how many keys were removed and their names. When no
 * key matches, nothing is edited and the run still returns pending.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import android.app.Activity
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-02 恢复浮窗默认配置（清除所有测试标记）
 *
 * 清除 minigame_config 中所有 floating_widget_* 标记，
 * 让 App 下次重启后恢复浮窗默认行为。
 */
class FloatingWidgetResetCase : TestCase {

    override val id          = "FW-02"
    override val folder      = "浮窗控件"
    override val name        = "恢复浮窗默认配置"
    override val description = "清除所有 floating_widget_* 标记，重启 App 后恢复默认浮窗"
    override val mode        = CaseMode.MANUAL
    override val timeoutMs   = 5_000L

    override fun execute(ctx: TestContext): TestResult {
        val prefs = ctx.activity.getSharedPreferences("minigame_config", Activity.MODE_PRIVATE)
        // The prefix also catches the FW-05 and FW-12 flags, so with both set the log reads "已清除 2
        // 个标记: floating_widget_panel_oversize, floating_widget_recycled_icon".
        val toRemove = prefs.all.keys.filter { it.startsWith("floating_widget_") }

        if (toRemove.isEmpty()) {
            ctx.log("无 floating_widget_* 标记需要清除")
            return ctx.pending()
        }

        // All removals are queued on one editor and applied together.
        prefs.edit().also { editor -> toRemove.forEach { editor.remove(it) } }.apply()
        ctx.log("已清除 ${toRemove.size} 个标记: ${toRemove.joinToString()}")
        ctx.log("重启 App 后浮窗将恢复为默认配置")
        return ctx.pending()
    }
}
