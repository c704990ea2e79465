/*
 * Starts offline data extraction through WxaOfflineApi, and the outcomes arrive through the
 * adapted callback, not as a return value.
 */
package com.tencent.wagameglobal

import android.content.Context

import com.tencent.luggage.wxaapi.WxaOfflineApi
import com.tencent.minigame.wrapper.extendcommon.MiniGameOfflineDataCallback

internal suspend fun extractWxaOfflineData(
    context: Context,
    callback: MiniGameOfflineDataCallback
) {
    WxaOfflineApi.extractWxaOfflineData(context, ExtractWxaOfflineDataCallback(callback))
}
