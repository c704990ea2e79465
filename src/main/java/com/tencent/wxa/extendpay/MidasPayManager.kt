/*
 * Wraps the CTIPayAPI singleton for a mini game's payment calls. init sets up the SDK with env,
 * IDC info and a CTIGameRequest built from the caller's IDs, and sets the init flag only when the
 * SDK answers with code 0. getProductInfo and pay fail at once with "initPayEnv first" until that
 * flag is set, and they answer through PayQueryResultListener. Product and promotion queries turn
 * a JSON array of SKU strings into a request and return the SDK's JSON string reply as a
 * JSONObject. A payment's final outcome does not go to the listener; it is sent to the mini
 * program as the notifyPayResult JS event.
 */
package com.tencent.wxa.extendpay

import android.util.Log

import com.bravirix.oversea.api.CTIPayAPI
import com.bravirix.oversea.api.ICTICallBack
import com.bravirix.oversea.api.ICTIPayUpdateCallBack
import com.bravirix.oversea.api.request.CTIGameRequest
import com.bravirix.oversea.api.request.CTIPayRequest
import com.bravirix.oversea.api.request.CTIProductRequest
import com.bravirix.oversea.api.request.CTIPromotionRequest
import com.bravirix.oversea.api.request.ICTIPromotionCallback
import com.bravirix.oversea.business.pay.CTIResponse
import com.tencent.wxa.extendbase.WxaExtendBaseContxt

import org.json.JSONArray
import org.json.JSONObject

object MidasPayManager {

    private const val TAG = "MiniGamePayManager"
    /**
     * Event name for every pay outcome, success or failure, sent back to the appId that called
     * pay.
     */
    private const val NOTIFY_PAY_RESULT_EVENT = "notifyPayResult"

    /**
     * Set when the SDK answers init with code 0; nothing clears it. Calling init again configures
     * the SDK again.
     */
    private var init = false

    /**
     * The env and IDC info are set on the SDK singleton before the init request goes out. A null
     * or empty roleId, regionCode or currencyCode leaves that request field unset, and payChannel
     * goes into mpInfo rather than into a field of its own.
     */
    fun init(env: String,
             idcInfo: String,
             serverId: String,
             roleId: String?,
             offerId: String,
             providerOfferId: String,
             payChannel: String,
             openId: String,
             regionCode: String?,
             currencyCode: String?,
             callback: ICTIPayUpdateCallBack) {

        CTIPayAPI.singleton().setLogEnable(true)
        CTIPayAPI.singleton().env = env
        CTIPayAPI.singleton().setIDCInfo(idcInfo)

        val request =  CTIGameRequest().apply {
            this.serverId = serverId
            if (!roleId.isNullOrEmpty())
                this.roleId = roleId
            this.offerId = offerId
            this.providerOfferId = providerOfferId
            mpInfo.payChannel = payChannel
            this.openId = openId
            // openId fills both openId and userId, so the SDK gets the same value under each name.
            this.userId = openId
            if (!regionCode.isNullOrEmpty())
                this.regionCode = regionCode
            if (!currencyCode.isNullOrEmpty())
                this.currencyCode = currencyCode
        }

        // With no current activity the SDK receives null and uses the application context. The
        // caller gets the SDK's own code and message; only code 0 marks init done.
        CTIPayAPI.singleton().init(
            WxaExtendBaseContxt.curActivity?.get(), request
        ) { code, info ->
            Log.i(TAG, "retCode = $code , info = $info")
            if (code == 0) {
                init = true
            }
            callback.onUpdate(code, info)
        }
    }

    /**
     * The SDK reply is logged and then parsed. A null reply fails, and so does a reply that is not
     * a JSON object, since JSONObject throws for text such as "[]". Either failure reaches the
     * listener with its message.
     */
    fun getProductInfo(productJsonArray: JSONArray, payChannel: String,  listener: PayQueryResultListener) {
        if (!init) {
            listener.callBack(false, null, "initPayEnv first")
            return
        }
        val request = CTIProductRequest()

        val productList = mutableListOf<String>()
        // An empty array gives an empty SKU list. getString sits outside any try, so an element it
        // cannot read throws out of this method instead of reaching the listener.
        if (productJsonArray.length() > 0) {
            for (i in 0 until productJsonArray.length()) {
                val product = productJsonArray.getString(i)
                productList.add(product)
            }
        }
        request.unifiedSkuLists = productList
        request.setPayChannel(payChannel)

        CTIPayAPI.singleton().getProductInfo(request) {
            Log.i(TAG, "onProductInfoResp resp $it")
            try {
                if (it != null)  {
                    val retJson = JSONObject(it)
                    listener.callBack(true, retJson, null)
                } else {
                    listener.callBack(false, null, "onProductInfoResp resp is null")
                }
            } catch (e :Exception) {
                e.printStackTrace()
                Log.e(TAG, "onProductInfoResp ERROR ${e.message}")
                listener.callBack(false, null,e.message)
            }
        }
    }

