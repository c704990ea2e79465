/*
 * Holds pre-rendered runtimes in this process, keyed by app id, and hands each one out once.
 * takePreRendered removes the entry and, if one existed, tells the main process over IPC to drop
 * its record for that app id and process index, which PreRenderRemoveHandler handles there. On the
 * main thread the IPC call is moved to the thread pool; on other threads it runs inline. IPC
 * failures are logged rather than thrown, so taking a runtime still returns it.
 */
package com.tencent.mm.plugin.appbrand

import com.tencent.luggage.wxa.appconfig.AppConfigBase
import com.tencent.luggage.wxa.base.AppContextHolder
import com.tencent.luggage.wxa.base.AppLog
import com.tencent.luggage.wxa.ipc.IpcInvoker
import com.tencent.luggage.wxa.launch.InitConfig
import com.tencent.luggage.wxa.platform.ThreadUtil
import com.tencent.luggage.wxa.runtime.AppRuntime
import com.tencent.luggage.wxa.thread.ThreadPool
import java.util.concurrent.ConcurrentHashMap

internal object PreRenderRuntimes {
    object Store {
        /**
         * One runtime per app id: a second put replaces the first, and processIndex plays no part
         * in the key.
         */
        private val runtimes: ConcurrentHashMap<String, AppRuntime> = ConcurrentHashMap()

        @JvmStatic
        fun putPreRendered(cfg: InitConfig, runtime: AppRuntime) {
            // Configs without an app id are silently ignored.
            if (cfg.appId == null) return
            synchronized(runtimes) { runtimes[cfg.appId] = runtime }
        }

        @JvmStatic
        fun takePreRendered(cfg: InitConfig): AppRuntime? {
            if (cfg.appId == null) return null
            // Throws ClassCastException if the config is not an AppConfigBase; this happens before
            // anything is removed.
            val config = cfg as AppConfigBase
            // Remove both reads and deletes the entry, so of two callers for the same app id only
            // one gets the runtime.
            val removed = synchronized(runtimes) { runtimes.remove(cfg.appId) }
            // The cross-process notice is sent only when a runtime was actually taken.
            if (removed != null) {
                removeOnMainThread(
                    appId = cfg.appId,
                    processIndex = config.processIndex,
                )
            }
            return removed
        }

        private fun removeOnMainThread(
            appId: String,
            processIndex: Int,
        ) {
            val task = Runnable {
                sendRemoveNotice(
                    appId = appId,
                    processIndex = processIndex,
                )
            }
            // On the main thread the notice is sent from the thread pool instead
            if (ThreadUtil.isMainThread()) {
                ThreadPool.INSTANCE.execute(task)
            } else {
                task.run()
            }
        }

        private fun sendRemoveNotice(
            appId: String,
            processIndex: Int,
        ) {
            try {
                IpcInvoker.invoke(
                    AppContextHolder.getMainProcessName(),
                    PreRenderKey(
                        appId = appId,
                        processIndex = processIndex,
                    ),
                    PreRenderRemoveHandler::class.java,
                )
            } catch (ex: Exception) {
                // The exception is swallowed, so the caller of takePreRendered never sees an IPC
                // failure.
                AppLog.error(
                    "Luggage.WxaPreRenderColdStartService",
                    "PreRenderedRuntimeStore.remove appId:$appId, ipc notify get exception $ex",
                )
            }
        }
    }
}
