/*
 * Lists the pay module's JS APIs for BaseModuleProvider as pairs of a name and a handler class.
 * Four names come from each handler's NAME constant. JsApiPayReprovide is listed under the literal
 * "reprovide", so that string must match the name the JS side calls.
 */
package com.tencent.wxa.extendpay

import com.tencent.wxa.extendbase.provider.BaseModuleProvider
import com.tencent.wxa.extendbase.provider.JsApiDescriptor
import com.tencent.wxa.extendpay.jsapi.JsApiGetProductInfo
import com.tencent.wxa.extendpay.jsapi.JsApiGetPromotionInfo
import com.tencent.wxa.extendpay.jsapi.JsApiInitPayEnv
import com.tencent.wxa.extendpay.jsapi.JsApiMidasPay
import com.tencent.wxa.extendpay.jsapi.JsApiPayReprovide

class PayModuleProviderImpl : BaseModuleProvider {
    override fun getJsApis(): List<JsApiDescriptor> {

        return listOf(
            JsApiDescriptor(JsApiInitPayEnv.NAME, JsApiInitPayEnv::class.java),
            JsApiDescriptor(JsApiMidasPay.NAME, JsApiMidasPay::class.java),
            JsApiDescriptor(JsApiGetProductInfo.NAME, JsApiGetProductInfo::class.java),
            JsApiDescriptor("reprovide", JsApiPayReprovide::class.java),
            JsApiDescriptor(JsApiGetPromotionInfo.NAME, JsApiGetPromotionInfo::class.java),
        )
    }
}
