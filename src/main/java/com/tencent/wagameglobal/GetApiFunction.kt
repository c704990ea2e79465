/*
 * Exposes a MiniGameApi's api as a function, and each call reads the property anew.
 */
package com.tencent.wagameglobal

import com.tencent.luggage.wxaapi.WxaApi

internal class GetApiFunction(
    private val receiver: MiniGameApi
) : () -> WxaApi{
    override fun invoke(): WxaApi {
        return receiver.api
    }
}
