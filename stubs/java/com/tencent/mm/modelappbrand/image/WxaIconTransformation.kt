package com.tencent.mm.modelappbrand.image

import android.graphics.Bitmap

/**
 * Stand-in for the game runtime's app icon transformation: shows the icon as loaded.
 */
object WxaIconTransformation : AppBrandSimpleImageLoader.Transformation {
    override fun transform(bitmap: Bitmap): Bitmap = bitmap

    override fun key(): String = "WxaIconTransformation"
}
