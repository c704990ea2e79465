/*
 * Checks in turn that ContextProvider is initialized, that the app bridge has a current activity
 * and that the mini-game bridge reports a WMPF SDK version, returning at the first check that
 * fails. Each bridge call sits in its own try, so a thrown exception becomes a failure result
 * naming that call instead of escaping the case.
 */
package com.tencent.wagameglobal.autotest.cases.sdk_init

import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult
import com.tencent.wagameglobal.bridge.ContextProvider
import com.tencent.wagameglobal.bridge.SdkServiceManager

/**
 * SDK-02 关键依赖组件存活。
 */
class DependencyAliveCase : TestCase {
    override val id = "SDK-02"
    override val folder = "SDK 初始化"
    override val name = "关键依赖组件存活"
    override val description = "ContextProvider 已初始化、getCurActivity 非空、getMiniGameCoreVersion 非空"
    override val timeoutMs = 5_000L

    override fun execute(ctx: TestContext): TestResult {
        val inited = ContextProvider.isInitialized()
        ctx.log("ContextProvider.isInitialized = $inited")
        if (!inited) return ctx.fail("ContextProvider 未初始化")

        val activity = try {
            SdkServiceManager.getAppBridge().getCurActivity()
        } catch (e: Throwable) {
            return ctx.fail("appBridge.getCurActivity 抛异常: ${e.message}")
        }
        ctx.log("getCurActivity = ${activity?.javaClass?.simpleName ?: "null"}")
        if (activity == null) return ctx.fail("getCurActivity 返回 null")

        // The TDI user id is only logged; an empty or null value does not fail the case.
        val tdi = try {
            SdkServiceManager.getMiniGameBridge().getTdiUserId()
        } catch (e: Throwable) {
            return ctx.fail("getTdiUserId 抛异常: ${e.message}")
        }
        ctx.log("getTdiUserId = '$tdi'")

        val wmpk = try {
            SdkServiceManager.getMiniGameBridge().getWMPFSDKVersion()
        } catch (e: Throwable) {
            return ctx.fail("getWMPFSDKVersion 抛异常: ${e.message}")
        }
        ctx.log("getWMPFSDKVersion = '$wmpk'")
        // Both null and whitespace-only versions fail here.
        if (wmpk.isNullOrBlank()) return ctx.fail("getWMPFSDKVersion 返回为空")

        return ctx.pass()
    }
}
