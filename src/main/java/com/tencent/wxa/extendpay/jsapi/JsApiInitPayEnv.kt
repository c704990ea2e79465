package com.tencent.wxa.extendpay.jsapi

import android.util.Log

import com.tencent.wxa.extendbase.BaseJsApi
import com.tencent.wxa.extendbase.JSBridgeInvokeCallback
import com.tencent.wxa.extendpay.MidasPayManager

import org.json.JSONObject

class JsApiInitPayEnv : BaseJsApi() {
    companion object {
        const val NAME = "initPayEnv"

        /**
         * The built-in IDC info, the starting value of defaultIdcInfo. It holds release, sandbox
         * and dev entries, each with two domains and an IP list.
         */
        private const val SingaporeIdcInfo = "{" +
                "\"release\": {" +
                    "\"k_domain\": \"na1.pay-region.example\"," +
                    "\"k_domain_hb\": \"reportna1.pay-region.example\"," +
                    "\"k_ip_list\": [\"203.0.113.11\"]" +
                "}," +
                "\"sandbox\": {" +
                    "\"k_domain\": \"sandbox.pay-region.example\"," +
                    "\"k_domain_hb\": \"sandbox.pay-region.example\"," +
                    "\"k_ip_list\": [\"203.0.113.41\"]" +
                "}," +
                "\"dev\": {" +
                    "\"k_domain\": \"presandbox.pay-region.example\"," +
                    "\"k_domain_hb\": \"presandbox.pay-region.example\"," +
                    "\"k_ip_list\": []" +
                "}" +
            "}"

        /**
         * The idcInfo used when the caller sends none; SingaporeIdcInfo unless set otherwise (the
         * stand-in server points it at itself).
         */
        @JvmStatic
        var defaultIdcInfo: String = SingaporeIdcInfo
    }

    override fun name(): String {
        return NAME
    }

    override fun invoke(appId: String, data: JSONObject?, jsCallback: JSBridgeInvokeCallback) {
        Log.i(NAME, "jsapi data = $data")
        if (data == null) {
            jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.FAIL,"input data is null", null)
            return
        }

        // Missing keys fall back to the sandbox env, serverId "1" and payChannel "gwallet". The
        // other optString reads give "" when absent, and the manager treats "" as unset.
        val env = data.optString("env", "sandbox")
        val idcInfo = data.optString("idcInfo", defaultIdcInfo)
        val serverId = data.optString("serverId", "1")
        val roleId = data.optString("roleId")
        val offerId = data.optString("offerId")
        val providerOfferId = data.optString("providerOfferId")
        val payChannel = data.optString("payChannel", "gwallet")
        val openId = data.optString("openId")
        val regionCode = data.optString("regionCode")
        val currencyCode = data.optString("currencyCode")

        // These three have no default and must be non-empty. roleId, regionCode and currencyCode
        // may be "".
        if (offerId.isNullOrEmpty() || providerOfferId.isNullOrEmpty() || openId.isNullOrEmpty()) {
            jsCallback.callback(
                JSBridgeInvokeCallback.JSBridgeResult.FAIL,
                "check offerId providerOfferId openId not null",
                null)
            return
        }

        // The JS result is OK once the SDK answers, carrying its retCode (0 when set up) plus info
        // when info is not null.
        MidasPayManager.init(env, idcInfo, serverId, roleId,
            offerId, providerOfferId, payChannel, openId,
            regionCode, currencyCode) { retCode, info ->
                val retJson = JSONObject()
                retJson.put("retCode", retCode)
                info?.let {
                    retJson.put("info", it)
                }
                jsCallback.callback(JSBridgeInvokeCallback.JSBridgeResult.OK, null, retJson)
        }
    }
}
