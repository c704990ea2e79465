/*
 * Manual check FW-04 for the panelListener and eventCallback callbacks when the floating panel
 * opens and closes. execute only writes the tester's steps to the log and verifies nothing itself.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-04: 浮窗面板回调验证
 * 目标：验证 panelListener 和 eventCallback 回调是否正常触发
 *
 * 操作流程：
 * 1. 启动小游戏
 * 2. 点击浮窗图标展开面板（panelListener 回调触发）
 * 3. 点击 ✕ 或按返回键关闭面板
 * 4. 确认游戏恢复运行（eventCallback 回调触发）
 *
 * 通过标准：
 * - 两个回调均正常触发
 */
class FloatingWidgetCallbackCase : TestCase {
    override val id = "FW-04"
    override val folder = "浮窗控件"
    override val name = "浮窗面板回调验证"
    override val description = "验证 panelListener 和 eventCallback 回调是否正常触发"

    override val mode = CaseMode.MANUAL

    override val timeoutMs = 5000L

    override fun execute(ctx: TestContext): TestResult {
        ctx.log("========== 请按以下步骤验证回调 ==========")
        ctx.log("1. 启动小游戏（点击上方按钮）")
        ctx.log("2. 点击浮窗图标 → 面板应展开，显示音乐播放器面板（证明 panelListener 触发）")
        ctx.log("3. 点击面板内 ✕ 或按返回键关闭面板")
        ctx.log("4. 确认游戏恢复运行（证明 eventCallback 触发）")
        ctx.log("5. 两个回调均正常 → PASS，任一未触发 → FAIL")
        ctx.log("==========================================")
        // Returns pending rather than pass or fail, since the outcome depends on what the tester
        // sees after following the logged steps.
        return ctx.pending()
    }
}
