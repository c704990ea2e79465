package com.tencent.luggage.wxa.tdi

import com.tencent.ilink.network.IlinkNetType
import com.tencent.luggage.wxa.pipeline.Pipeline
import com.tencent.luggage.wxa.proto.ProtoMessage
import com.tencent.luggage.wxa.protocol.CgiResponse

/**
 * Performs a CGI call (command id, URL path, network type, request) and parses the answer into respClazz; sync
 * blocks, syncPipeline answers through a pipeline. A failed call gives null.
 */
interface TdiCgiApi {
    fun <RESP : CgiResponse> sync(
        cmdId: Int,
        url: String,
        networkType: IlinkNetType,
        req: ProtoMessage?,
        respClazz: Class<RESP>
    ): RESP?

    fun <RESP : CgiResponse> syncPipeline(
        cmdId: Int,
        url: String,
        networkType: IlinkNetType,
        req: ProtoMessage?,
        respClazz: Class<RESP>
    ): Pipeline<RESP?>
}
