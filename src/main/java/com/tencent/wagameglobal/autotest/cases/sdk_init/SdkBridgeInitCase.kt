/*
 * Confirms that SdkServiceManager has both IMiniGameBridge and IAppBridge registered, then that
 * the mini-game bridge returns a version. The checks run in that order and stop at the first
 * failure, so the version call is reached only after both bridges are registered.
 */
package com.tencent.wagameglobal.autotest.cases.sdk_init

import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult
import com.tencent.wagameglobal.bridge.SdkServiceManager
import com.tencent.wagameglobal.bridge.contracts.IAppBridge
import com.tencent.wagameglobal.bridge.contracts.IMiniGameBridge

/**
 * SDK-01 SdkServiceManager 已注册 IMiniGameBridge 和 IAppBridge，且 getSDKVersion 非空。
 */
class SdkBridgeInitCase : TestCase {
    override val id = "SDK-01"
    override val folder = "SDK 初始化"
    override val name = "SDK Bridge 初始化自检"
    override val description = "验证 SdkServiceManager 中 IMiniGameBridge / IAppBridge 已注册，getSDKVersion 非空"
    override val timeoutMs = 5_000L

    override fun execute(ctx: TestContext): TestResult {
        ctx.log("开始检查 SdkServiceManager 注册状态")
        val hasMini = SdkServiceManager.isRegistered(IMiniGameBridge::class.java)
        ctx.log("IMiniGameBridge registered: $hasMini")
        if (!hasMini) return ctx.fail("IMiniGameBridge 未注册")

        val hasApp = SdkServiceManager.isRegistered(IAppBridge::class.java)
        ctx.log("IAppBridge registered: $hasApp")
        if (!hasApp) return ctx.fail("IAppBridge 未注册")

        // An exception from getSDKVersion is caught and returned as a failure carrying its message
        // instead of propagating out of execute.
        val version = try {
            SdkServiceManager.getMiniGameBridge().getSDKVersion()
        } catch (e: Throwable) {
            return ctx.fail("getSDKVersion 抛异常: ${e.message}")
        }
        ctx.log("getSDKVersion = '$version'")
        // isNullOrBlank rejects null, "" and strings of only spaces alike.
        if (version.isNullOrBlank()) return ctx.fail("getSDKVersion 返回为空")
        return ctx.pass()
    }
}
