/*
 * A draggable floating icon, positioned through its translation. A touch makes it opaque. A drag
 * past the touch slop moves it within the parent, clamped below capsuleBottomPx, and on release it
 * snaps to the nearer side edge. After the snap, a touch area twice the widget's width is attached
 * through the outside attacher, and a fade to half alpha is scheduled. A tap on the widget or on
 * that area cancels the fade, makes it opaque and fires onClickCallback. A new drag removes the
 * touch area.
 */
package com.tencent.luggage.floatingwidget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import com.tencent.luggage.wxa.log.AppLog
import kotlin.math.abs

/**
 * 悬浮按钮视图
 *
 * 可拖动；松手后吸附到最近的左右边缘，并展开一块透明触摸区域，随后延时变为半透明。点击时回调 [onClickCallback]。
 */
class FloatingWidget(context: Context) : FrameLayout(context) {

    companion object {
        private const val TAG = "MicroMsg.FloatingWidget.View"
        private const val FADE_DELAY_MS = 3000L
        private const val SEMI_TRANSPARENT_ALPHA = 0.5f
        private const val MARGIN_DP = 16
        private const val TOP_FALLBACK_RATIO = 0.25f

        /**
         * Default position: at the right edge, [MARGIN_DP] below the capsule bottom, or a quarter of the screen
         * down when there is no capsule rect.
         */
        @JvmStatic
        fun calculateDefaultPosition(screenWidth: Int, screenHeight: Int, size: Int, density: Float, capsuleRect: Rect?): Point {
            // Example: with width 1080, height 2000, size 144 and density 3, the margin is 48 and
            // x is 888. A capsule bottom of 200 gives y 248. Without a capsule, y is 500. y is
            // then clamped to 0..1856.
            val margin = (MARGIN_DP * density).toInt()
            val x = (screenWidth - size - margin).coerceAtLeast(0)
            val y = if (capsuleRect != null && capsuleRect.bottom > 0) {
                capsuleRect.bottom + margin
            } else {
                (screenHeight * TOP_FALLBACK_RATIO).toInt()
            }
            // The upper bound is kept at 0 or more, so a screen shorter than the widget still
            // gives a valid range.
            return Point(x, y.coerceIn(0, (screenHeight - size).coerceAtLeast(0)))
        }
    }

    private val iconView = ImageView(context)

    var onClickCallback: (() -> Unit)? = null

    /** Adds the expanded touch area view to the page. */
    var touchAreaAttacher: ((View) -> Unit)? = null

    private var touchAreaDetacher: ((View) -> Unit)? = null

    /** Bottom of the capsule button, in px; the widget is not dragged above it. */
    var capsuleBottomPx: Int = 0

    /**
     * The last state set, kept apart from the view's alpha so callers can read the state back.
     */
    private var alphaState = FloatingWidgetAlphaState.OPAQUE
    private var touchArea: View? = null
    /**
     * A single instance is kept so that removeCallbacks can cancel the one that was posted.
     */
    private val fadeRunnable = Runnable { setAlphaState(FloatingWidgetAlphaState.SEMI_TRANSPARENT) }

    val isTouchAreaExpanded: Boolean
        get() = touchArea != null

