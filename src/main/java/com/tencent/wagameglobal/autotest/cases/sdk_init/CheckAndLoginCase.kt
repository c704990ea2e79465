/*
 * Runs the SDK's checkAndLogin once and passes as soon as any result callback arrives within 15 s.
 * The authCode cached in SP is read up front and handed back whenever the SDK asks for one through
 * GetAuthCodeCallback. The listener packs success and errMsg into a CallbackResult and gives it to
 * the setter that TestAssert.waitCallback supplies. A null result from that wait is reported as a
 * failure, while a callback with success=false still passes.
 */
package com.tencent.wagameglobal.autotest.cases.sdk_init

import com.tencent.minigame.wrapper.extendcommon.CheckAndLoginListener
import com.tencent.minigame.wrapper.extendcommon.GetAuthCodeCallback
import com.tencent.wagameglobal.SpUtil
import com.tencent.wagameglobal.autotest.TestAssert
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult
import com.tencent.wagameglobal.bridge.SdkServiceManager

/**
 * SDK-03 checkAndLogin 能在 15s 内回调。
 *
 * authCode 由当前 SP 中缓存的值提供；不要求 success=true，
 * 只要回调到达即通过。
 */
class CheckAndLoginCase : TestCase {
    override val id = "SDK-03"
    override val folder = "SDK 初始化"
    override val name = "checkAndLogin 链路自检"
    override val description = "验证 checkAndLogin 在 15s 内回调，证明登录链路通畅"
    /**
     * Set 5 s above the 15 s callback wait used in execute.
     */
    override val timeoutMs = 20_000L

    override fun execute(ctx: TestContext): TestResult {
        data class CallbackResult(val success: Boolean, val errMsg: String?)

        // Read once before the call, so every authCode request from the SDK gets this same value;
        // only its length is logged.
        val currentAuthCode = SpUtil.getAuthCode(ctx.activity)
        ctx.log("当前 SP authCode 长度 = ${currentAuthCode.length}")

        val cb = TestAssert.waitCallback<CallbackResult>(15_000) { setter ->
            SdkServiceManager.getMiniGameBridge().checkAndLogin(
                object : GetAuthCodeCallback {
                    override fun execute(callback: (String) -> Unit) {
                        ctx.log("SDK 请求 authCode，返回本地缓存")
                        callback(currentAuthCode)
                    }
                },
                object : CheckAndLoginListener {
                    override fun onResult(success: Boolean, errMsg: String?) {
                        ctx.log("checkAndLogin callback: success=$success, errMsg=$errMsg")
                        setter(CallbackResult(success, errMsg))
                    }
                }
            )
        }
        if (cb == null) {
            return ctx.fail("15s 内未收到 checkAndLogin 回调，登录链路可能异常")
        }
        // 不强求 success=true，只要链路有响应即 PASS
        ctx.log("最终结果: success=${cb.success}, errMsg=${cb.errMsg}")
        return ctx.pass()
    }
}
