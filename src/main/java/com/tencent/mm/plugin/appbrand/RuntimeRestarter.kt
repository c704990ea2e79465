/*
 * Extension that restarts an AppBrandRuntime with a new config once its JS is ready, using the
 * reason "updateApp".
 */
package com.tencent.mm.plugin.appbrand

import com.tencent.luggage.wxa.appconfig.AppConfigBase
import com.tencent.luggage.wxa.launch.InitConfig

object RuntimeRestarter {
    @JvmStatic
    fun AppBrandRuntime.restartWithConfig(newConfig: AppConfigBase) {
        doOnJSReady {
            restartWithUpdate(newConfig)
        }
    }

    private fun AppBrandRuntime.restartWithUpdate(newConfig: AppConfigBase) {
        // Throws ClassCastException if newConfig is not also an InitConfig.
        restart(
            newConfig as InitConfig,
            "updateApp",
        )
    }
}
