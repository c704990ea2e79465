/*
 * Enumerates the outcomes an authorization request can report, from success and user refusal to
 * missing prerequisites.
 */
package com.tencent.wagameglobal.bridge

enum class AuthErrCode {
    OK,
    USER_CANCELED,      // 用户取消授权
    USER_DENIED,        // 用户拒绝授权
    SYSTEM,             // 系统错误
    INVALID_ARGS,       // 无效的参数
    NORMAL_ERR,
    WECHAT_NOT_INSTALLED,
    WECHAT_VERSION_TOO_LOW,
    ACTIVE_DEVICE_FAILED,
    DYNAMIC_PKG_NOT_LOADED,       // 没加载动态库
    UNKNOWN,
}
