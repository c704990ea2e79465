/*
 * Contract each test implements: metadata with defaults, a blocking execute that returns a
 * TestResult, and an after hook that does nothing unless overridden.
 */
package com.tencent.wagameglobal.autotest

interface TestCase {
    val id: String
    val name: String
    val folder: String
    val description: String get() = ""
    val timeoutMs: Long get() = 30_000L

    /**
     * 用例涉及的业务组件清单。
     * 默认空列表。
     */
    val components: List<CaseComponent> get() = emptyList()

    /**
     * 用例运行模式（默认 AUTO）。
     */
    val mode: CaseMode get() = CaseMode.AUTO

    @Throws(InterruptedException::class)
    fun execute(ctx: TestContext): TestResult
    fun after(ctx: TestContext) {}
}
