package com.tencent.luggage.wxa.tdi

import com.tencent.ilink.network.IlinkNetType
import com.tencent.luggage.wxa.ipc.IpcTask
import com.tencent.luggage.wxa.proto.ProtoMessage
import com.tencent.luggage.wxa.protocol.CgiResponse
import com.tencent.luggage.wxa.tdi2.TdiRequest
import com.tencent.luggage.wxa.tdi2.TdiResponse

/**
 * The receiving side of a synchronous TDI request over IPC: runs request with the TdiRequest's fields and answers
 * with a TdiResponse (errCode 0 with the answer, -1 without one).
 */
abstract class SyncAdapterTask : IpcTask {
    abstract val name: String

    abstract fun <RESP : CgiResponse> request(
        cmdId: Int,
        url: String,
        networkType: IlinkNetType,
        req: ProtoMessage?,
        respClazz: Class<RESP>
    ): RESP?

    override fun invoke(input: Any?): Any? {
        val tdiRequest = input as? TdiRequest ?: return TdiResponse(-1, "no request", null)
        return try {
            @Suppress("UNCHECKED_CAST")
            val respClazz = Class.forName(tdiRequest.respClassName) as Class<CgiResponse>
            val resp = request(tdiRequest.cmdId, tdiRequest.url, tdiRequest.networkType, tdiRequest.req as ProtoMessage?, respClazz)
            if (resp != null) TdiResponse(0, null, resp) else TdiResponse(-1, "$name: no response", null)
        } catch (e: Exception) {
            TdiResponse(-1, "$name: $e", null)
        }
    }
}
