/*
 * A full-screen translucent layer with a white content box anchored to the bottom, which fades in
 * and out over 200 ms. show resets the dismissing flag and dismiss sets it, so taps that arrive
 * during the fade-out do not restart the fade.
 */
package com.tencent.luggage.floatingwidget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout

/**
 * 悬浮按钮展开的面板
 *
 * 半透明遮罩上的内容容器 [contentContainer]，由业务方填充。点击遮罩或调用 [dismiss] 收起，收起动画结束后回调
 * [onDismissListener]。
 */
class FloatingPanel(context: Context) : FrameLayout(context) {

    companion object {
        private const val ANIM_MS = 200L
        private const val SCRIM_COLOR = 0x99000000.toInt()
    }

    var onDismissListener: (() -> Unit)? = null

    val contentContainer: FrameLayout = FrameLayout(context)

    private var dismissing = false

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setBackgroundColor(SCRIM_COLOR)
        // The clickable scrim takes taps meant for the views underneath, and a tap on it starts
        // the dismissal.
        isClickable = true
        setOnClickListener { dismiss() }
        contentContainer.setBackgroundColor(Color.WHITE)
        // Making the box clickable stops taps inside it from reaching the scrim's listener, so
        // they do not close the panel.
        contentContainer.isClickable = true
        addView(contentContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        visibility = INVISIBLE
    }

    fun show() {
        dismissing = false
        alpha = 0f
        visibility = VISIBLE
        // A fade-out still running is cancelled, so its end action cannot hide the panel right
        // after it is shown again.
        animate().cancel()
        animate().alpha(1f).setDuration(ANIM_MS).start()
    }

    /** Starts the collapse; a second call while collapsing does nothing. */
    fun dismiss() {
        if (dismissing) return
        dismissing = true
        animate().cancel()
        animate().alpha(0f).setDuration(ANIM_MS).withEndAction {
            visibility = GONE
            onDismissListener?.invoke()
        }.start()
    }
}
