/*
 * Checks that the SP-stored authCode reads back exactly what was written, using the real authCode
 * slot and putting the earlier value back afterwards.
 */
package com.tencent.wagameglobal.autotest.cases.sdk_init

import com.tencent.wagameglobal.SpUtil
import com.tencent.wagameglobal.autotest.TestCase
import com.tencent.wagameglobal.autotest.TestContext
import com.tencent.wagameglobal.autotest.TestResult

/**
 * SDK-04 SP 存储读写。
 */
class SpStorageCase : TestCase {
    override val id = "SDK-04"
    override val folder = "SDK 初始化"
    override val name = "SP 存储读写"
    override val description = "写入一个测试值后读回，验证一致"
    override val timeoutMs = 3_000L

    override fun execute(ctx: TestContext): TestResult {
        val backup = SpUtil.getAuthCode(ctx.activity)
        ctx.log("备份 authCode，长度 = ${backup.length}")
        // The current millisecond timestamp is appended, so the written value differs from what an
        // earlier run may have left behind.
        val testValue = "test_autotest_${System.currentTimeMillis()}"
        try {
            SpUtil.setAuthCode(ctx.activity, testValue)
            val readback = SpUtil.getAuthCode(ctx.activity)
            ctx.log("写入 '$testValue'，读回 '$readback'")
            if (readback != testValue) {
                return ctx.fail("SP 读写不一致：写入='$testValue', 读回='$readback'")
            }
            return ctx.pass()
        } finally {
            SpUtil.setAuthCode(ctx.activity, backup)
            ctx.log("已恢复 authCode")
        }
    }
}
