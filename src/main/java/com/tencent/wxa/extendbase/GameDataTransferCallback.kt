package com.tencent.wxa.extendbase

/**
 * 异步回调
 */
interface GameDataTransferCallback {
    /**
     * 请求完成回调
     * @param response 响应结果
     */
    fun onResult(response: GameDataTransferResponse)
}
