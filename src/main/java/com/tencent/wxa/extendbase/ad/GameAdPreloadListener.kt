/*
 * Preload outcome callback: onAdLoaded takes optional JSON and may throw JSONException, onError
 * takes a message and code.
 */
package com.tencent.wxa.extendbase.ad

import org.json.JSONException
import org.json.JSONObject

interface GameAdPreloadListener {

    /**
     * 广告加载成功
     */
    @Throws(JSONException::class)
    fun onAdLoaded(retJson: JSONObject?)

    /**
     * 广告加载失败
     */
    fun onError(errorMsg: String?, errorCode: Int)

}
