/*
 * Forwards each of the four outcomes of the SDK's offline-data extraction to the wrapper's
 * MiniGameOfflineDataCallback, one for one, with the same arguments.
 */
package com.tencent.wagameglobal

import com.tencent.luggage.wxaapi.WxaOfflineApi
import com.tencent.minigame.wrapper.extendcommon.MiniGameOfflineDataCallback

internal class ExtractWxaOfflineDataCallback(
    private val callback: MiniGameOfflineDataCallback
) : WxaOfflineApi.WxaOfflineDataExtractCallback {
    override fun onSuccess(newVersion: Int) {
        callback.onSuccess(newVersion)
    }

    override fun onFailure(error: String) {
        callback.onFailure(error)
    }

    /**
     * No data found and no update needed come as their own callbacks, not through onFailure, so a
     * caller must handle all four.
     */
    override fun onNoDataFound() {
        callback.onNoDataFound()
    }

    override fun onNoUpdateNeeded(currentVersion: Int) {
        callback.onNoUpdateNeeded(currentVersion)
    }
}
