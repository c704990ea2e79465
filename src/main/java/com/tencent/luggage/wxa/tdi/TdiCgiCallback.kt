package com.tencent.luggage.wxa.tdi

/**
 * Told the answer of a request sent through a TdiCgi: its request id, the error code (0 is success) and the body.
 */
interface TdiCgiCallback {
    fun onResponse(reqId: Int, errCode: Int, resp: ByteArray?)
}
