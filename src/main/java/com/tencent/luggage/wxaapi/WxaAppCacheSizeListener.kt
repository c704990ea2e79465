package com.tencent.luggage.wxaapi

/**
 * 小程序数据大小回调。
 */
interface WxaAppCacheSizeListener {
    /**
     * 小程序数据大小回调。
     * @param size 当前总小程序使用的数据大小，单位为字节
     */
    fun onWxaAppCacheSizeCalculate(size: Long)
}
