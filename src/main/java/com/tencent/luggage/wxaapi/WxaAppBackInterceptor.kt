package com.tencent.luggage.wxaapi

/**
 * 小程序关闭前的拦截器。
 */
interface WxaAppBackInterceptor {

    /**
     * 在小程序退出前
     * @param appId 小程序的appId
     */
    fun onWxaAppBeforeClose(timestamp: Long, appId: String)
}
