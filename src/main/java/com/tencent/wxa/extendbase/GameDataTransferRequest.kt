package com.tencent.wxa.extendbase

/**
 * 数据传输请求参数
 * @param action 请求类型
 *
 * @param params 请求参数，使用 Map<String, Any> 支持每个 value 是不同数据类型
 */
data class GameDataTransferRequest(
    val action: String,
    val params: Map<String, Any> = emptyMap()
)
