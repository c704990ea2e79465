/*
 * Forwards CGI requests over IPC to the main process, where the TdiCgiApi registered in
 * ServiceRegistry carries them out. Both paths send a TdiRequest carrying the command id, url,
 * network type, request message and the response class name. The blocking path returns the cast
 * response. The pipeline path pauses a step and ends it from the IPC callbacks. Both count only a
 * non-null response with error code zero as success.
 */
package com.tencent.luggage.wxa.tdi

import com.tencent.ilink.network.IlinkNetType
import com.tencent.luggage.wxa.ipc.IpcInvokeCallback
import com.tencent.luggage.wxa.ipc.IpcInvoker
import com.tencent.luggage.wxa.pipeline.Pipeline
import com.tencent.luggage.wxa.pipeline.Pipelines
import com.tencent.luggage.wxa.proto.ProtoMessage
import com.tencent.luggage.wxa.protocol.CgiResponse
import com.tencent.luggage.wxa.service.ServiceRegistry
import com.tencent.luggage.wxa.tdiipc.AsyncAdapterTask
import com.tencent.luggage.wxa.tdi.SyncAdapterTask
import com.tencent.luggage.wxa.tdi2.TdiRequest
import com.tencent.luggage.wxa.tdi2.TdiResponse
import com.tencent.luggage.wxa.util.AppContextHolder
import com.tencent.luggage.wxa.util.AppLog

@Suppress("TooManyFunctions")
class TdiCgiServiceClient : TdiCgiService() {
    override val tag = "Luggage.RuntimeSDK.TdiCgiServiceClient"

    @Suppress("UNCHECKED_CAST")
    override fun <RESP : CgiResponse> sync(cmdId: Int, url: String, networkType: IlinkNetType, req: ProtoMessage?, respClazz: Class<RESP>): RESP? {
        AppLog.debug(tag, "sync cmdId:$cmdId req:$req")
        // AdapterTaskSync is the task class handed to IPC, and its request calls sync on the main
        // process's registered TdiCgiApi.
        val tdiResponse: TdiResponse? =
                IpcInvoker.invokeSync(AppContextHolder.getMainProcessName(), TdiRequest(cmdId, url, networkType, req, respClazz.name), AdapterTaskSync::class.java)
        // Any other outcome yields null. For example, errCode 0 with a null resp, errCode 1 with a
        // resp, or no response at all each return null.
        return if (tdiResponse?.resp != null && tdiResponse.errCode == 0) {
            AppLog.info(tag, "sync tdiResponse: ${tdiResponse.resp}")
            tdiResponse.resp as RESP
        } else {
            AppLog.error(tag, "tdiResponse:${tdiResponse != null} resp:${tdiResponse?.resp ?: "null"} errCode${tdiResponse?.errCode}")
            null
        }
    }


    override fun <RESP : CgiResponse> syncPipeline(cmdId: Int, url: String, networkType: IlinkNetType,
        req: ProtoMessage?, respClazz: Class<RESP>): Pipeline<RESP?> {
        // The step is built from runAsync, so the pipeline's value comes from the IPC callback
        // rather than from runAsync's return.
        return Pipelines.pipeline().next { runAsync(cmdId, url, networkType, req, respClazz, this@TdiCgiServiceClient, it) }
    }

    // Pipeline step: forwards the request over IPC and resumes or fails the paused pipeline from the callback.
    private fun <RESP : CgiResponse> runAsync(cmdId: Int, url: String, networkType: IlinkNetType, req: ProtoMessage?, respClazz: Class<RESP>, client: TdiCgiServiceClient, it: Void?): RESP? {
        val task = Pipelines.pause()
        // The anonymous AsyncAdapterTask's class goes over IPC. Its request delegates to
        // syncPipeline on the registered TdiCgiApi.
        IpcInvoker.invokeAsync(AppContextHolder.getMainProcessName(), TdiRequest(cmdId, url, networkType, req, respClazz.name), object : AsyncAdapterTask() {
            override val name = "TdiCgiServiceClient\$AdapterTaskAsync"

            override fun <RESP : CgiResponse> request(cmdId: Int, url: String, networkType: IlinkNetType, req: ProtoMessage?, respClazz: Class<RESP>)
                    : Pipeline<RESP?> {
                return ServiceRegistry.get(TdiCgiApi::class.java).syncPipeline(cmdId, url, networkType, req, respClazz)
            }

        }::class.java, object : IpcInvokeCallback() {
            // The untyped callback casts to TdiResponse and hands off to the typed overload below;
            // a value of another type would throw ClassCastException.
            override fun onCallback(it: Any?) {
                onCallback(it as TdiResponse?)
            }

            override fun onBridgeNotFound() {
                task.fail("invokeAsync fail: ipc onBridgeNotFound")
            }

            override fun onCaughtInvokeException(exception: Exception?) {
                AppLog.error(client.tag, "syncPipeline cmdId:$cmdId, onCaughtInvokeException:$exception")
                task.fail("invokeAsync fail: ipc onCaughtInvokeException")
            }

            fun onCallback(it: TdiResponse?) {
                // A missing response and a response without resp are both treated as failure.
                if (it?.resp == null) {
                    task.fail("ipc invoker data is null")
                    AppLog.error(client.tag, "tdiResponse is null")
                    return
                }

                // Error code zero resumes the paused step with resp cast to RESP. Any other code
                // fails it with the code and message.
                if (it.errCode == 0) {
                    task.resume(it.resp as RESP)
                    AppLog.info(client.tag, "tdiResponse: ${it.resp}")
                } else {
                    task.fail("invokeAysnc fail: ${it.errCode} ${it.errMsg}")
                    AppLog.error(client.tag,
                            "tdiResponse:${it != null} errCode${it?.errCode} ${it.errMsg}")
                }
            }
        })
        // The method returns null at once; the step's real outcome arrives later through
        // task.resume or task.fail.
        return null
    }

    @Suppress("UNCHECKED_CAST")
    class AdapterTaskSync : SyncAdapterTask() {
        override val name = "TdiCgiServiceClient\$AdapterTaskSync"

        override fun <RESP : CgiResponse> request(cmdId: Int, url: String, networkType: IlinkNetType, req: ProtoMessage?,
                                                  respClazz: Class<RESP>): RESP? {
            return ServiceRegistry.get(TdiCgiApi::class.java).sync(cmdId, url, networkType, req, respClazz)
        }
    }

    /**
     * Both overrides have empty bodies, so this client keeps no TdiCgi and has nothing to release.
     */
    override fun setTdiCgi(tdiCgi: TdiCgi) {}
    override fun release() {}
}
