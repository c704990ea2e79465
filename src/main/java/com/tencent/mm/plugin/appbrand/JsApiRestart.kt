/*
 * JS API named "restart" that, when invoked from a page, posts a restart of that page's runtime
 * and ignores the JSON arguments.
 */
package com.tencent.mm.plugin.appbrand

import com.tencent.luggage.wxa.jsapi.BaseAsyncJsApi
import org.json.JSONObject

class JsApiRestart : BaseAsyncJsApi<AppBrandPage>() {
    override fun invoke(page: AppBrandPage?, jsonArguments: JSONObject?, ctrlIndex: Int) {
        // A null page does nothing, and posting runs the restart later rather than inside invoke.
        page?.post { restartRuntime(page) }
    }

    companion object {
        const val CTRL_INDEX = -2
        const val NAME = "restart"

        private fun restartRuntime(page: AppBrandPage) {
            // Does nothing if the page has no runtime.
            page.getRuntime()?.restart(null, "JsApiRestart")
        }
    }
}
