/*
 * Helpers that turn colour hex strings into tints and colour ints. When a string fails to parse,
 * they log a warning and fall back to a fixed default colour.
 */
package com.tencent.wagameglobal.extendGameList.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object SvgColorUtil {
    private const val TAG = "SvgColorUtil"
    private const val DEFAULT_COLOR = "#67308B"

    fun tintVector(
        context: Context,
        drawableRes: Int,
        colorHex: String
    ): Drawable? {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        // mutate() gives this drawable its own state, so tinting does not change other drawables
        // loaded from the same resource.
        val mutable = drawable?.mutate()
        if (mutable != null) {
            try {
                DrawableCompat.setTint(mutable, Color.parseColor(colorHex))
            } catch (_: IllegalArgumentException) {
                Log.w(TAG, "Invalid color hex: $colorHex, falling back to default")
                try {
                    // Errors from the fallback tint are swallowed, so the drawable is still
                    // returned, possibly untinted.
                    DrawableCompat.setTint(mutable, Color.parseColor(DEFAULT_COLOR))
                } catch (_: Exception) {
                }
            }
        }
        return mutable
    }

    fun parseColor(colorHex: String, defaultColor: Int = Color.parseColor(DEFAULT_COLOR)): Int {
        return try {
            Color.parseColor(colorHex)
        } catch (_: IllegalArgumentException) {
            Log.w(TAG, "Invalid color hex: $colorHex, using default")
            defaultColor
        }
    }
}
