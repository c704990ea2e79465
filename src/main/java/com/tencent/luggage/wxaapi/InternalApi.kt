package com.tencent.luggage.wxaapi

/**
 * 为内部调用而开放的接口
 * 不要乱用这些接口
 */
interface InternalApi {

    /**
     * 上报访问过的小程序的自定义业务上报
     * @param logID 上报的业务itemId, eg. 123456
     * @param reportVal 上报的具体值，这个值跟业务设置的值保持一致
     * @param isImportant 上报的itemId是否是要保证上报成功的重要项. true表示要保证上报成功。大部分上报都传入false
     */
    fun kvReport(logID: Int, reportVal: String, isImportant: Boolean)



    /**
     * 关闭小程序
     * 危险接口不要随便调用
     * @param allowBackgroundRunning 是否支持后台运行
     */
    fun realCloseWxaApp(
        wxaAppID: String,
        allowBackgroundRunning: Boolean) : Unit;


    /**
     * 监听后台保持状态的事件
     * @param listener 监听器
     */
    fun addWxaAppCloseRetainPrivateListener(listener: WxaAppCloseRetainPrivateListener)

    /**
     * 取消监听后台保持状态的事件
     * @param listener 监听器
     */
    fun removeWxaAppCloseRetainPrivateListener(listener: WxaAppCloseRetainPrivateListener)
}
