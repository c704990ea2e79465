package com.tencent.wxa.extendbase

/**
 * 数据传输接口
 */
interface IGameDataTransferApi {

    /**
     * 发起数据传输请求
     * @param request 请求参数对象，包含 action 和 params
     * @param callback 结果回调
     */
    fun request(request: GameDataTransferRequest, callback: GameDataTransferCallback)
}
