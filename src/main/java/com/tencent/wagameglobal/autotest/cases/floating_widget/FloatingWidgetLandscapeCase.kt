/*
 * Gives instructions only. execute logs the steps for checking that the floating-widget entry
 * hides in landscape or split-screen and comes back in portrait, then returns a pending result so
 * a tester decides the outcome. No preferences or other state are touched.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-10 · 浮窗横屏/分屏自动隐藏（MANUAL）
 *
 * 测试流程：
 *  1. 竖屏状态打开小游戏，确认浮窗入口可见
 *  2. 设备旋转到横屏（或开启分屏模式）
 *  3. 期望：浮窗自动隐藏
 *  4. 旋转回竖屏
 *  5. 期望：浮窗入口恢复显示
 */
class FloatingWidgetLandscapeCase : TestCase {
    override val id = "FW-10"
    override val folder = "浮窗控件"
    override val name = "浮窗横屏自动隐藏"
    override val description = "验证横屏/分屏模式下浮窗入口自动隐藏"
    override val mode = CaseMode.MANUAL
    /**
     * By the Ms suffix, 5_000L is five seconds.
     */
    override val timeoutMs = 5_000L

    override fun execute(ctx: TestContext): TestResult {
        ctx.log("========== 请按以下步骤验证 ==========")
        ctx.log("1. 启动小游戏（点击上方按钮）")
        ctx.log("2. 确认竖屏下浮窗图标可见")
        ctx.log("3. 旋转设备到横屏（或开启分屏模式）")
        ctx.log("4. 确认：横屏/分屏下浮窗入口自动隐藏")
        ctx.log("5. 旋转回竖屏，确认浮窗入口恢复显示")
        ctx.log("6. 以上均符合预期 → PASS")
        ctx.log("==========================================")
        return ctx.pending()
    }
}
