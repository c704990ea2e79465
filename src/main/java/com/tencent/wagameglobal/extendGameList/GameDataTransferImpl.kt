/*
 * Forwards game data transfer requests to the mini-game SDK's internal API and wraps the SDK's
 * answer for the caller.
 */
package com.tencent.wagameglobal.extendGameList

import com.tencent.wxa.extendbase.GameDataTransferCallback
import com.tencent.wxa.extendbase.GameDataTransferRequest
import com.tencent.wxa.extendbase.GameDataTransferResponse
import com.tencent.wxa.extendbase.IGameDataTransferApi
import com.tencent.wxa.extendbase.WxaExtendBaseContxt

/**
 * HUB [IGameDataTransferApi] 的 SDK 实现：将 [GameDataTransferRequest.getAction] /[GameDataTransferRequest.getParams]
 * 原样交给小游戏 SDK 的宿主数据传递能力。
 */
class GameDataTransferImpl : IGameDataTransferApi {

    override fun request(request: GameDataTransferRequest, callback: GameDataTransferCallback) {
        // The SDK lambda's data and errMsg go unchanged into one GameDataTransferResponse, with no
        // checks here, so the callback sees exactly what the SDK returned.
        WxaExtendBaseContxt.getMiniGameSdkInternalApi().requestDataTransferInternal(
            request.action,
            request.params,
        ) { data, errMsg -> callback.onResult(GameDataTransferResponse(data, errMsg)) }
    }
}
