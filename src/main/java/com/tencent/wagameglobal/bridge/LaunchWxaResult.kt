package com.tencent.wagameglobal.bridge

/**
 * LaunchWxa 的结果码
 */
enum class LaunchWxaResult(val value: Int) {
    /** 成功 */
    OK(0),

    /** 没认证/未授权 */
    FAIL_NO_AUTH(10001),

    /** 启动失败 */
    FAIL(10002),

    /** 用户取消 */
    CANCEL(10003),

    /** 实时更新小程序信息失败 */
    FAIL_UPDATE_CONTACT(10004),

    /** 小程序 AppID 同步失败 */
    FAIL_WXA_APP_ID_SYNC(10004),

    /** 基础库不支持 */
    FAIL_PUB_LIB_NOT_SUPPORT(10005),

    /** 不允许在第三方应用入口运行小程序 */
    FAIL_FORBID_RUN_IN_3RD_APP(10006),

    /** 小程序已下线 */
    FAIL_WXA_APP_OFFLINE(10007),

    /** 该小程序禁止访问 */
    FAIL_WXA_APP_FORBIDDEN(10008),

    /** 小游戏动态包未加载 */
    FAIL_NOT_LOAD_DYNAMIC_PKG(30001),

    /** 不支持启动小游戏 */
    FAIL_MINI_GAME_NOT_SUPPORTED(30002),

    /** 小程序二维码不合法 */
    FAIL_QR_CODE_INVALID(21002),

    /** 解析不出小程序 url */
    FAIL_QR_CODE_RESP_FULL_URL_INVALID(21003),

    /** 二维码过期 */
    FAIL_QR_CODE_DEV_CODE_EXPIRED(21004),

    /** 开发者禁止扫码 */
    FAIL_QR_CODE_DEV_CODE_ACCESS_DENIED(21005),

    /** 未知错误码 */
    UNKNOWN(-1);

    companion object {
        fun fromValue(value: Int): LaunchWxaResult {
            // Scans in declaration order. FAIL_UPDATE_CONTACT and FAIL_WXA_APP_ID_SYNC both use
            // 10004, so fromValue(10004) always returns FAIL_UPDATE_CONTACT. Any unmatched value
            // maps to UNKNOWN.
            return entries.firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