    init {
        addView(iconView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setIcon(icon: Drawable) {
        iconView.setImageDrawable(icon)
    }

    fun getIcon(): Drawable? = iconView.drawable

    fun setTouchAreaDetacher(detacher: (View) -> Unit) {
        touchAreaDetacher = detacher
    }

    fun setPosition(x: Int, y: Int) {
        translationX = x.toFloat()
        translationY = y.toFloat()
    }

    fun getPositionX(): Int = translationX.toInt()

    fun getPositionY(): Int = translationY.toInt()

    fun setAlphaState(state: FloatingWidgetAlphaState) {
        alphaState = state
        alpha = if (state == FloatingWidgetAlphaState.SEMI_TRANSPARENT) SEMI_TRANSPARENT_ALPHA else 1f
    }

    fun getAlphaState(): FloatingWidgetAlphaState = alphaState

    /** Fades to semi-transparent after [FADE_DELAY_MS], replacing a fade already scheduled. */
    fun scheduleFade() {
        removeCallbacks(fadeRunnable)
        postDelayed(fadeRunnable, FADE_DELAY_MS)
    }

    /** Cancels the fade and takes away the expanded touch area. */
    fun reset() {
        removeCallbacks(fadeRunnable)
        collapseTouchArea()
    }

    private fun expandTouchArea() {
        // Only one touch area exists at a time, so a repeated snap does not attach a second one.
        if (touchArea != null) return
        val area = View(context)
        area.setOnClickListener { performWidgetClick() }
        touchArea = area
        touchAreaAttacher?.invoke(area)
        // When the widget rests on the right edge (translationX > 0), the area starts one width to
        // its left. At the left edge it starts at 0 and extends right, so it always covers the
        // widget plus one width toward the screen's middle.
        area.layoutParams = LayoutParams(width * 2, height).also {
            area.translationX = if (translationX > 0) translationX - width else translationX
            area.translationY = translationY
        }
    }

    private fun collapseTouchArea() {
        val area = touchArea ?: return
        // The field is cleared before detaching, so isTouchAreaExpanded reads false while the
        // detacher runs.
        touchArea = null
        touchAreaDetacher?.invoke(area)
    }

    private fun performWidgetClick() {
        removeCallbacks(fadeRunnable)
        setAlphaState(FloatingWidgetAlphaState.OPAQUE)
        AppLog.d(TAG, "click")
        onClickCallback?.invoke()
    }

    private var downRawX = 0f
    private var downRawY = 0f
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val slop = ViewConfiguration.get(context).scaledTouchSlop
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are recorded together with the starting translation.
                // Moving the view does not change raw coordinates, so the drag offset stays
                // correct.
                downRawX = event.rawX; downRawY = event.rawY
                downX = translationX; downY = translationY
                dragging = false
                removeCallbacks(fadeRunnable)
                setAlphaState(FloatingWidgetAlphaState.OPAQUE)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                // Movement past the slop on either axis starts the drag, and the expanded area is
                // removed while the widget moves.
                if (!dragging && (abs(dx) > slop || abs(dy) > slop)) {
                    dragging = true
                    collapseTouchArea()
                }
                if (dragging) {
                    val parentView = parent as? View
                    // With no parent view the width counts as 0, which pins x to 0.
                    val maxX = ((parentView?.width ?: 0) - width).coerceAtLeast(0).toFloat()
                    // The floor of capsuleBottomPx keeps maxY no smaller than the lower bound, so
                    // coerceIn always has a valid range.
                    val maxY = ((parentView?.height ?: 0) - height).coerceAtLeast(capsuleBottomPx).toFloat()
                    translationX = (downX + dx).coerceIn(0f, maxX)
                    translationY = (downY + dy).coerceIn(capsuleBottomPx.toFloat(), maxY)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    snapToEdge()
                } else {
                    performWidgetClick()
                }
            }
            // A cancelled gesture snaps only if it was dragging, and it never counts as a click.
            MotionEvent.ACTION_CANCEL -> if (dragging) snapToEdge()
        }
        // Every event is consumed so the gesture keeps coming to this view.
        return true
    }

    private fun snapToEdge() {
        dragging = false
        val parentWidth = (parent as? View)?.width ?: 0
        // Example: in a parent 1080 wide, a widget 144 wide at x 400 has its centre at 472, below
        // 540, so it goes to 0. At x 500 the centre is 572, so it goes to 936.
        translationX = if (translationX + width / 2f < parentWidth / 2f) 0f else (parentWidth - width).coerceAtLeast(0).toFloat()
        expandTouchArea()
        scheduleFade()
    }
}
