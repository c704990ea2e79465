/*
 * Groups a call's request id, function name, result listener, send time and timeout.
 */
package com.tencent.wagameglobal.module

data class FunctionCall (
    val requestId: String,
    val functionName: String,
    val eventListener: FunctionCallEvent,
    val sendTime: Long,
    val timeoutMS: Long
)
