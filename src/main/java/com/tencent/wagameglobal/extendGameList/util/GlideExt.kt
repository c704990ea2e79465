/*
 * Extension that loads a URL into an ImageView through Glide, showing the same placeholder while
 * loading and on failure, with no transition animation.
 */
package com.tencent.wagameglobal.extendGameList.util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.tencent.wagameglobal.extendGameList.R

fun ImageView.loadGameImage(
    url: String,
    @DrawableRes placeholderResId: Int = R.drawable.minigame_gl_placeholder
) {
    // A failed resource lookup yields a null placeholder instead of throwing.
    val placeholder =
        runCatching { ContextCompat.getDrawable(context, placeholderResId) }.getOrNull()

    Glide.with(this)
        .load(url)
        .placeholder(placeholder)
        .error(placeholder)
        .dontAnimate()
        .into(this)
}
