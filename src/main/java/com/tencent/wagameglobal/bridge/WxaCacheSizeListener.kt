package com.tencent.wagameglobal.bridge

/**
 * Listener for cache size calculation result.
 */
interface WxaCacheSizeListener {
    /**
     * Called when cache size calculation is complete.
     * @param size The calculated cache size.
     */
    fun onCacheSizeCalculate(size: Long)
}
