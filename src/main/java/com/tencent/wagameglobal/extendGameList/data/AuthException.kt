package com.tencent.wagameglobal.extendGameList.data

/**
 * 鉴权失败业务异常。
 */
class AuthException(
    message: String
) : Exception(message)
