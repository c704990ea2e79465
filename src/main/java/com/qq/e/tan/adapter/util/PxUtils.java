/*
 * Converts dp to pixels using the screen density, rounded to nearest, e.g. 10 dp at density 2.75
 * gives 27.5, so 28.
 */
package com.qq.e.tan.adapter.util;

import android.content.Context;

public class PxUtils {

    /**
     * dp 转 px，按屏幕密度四舍五入
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
