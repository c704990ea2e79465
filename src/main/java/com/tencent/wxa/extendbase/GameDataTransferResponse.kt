package com.tencent.wxa.extendbase

/**
 * 数据传输响应结果
 *
 * @param data 结果 JSON 字符串
 * @param msg 错误信息
 */
data class GameDataTransferResponse(
    val data: String?,
    val msg: String?
)
