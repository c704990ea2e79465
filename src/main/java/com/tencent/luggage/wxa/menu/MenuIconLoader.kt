package com.tencent.luggage.wxa.menu

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/**
 * Icons of custom action menu items, kept by item title.
 */
object MenuIconLoader {

    private val icons = ConcurrentHashMap<String, Bitmap>()

    @JvmStatic
    fun put(title: String, bitmap: Bitmap) {
        icons[title] = bitmap
    }

    @JvmStatic
    fun getBitmap(title: String?): Bitmap? = title?.let { icons[it] }
}
