/*
 * Creates a WxaApi through its factory and logs the creation time in milliseconds; a null from the
 * factory surfaces as a NullPointerException at the !! on return.
 */
package com.tencent.wagameglobal

import android.content.Context
import android.util.Log
import com.tencent.luggage.wxaapi.WxaApi

object WxaApiCreator {
    const val TAG = "WxaApiCreator"

    /**
     * 创建wxaApi
     * @param context 上下文
     * @param appId 小游戏appId
     * @return wxaApi实例
     */
    fun create(context: Context, appId: String): WxaApi {
        val begin = System.currentTimeMillis()
        val wxaApi =  WxaApi.Factory.createApi(context, appId, 2)
        Log.i(TAG, "createApi costTime = ${System.currentTimeMillis() - begin}")
        return wxaApi!!
    }
}
