/*
 * Converts between dp and px through the display density, rounding to the nearest int: 10 dp at
 * density 2.75 is 27.5, so 28 px.
 */
package com.tencent.wxa.extendbase.utils

import android.content.Context

/**
 * dp 与 px 互相换算，按屏幕密度四舍五入
 */
object DimensionUtils {
    fun dpToPx(context: Context, dp: Int): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }

    fun pxToDp(context: Context, px: Int): Int {
        return Math.round(px / context.resources.displayMetrics.density)
    }
}