    /**
     * Follows the same steps as getProductInfo, but the channel goes into paymentMethod and the
     * SDK answers through an ICTIPromotionCallback.
     */
    fun getPromotionInfo(promotionJsonArray: JSONArray, payChannel: String, listener: PayQueryResultListener) {
        val request = CTIPromotionRequest()

        val productList = mutableListOf<String>()
        if (promotionJsonArray.length() > 0) {
            for (i in 0 until promotionJsonArray.length()) {
                val product = promotionJsonArray.getString(i)
                productList.add(product)
            }
        }
        request.unifiedSkuLists = productList
        request.paymentMethod = payChannel

        CTIPayAPI.singleton().getPromotionInfo(request, object : ICTIPromotionCallback {
            override fun onPromotionInfoResp(resp: String?) {
                // Like getProductInfo: the response must be a JSON object string.
                try {
                    if (resp != null) {
                        listener.callBack(true, JSONObject(resp), null)
                    } else {
                        listener.callBack(false, null, "onPromotionInfoResp resp is null")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.callBack(false, null, e.message)
                }
            }
        })
    }

    /**
     * Needs init to be done and a live current activity for the SDK's pay screen, and it fails the
     * listener at once if either is missing. Otherwise the listener reports success right after
     * the SDK call returns, before the user pays, so success means only that the flow started.
     */
    fun pay(wxaAppID: String, payInfo: String, listener: PayQueryResultListener) {
        if (!init) {
            listener.callBack(false, null,"initPayEnv first")
            return
        }
        val currentActivity = WxaExtendBaseContxt.curActivity?.get()
        if (currentActivity == null ) {
            listener.callBack(false,null,"curActivity is null")
            return
        }

        val request = CTIPayRequest().apply {
            this.payInfo = payInfo
        }
        CTIPayAPI.singleton().pay(currentActivity, request, object : ICTICallBack {
            override fun BravirixPayCallBack(response: CTIResponse?) {
                if (response != null) {
                    try {
                        // The response's toString must give JSON object text. A parse error is
                        // sent as resultCode -1 with the exception message, so each SDK callback,
                        // including a null response, ends in exactly one notifyPayResult event.
                        val responseStr = response.toString()
                        val retJson = JSONObject(responseStr)
                        sendJSEvent(wxaAppID, NOTIFY_PAY_RESULT_EVENT, retJson)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e(TAG, "CentauriPayCallBack ERROR ${e.message}")
                        val retJson = JSONObject()
                        retJson.put("resultCode", -1)
                        retJson.put("resultMsg", e.message)
                        sendJSEvent(wxaAppID, NOTIFY_PAY_RESULT_EVENT, retJson)
                    }
                } else {
                    val retJson = JSONObject()
                    retJson.put("resultCode", -1)
                    retJson.put("resultMsg", "response is null")
                    sendJSEvent(wxaAppID, NOTIFY_PAY_RESULT_EVENT, retJson)
                }


            }

            override fun BravirixPayNeedLogin() {

            }

        })
        listener.callBack(true, null, null)
    }

    fun sendJSEvent(wxaAppID: String, eventName: String, data: JSONObject?) {
        Log.i(TAG,"sendJSEvent  appid =$wxaAppID , eventName = $eventName, data = $data")
        WxaExtendBaseContxt.sendJSEvent(wxaAppID, eventName, data)
    }

    /**
     * Reply shape shared by the queries and pay: success with retJson (always null from pay), or
     * failure with errorMsg.
     */
    interface PayQueryResultListener {
        fun callBack(success: Boolean, retJson: JSONObject?, errorMsg: String?)
    }
}
