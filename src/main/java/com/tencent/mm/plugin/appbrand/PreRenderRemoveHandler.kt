/*
 * IPC task that runs in the receiving process and removes the pre-rendered runtime named by a
 * PreRenderKey from the registry store.
 */
package com.tencent.mm.plugin.appbrand

import com.tencent.luggage.wxa.ipc.IpcTask
import com.tencent.luggage.wxa.ipcdata.IpcVoid
import com.tencent.luggage.wxa.prerender.PreRenderedRuntimeRegistry

internal class PreRenderRemoveHandler : IpcTask {
    /**
     * Any non-null input that is not a PreRenderKey fails the cast with a ClassCastException.
     */
    override fun invoke(input: Any?): IpcVoid = handleRemove(input as PreRenderKey?)

    fun handleRemove(data: PreRenderKey?): IpcVoid {
        // Null input removes nothing, and VOID is returned either way.
        if (data != null) {
            PreRenderedRuntimeRegistry.INSTANCE.getStore().remove(
                data.appId,
                data.processIndex,
            )
        }
        return IpcVoid.VOID
    }
}
