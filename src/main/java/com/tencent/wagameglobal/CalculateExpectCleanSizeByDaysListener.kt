/*
 * Hands each by-days cache cleanup estimate from the SDK to a Kotlin function, logging the size
 * and passing it on unchanged.
 */
package com.tencent.wagameglobal

import android.util.Log

import com.tencent.luggage.wxaapi.WxaAppCacheSizeListener

internal class CalculateExpectCleanSizeByDaysListener(
    private val listener: (Long) -> Unit
) : WxaAppCacheSizeListener {
    override fun onWxaAppCacheSizeCalculate(size: Long) {
        Log.i("MiniGameApi", "calculateExpectCleanSizeByDays result: size=$size")
        listener(size)
    }
}
