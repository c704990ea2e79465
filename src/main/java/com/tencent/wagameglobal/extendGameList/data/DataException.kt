package com.tencent.wagameglobal.extendGameList.data

/**
 * 通用数据异常。
 */
class DataException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
