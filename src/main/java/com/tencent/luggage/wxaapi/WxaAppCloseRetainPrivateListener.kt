package com.tencent.luggage.wxaapi

/**
 * 调用InternalApi.realCloseWxaApp接口之后的回调
 */
interface WxaAppCloseRetainPrivateListener {

    /**
     * @param appId 小游戏的appId
     * @param allowBackgroundRunning 是否保持在后台运行
     */
    fun onWxaAppCloseRetain(appId: String, allowBackgroundRunning: Boolean) :Unit;
}
