package com.tencent.luggage.wxa.tdi

import com.tencent.ilink.network.IlinkRequestInfo

/**
 * Sends CGI requests; each answer reaches the callback with the id send returned.
 */
interface TdiCgi {
    fun setCallback(tdiCgiCallback: TdiCgiCallback)
    fun send(req: IlinkRequestInfo): Int
    fun clearCallback()
}
