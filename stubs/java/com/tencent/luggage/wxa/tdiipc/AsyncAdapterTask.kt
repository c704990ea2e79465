// Stand-in for the game runtime SDK's asynchronous TDI IPC adapter (com.tencent.luggage.wxa.tdiipc.AsyncAdapterTask): runs the request of a TdiRequest and answers with a TdiResponse.
package com.tencent.luggage.wxa.tdiipc

import com.tencent.ilink.network.IlinkNetType
import com.tencent.luggage.wxa.ipc.IpcAsyncTask
import com.tencent.luggage.wxa.ipc.IpcCallback
import com.tencent.luggage.wxa.pipeline.Pipeline
import com.tencent.luggage.wxa.proto.ProtoMessage
import com.tencent.luggage.wxa.protocol.CgiResponse
import com.tencent.luggage.wxa.tdi2.TdiRequest
import com.tencent.luggage.wxa.tdi2.TdiResponse

abstract class AsyncAdapterTask : IpcAsyncTask<Any?, Any?> {
    abstract val name: String

    abstract fun <RESP : CgiResponse> request(
        cmdId: Int,
        url: String,
        networkType: IlinkNetType,
        req: ProtoMessage?,
        respClazz: Class<RESP>
    ): Pipeline<RESP?>

    override fun invoke(request: Any?, callback: IpcCallback<Any?>?) {
        val tdiRequest = request as? TdiRequest
        if (tdiRequest == null) {
            callback?.onCallback(TdiResponse(-1, "no request", null))
            return
        }
        Thread {
            try {
                @Suppress("UNCHECKED_CAST")
                val respClazz = Class.forName(tdiRequest.respClassName) as Class<CgiResponse>
                val pipeline = request(tdiRequest.cmdId, tdiRequest.url, tdiRequest.networkType, tdiRequest.req as ProtoMessage?, respClazz)
                val resp = pipeline.get(15000)
                callback?.onCallback(
                    if (resp != null) TdiResponse(0, null, resp) else TdiResponse(-1, "$name: ${pipeline.failure}", null)
                )
            } catch (e: Exception) {
                callback?.onCallback(TdiResponse(-1, "$name: $e", null))
            }
        }.start()
    }
}
