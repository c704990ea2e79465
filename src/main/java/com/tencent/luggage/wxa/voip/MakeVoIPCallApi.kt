/*
 * Declares the makeVoIPCall JS API for pages with control index 154, adding nothing beyond
 * JsApiBase.
 */
package com.tencent.luggage.wxa.voip

import com.tencent.luggage.opensdk.JsApiBase
import com.tencent.mm.plugin.appbrand.AppBrandPage

public class MakeVoIPCallApi : JsApiBase<AppBrandPage>() {
    public companion object {
        public const val CTRL_INDEX: Int = 154
        public const val NAME: String = "makeVoIPCall"
    }
}
