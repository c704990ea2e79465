/*
 * Adapts sending to the TdiCgi interface. Each send takes a number from a counter shared by all
 * instances, forwards the request to the activation logic's CGI client, and reports the reply to
 * whatever callback is set, tagged with that number.
 */
package com.tencent.luggage.wxa.tdi

import com.tencent.ilink.network.IlinkRequestInfo
import com.tencent.luggage.wxa.activate.ActivateDeviceLogic
import java.util.concurrent.atomic.AtomicInteger

class TdiCgiCallbackManager(private val activateDeviceLogic: ActivateDeviceLogic) : TdiCgi {
    companion object {
        private var requestIdCounter = AtomicInteger(0)
    }

    private var callback: TdiCgiCallback? = null

    override fun setCallback(tdiCgiCallback: TdiCgiCallback) {
        callback = tdiCgiCallback
    }

    override fun send(req: IlinkRequestInfo): Int {
        val requestId = requestIdCounter.incrementAndGet()
        // If getCgiClient returns null, nothing is sent and no callback fires, but the id is still
        // returned.
        activateDeviceLogic
            .getCgiClient()
            ?.send(req) { errCode, resp ->
                callback?.onResponse(requestId, errCode, resp)
            }
        return requestId
    }

    override fun clearCallback() {
        callback = null
    }
}
