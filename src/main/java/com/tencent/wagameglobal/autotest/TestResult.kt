/*
 * Models one test case's outcome as a closed set of states: Idle and Running carry no data, while
 * Pass, Fail, Skip and Pending carry durations, reasons or logs.
 */
package com.tencent.wagameglobal.autotest

/**
 * 单个用例执行结果。状态机：
 *
 *   Idle → Running → Pass
 *                  → Fail(reason, log)
 *                  → Skip(reason)
 *                  → Pending(log)
 */
sealed class TestResult {
    object Idle : TestResult()
    object Running : TestResult()
    data class Pass(val durationMs: Long, val log: String) : TestResult()
    data class Fail(val reason: String, val log: String, val durationMs: Long) : TestResult()
    data class Skip(val reason: String) : TestResult()
    data class Pending(val log: String) : TestResult()
}
