/*
 * Automatic case FW-09 that calls dismissFloatingWidget on MiniGameApi while no panel is open. It
 * passes only if the call returns normally. The API is reached by reflection, and each kind of
 * failure maps to a fail result with its own message.
 */
package com.tencent.wagameglobal.autotest.cases.floating_widget

import com.tencent.wagameglobal.autotest.CaseMode
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult
import java.lang.reflect.InvocationTargetException

/**
 * FW-09: 面板未展开时 dismiss
 * 目标：面板未展开时调用 dismissFloatingWidget()，验证无副作用
 *
 * 操作流程：
 * 1. 通过反射调用 MiniGameApi.INSTANCE.dismissFloatingWidget()
 * 2. 验证无 crash
 *
 * 通过标准：
 * - 调用不抛出异常
 */
class FloatingWidgetDismissNoPanelCase : TestCase {
    override val id = "FW-09"
    override val folder = "浮窗控件"
    override val name = "面板未展开时 dismiss"
    override val description = "面板未展开时调用 dismissFloatingWidget()，验证无副作用"

    override val mode = CaseMode.AUTO

    override val timeoutMs = 5000L

    override fun execute(ctx: TestContext): TestResult {
        ctx.log("面板未展开时调用 dismissFloatingWidget()...")
        return try {
            val apiClass = Class.forName("com.tencent.wagameglobal.MiniGameApi")
            val dismissMethod = apiClass.getDeclaredMethod("dismissFloatingWidget")
            // INSTANCE is read as a static field, so get takes null; this is how a Kotlin object
            // singleton is reached through Java reflection.
            val instance = apiClass.getDeclaredField("INSTANCE").get(null)
            dismissMethod.invoke(instance)
            ctx.log("dismissFloatingWidget() 调用完成，无 crash")
            ctx.pass()
        } catch (e: InvocationTargetException) {
            val cause = e.targetException
            ctx.logError("dismissFloatingWidget() 抛出异常", cause)
            ctx.fail("dismissFloatingWidget() 不应抛出异常: ${cause?.javaClass?.simpleName}: ${cause?.message}")
        } catch (e: ClassNotFoundException) {
            ctx.logError("MiniGameApi 类未找到，可能不在 app 模块运行环境中", e)
            ctx.fail("MiniGameApi 类未找到: ${e.message}")
        } catch (e: Exception) {
            ctx.logError("反射调用异常", e)
            ctx.fail("反射调用异常: ${e.javaClass.simpleName}: ${e.message}")
        }
    }
}
