/*
 * Passes the SDK's app close event on to the wrapper's CloseEventListener.
 */
package com.tencent.wagameglobal

import com.tencent.luggage.wxaapi.WxaAppCloseEventListener
import com.tencent.minigame.wrapper.extendcommon.CloseEventListener

internal class CloseEventAdapter(
    private val listener: CloseEventListener
) : WxaAppCloseEventListener {
    override fun onWxaAppClose(timestamp: Long, appId: String) {
        // The SDK gives the timestamp first and the listener takes the appId first, so the order
        // is swapped here.
        listener.onClose(appId, timestamp)
    }
}
