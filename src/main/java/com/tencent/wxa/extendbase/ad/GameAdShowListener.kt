/*
 * Show outcome callback: onAdShow takes optional JSON and may throw JSONException, onError takes a
 * message and code.
 */
package com.tencent.wxa.extendbase.ad

import org.json.JSONException
import org.json.JSONObject

interface GameAdShowListener {

    /**
     * 广告展示
     */
    @Throws(JSONException::class)
    fun onAdShow(retJson: JSONObject?)

    /**
     * 广告展示出错
     */
    fun onError(errorMsg: String?, errorCode: Int)

}
