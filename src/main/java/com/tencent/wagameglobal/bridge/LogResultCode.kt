/*
 * Enumerates result codes for a log request, including network-type and parameter failures.
 */
package com.tencent.wagameglobal.bridge

enum class LogResultCode {
    OK,
    FAIL,
    FAIL_NETWORK_TYPE,
    FAIL_PARAMS_ERROR,
    UNKNOWN
}
