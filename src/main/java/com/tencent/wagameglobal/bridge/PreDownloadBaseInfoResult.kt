package com.tencent.wagameglobal.bridge

/**
 * UNKNOWN is declared first, so it holds ordinal 0.
 */
enum class PreDownloadBaseInfoResult {
    // 未知
    UNKNOWN,

    // 返回数据为空
    FAIL_RESPONSE_NULL,

    // 无认证
    FAIL_NO_AUTH_STATE,

    // 本地更新数据失败
    FAIL_UPDATE_INFO_FAIL,

    // 返回错误
    FAIL_RESPONSE_ERR,

    // 本地数据已为最新，不需要更新
    SUCCESS_NO_NEED_UPDATE,

    // 成功拉取后台，并进行update
    SUCCESS_ALL_INFO_UPDATE
}
