/*
 * Drives a manual check of the floating-widget icon when no icon is supplied. The case offers a
 * random-game launcher component for the tester to start a game. execute persists
 * floating_widget_no_icon=true in minigame_config, logs what to look for after a restart, and
 * returns a pending result instead of judging anything itself. after later appends buffered SDK
 * log lines to the case log and removes the flag, so the flag lasts only from execute to after.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import com.tencent.wagameglobal.autotest.AutoTestLogBuffer
import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.RandomGameComponent
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * FW-01 · 浮窗不传 icon
 *
 * 测试流程：
 *  1. 设置 floating_widget_no_icon=true（持久化）
 *  2. 杀掉 App 进程
 *  3. 重新打开 App，启动小游戏（RandomGameComponent 从游戏池中随机选一个）
 *  4. 人工观察浮窗图标：icon=null 时 SDK 应使用默认兜底图标或不显示图标
 *
 * 本用例会在 after() 中清除 floating_widget_no_icon。
 */
class FloatingWidgetNoIconCase : TestCase {
    override val id = "FW-01"
    override val folder = "浮窗控件"
    override val name = "浮窗不传 icon"
    override val description = "设置 floating_widget_no_icon=true，重启 App 后启动游戏人工 review 浮窗效果"
    override val mode = CaseMode.MANUAL
    override val timeoutMs = 5_000L

    /**
     * 测试组件：从游戏池中随机选一个小游戏启动，避免连续重复。
     */
    override val components: List<RandomGameComponent> = listOf(
        RandomGameComponent(
            "随机启动游戏",
            "从游戏池中随机选一个启动（避免连续重复）",
            listOf(
                "YOUR_GAME_APP_ID_1",
                "YOUR_GAME_APP_ID_2",
                "YOUR_GAME_APP_ID_3",
                "YOUR_GAME_APP_ID_4",
                "YOUR_GAME_APP_ID_5",
                "YOUR_GAME_APP_ID_6"
            ),
            0,
            3
        )
    )

    /**
     * The outcome is never decided here. Both branches return ctx.pending(), and the tester's PASS
     * or FAIL finishes the case.
     */
    override fun execute(ctx: TestContext): TestResult {
        val sp = ctx.activity.getSharedPreferences("minigame_config", android.content.Context.MODE_PRIVATE)
        val key = "floating_widget_no_icon"

        // getBoolean with a false default treats an absent key as unset. A leftover true from an
        // earlier run skips the write, and the case still goes on to pending.
        val wasEnabled = sp.getBoolean(key, false)
        if (wasEnabled) {
            ctx.log("$key 已经是 true，无需重复设置")
            return ctx.pending()
        }

        // The value is committed in memory right away and written to disk in the background by
        // apply().
        sp.edit().putBoolean(key, true).apply()
        ctx.log("已写入 $key=true")
        ctx.log("")
        ctx.log("========== 请按以下步骤 review ==========")
        ctx.log("1. 杀掉 App 进程（adb shell am force-stop <package>）")
        ctx.log("2. 重新打开 App，启动小游戏")
        ctx.log("3. 观察浮窗图标：icon=null 时 SDK 应使用默认兜底图标或不显示图标")
        ctx.log("4. Review 完毕后点击 PASS 或 FAIL，系统将自动清除标记")
        ctx.log("==========================================")

        // Review 完毕后点击 PASS/FAIL，系统将自动清除本标记（见 after() 实现）

        return ctx.pending()
    }

    override fun after(ctx: TestContext) {
        // 先把缓冲的 SDK 日志写入用例日志，再清除标记
        val sdkLogs = AutoTestLogBuffer.drain()
        // Each line of the drained text is logged as a separate entry. When there is no text, the
        // separator lines are skipped too.
        if (sdkLogs.isNotEmpty()) {
            ctx.log("── SDK 运行时日志 ──")
            sdkLogs.lines().forEach { ctx.log(it) }
            ctx.log("──────────────────")
        }
        // Only floating_widget_no_icon is removed. The rest of minigame_config is left untouched.
        ctx.activity.getSharedPreferences("minigame_config", android.content.Context.MODE_PRIVATE)
            .edit().remove("floating_widget_no_icon").apply()
        ctx.log("已清除 floating_widget_no_icon 标记，重启 App 后浮窗将恢复默认 icon")
    }
}
