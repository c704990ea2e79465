/*
 * Hands each expected cache cleanup size from the SDK to a Kotlin function, logging it and passing
 * the value on unchanged.
 */
package com.tencent.wagameglobal

import android.util.Log

import com.tencent.luggage.wxaapi.WxaAppCacheSizeListener

internal class CalculateExpectCleanSizeListener(
    private val listener: (Long) -> Unit
) : WxaAppCacheSizeListener {
    override fun onWxaAppCacheSizeCalculate(size: Long) {
        Log.i("MiniGameApi", "calculateExpectCleanSize result: size=$size")
        listener(size)
    }
}
