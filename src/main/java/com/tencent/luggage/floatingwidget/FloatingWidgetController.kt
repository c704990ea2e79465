/*
 * Drives one floating button and its panel inside a host container. A config can arrive through
 * setConfig at any time, but nothing is shown until onLoadingComplete sets loaded. After that,
 * each config change re-runs dispatchVisibilityUpdate, which creates the widget when the config is
 * enabled on a portrait, non-multi-window screen, and removes it otherwise. A click hides the
 * widget, pauses the game and opens a FloatingPanel that the config's onPanelOpened fills. The
 * panel's dismiss listener detaches it, shows the widget again and notifies the resume listener
 * and then the host listener. Position and alpha are saved when the widget is hidden and reapplied
 * to the next widget; onDestroy resets all of this state.
 */
package com.tencent.luggage.floatingwidget

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import com.tencent.luggage.wxa.log.AppLog

/**
 * 悬浮按钮管理器
 *
 * 负责管理 [FloatingWidget] 的显示/隐藏、配置更新、以及宿主组件切换流程。
 */
class FloatingWidgetController(private val context: Context) {

    companion object {
        private const val TAG = "MicroMsg.FloatingWidget"
    }

    /**
     * pauseGame is called from handleWidgetClick before the panel is shown; resumeGame is called
     * last in resumeGameInternal, after the panel is detached.
     */
    interface HostComponentListener {
        fun pauseGame()
        fun resumeGame()
    }

    /**
     * When set, these callbacks replace the direct addView/removeView on the container, so the
     * receiver owns placing and removing the widget or panel view.
     */
    interface TouchAreaListener {
        fun attachTouchArea(view: View)
        fun detachTouchArea(view: View)
    }

    /** 宿主组件监听器 */
    private var hostListener: HostComponentListener? = null
    // 外部宿主容器引用
    private var container: ViewGroup? = null
    // 游戏恢复监听器
    private var resumeListener: GameResumeListener? = null

    /** 设置挂载容器 */
    fun setContainer(container: ViewGroup) {
        this.container = container
    }

    /**
     * 设置悬浮按钮配置
     *
     * @param config 悬浮按钮配置
     */
    fun setConfig(config: FloatingWidgetConfigInternal?) {
        // The config is stored even before loading completes; onLoadingComplete applies it then,
        // because visibility is only dispatched once loaded is true.
        this.config = config
        AppLog.d(TAG, "setFloatingWidgetConfigInternal: enabled=%b, hasIcon=%b", config?.enabled ?: false, config?.icon != null)
        if (loaded) {
            dispatchVisibilityUpdate()
        }
    }

    /** 设置悬浮按钮的触摸区域管理回调 */
    fun setWidgetCallbacks(handler: TouchAreaListener) {
        // These attach and detach the widget view itself in showWidget and hideWidget; the
        // widget's touch-area views are still added directly to the container.
        widgetAttachCallback = handler::attachTouchArea
        widgetDetachCallback = handler::detachTouchArea
    }

    fun setPanelCallbacks(handler: TouchAreaListener) {
        // Used the same way for the panel in showPanel and detachPanel.
        panelAttachCallback = handler::attachTouchArea
        panelDetachCallback = handler::detachTouchArea
    }

    /** 设置胶囊按钮位置提供器 */
    fun setCapsuleRectProvider(provider: () -> Rect) {
        // Read only when a new widget is created, so setting a provider later does not move an
        // existing widget.
        capsuleRectProvider = provider
    }

    /**
     * 设置宿主组件监听器
     */
    fun setHostListener(listener: HostComponentListener?) {
        this.hostListener = listener
    }

    /**
     * 设置游戏恢复监听器
     *
     * @param listener 游戏恢复监听器
     */
    fun setResumeListener(listener: GameResumeListener?) {
        this.resumeListener = listener
    }

    /**
     * Null means canShowWidget returns false and handleWidgetClick does nothing.
     */
    private var config: FloatingWidgetConfigInternal? = null
    /**
     * 判断是否可以显示悬浮按钮
     * 满足以下任一条件则返回 false：
     * - 配置中 enabled 为 false
     * - 当前为横屏模式（游戏中隐藏）
     * - 当前为分屏模式（游戏中隐藏）
     */
    fun canShowWidget(): Boolean {
        // Example: an enabled config while in landscape returns false, and
        // dispatchVisibilityUpdate removes the widget. Orientation is read only on these calls, so
        // a rotation takes effect at the next setConfig or onLoadingComplete.
        val currentConfig = config ?: return false
        if (!currentConfig.enabled) return false
        if (!isPortraitFullScreen()) return false
        return true
    }

    /**
     * 判断当前是否为竖屏全屏模式
     *
     * 满足以下任一条件则返回 false：
     * - 当前为横屏模式（游戏中隐藏）
     * - 当前为分屏模式（游戏中隐藏）
     */
    private fun isPortraitFullScreen(): Boolean {
        // 检查屏幕方向：横屏时不显示
        val orientation = context.resources.configuration.orientation
        // Only landscape is rejected, so an undefined orientation passes as portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppLog.d(TAG, "isPortraitFullScreen: false (landscape)")
            return false
        }

        // 检查分屏模式：分屏时不显示
        val activity = context as? Activity
        // A context that is not an Activity skips the multi-window check and counts as full
        // screen.
        if (activity != null && activity.isInMultiWindowMode) {
            AppLog.d(TAG, "isPortraitFullScreen: false (multi-window)")
            return false
        }

        return true
    }

    /**
     * Stays false until onLoadingComplete; onDestroy sets it back to false, so a reused controller
     * waits for loading again.
     */
    private var loaded = false
    /**
     * 通知生命周期：loading 完成
     */
    fun onLoadingComplete() {
        loaded = true
        AppLog.d(TAG, "onLoadingComplete")
        dispatchVisibilityUpdate()
    }

    /**
     * 通知生命周期：窗口销毁时清理所有资源
     */
    fun onDestroy() {
        AppLog.d(TAG, "onDestroy")
        // hideWidget saves the position and alpha, which are then wiped below, so the next widget
        // after destroy starts at the default position and opaque.
        hideWidget()
        // The panel is detached directly rather than through hidePanel, and hostActive is reset
        // below rather than through resumeGameInternal.
        panel?.let { detachPanel(it) }
        panel = null
        config = null
        resumeListener = null
        hostListener = null
        container = null
        capsuleRectProvider = null
        savedPositionX = null
        savedPositionY = null
        loaded = false
        alphaState = FloatingWidgetAlphaState.OPAQUE
        hostActive = false
    }

    // 位置保存
    private var savedPositionX: Int? = null
    /**
     * Restore needs both coordinates to be non-null; hideWidget sets them together and onDestroy
     * clears them together.
     */
    private var savedPositionY: Int? = null
    /**
     * Alpha of the last hidden widget, copied onto the next widget that is created.
     */
    private var alphaState: FloatingWidgetAlphaState = FloatingWidgetAlphaState.OPAQUE

    // ===== Widget 管理 =====

    private var widget: FloatingWidget? = null

    private var capsuleRectProvider: (() -> Rect)? = null

    private var widgetAttachCallback: ((View) -> Unit)? = null
    private var widgetDetachCallback: ((View) -> Unit)? = null

    private var panelAttachCallback: ((View) -> Unit)? = null
    private var panelDetachCallback: ((View) -> Unit)? = null

    // ===== Panel 状态管理 =====

    /** 是否处于宿主组件显示状态 */
    private var hostActive = false
    val isHostComponentActive: Boolean
        get() = hostActive
    /** Panel 管理器 */
    private var panel: FloatingPanel? = null

    /**
     * 处理 Widget 点击事件
     * 如果已处于宿主组件状态，忽略点击
     */
    fun handleWidgetClick() {
        // Blocks a second panel while one is open; hostActive is cleared only in
        // resumeGameInternal or onDestroy.
        if (hostActive) {
            AppLog.d(TAG, "handleWidgetClick: ignored, host component already active")
            return
        }

        // Without an onPanelOpened callback the click changes nothing, so the game is not paused
        // with no panel to resume it.
        val openCallback = config?.onPanelOpened ?: return
        // Set first so that onBackPressed and dismiss treat the panel as open from this point on.
        hostActive = true

        val w = widget
        if (w != null) {
            // The widget is hidden, not removed, so resumeGameInternal shows this same instance at
            // its current position.
            w.animate().cancel()
            w.visibility = View.GONE
        }

        hostListener?.pauseGame()
        AppLog.d(TAG, "handleWidgetClick: paused game, widget hidden")

        showPanel(openCallback)
    }

    /**
     * 外部调用：处理返回键
     */
    fun onBackPressed(): Boolean {
        // Consumes the back press only while the panel is open; the collapse is animated, and
        // resuming happens later in the dismiss listener.
        if (!hostActive) return false
        AppLog.d(TAG, "onBackPressed: triggering panel collapse")
        hidePanel()
        return true
    }

    /**
     * 外部调用：收起已展开的面板
     */
    fun dismiss() {
        AppLog.d(TAG, "dismiss: isHostComponentActive=%b", hostActive)
        if (hostActive) {
            hidePanel()
        }
    }

    /**
     * 显示 Panel
     *
     * @param openCallback 业务方填充面板内容的回调
     */
    private fun showPanel(openCallback: (ViewGroup) -> Unit) {
        val p = FloatingPanel(context)
        // Runs when the panel finishes dismissing. It is the only place in this class that calls
        // resumeGameInternal, so closing the panel any other way does not resume the game.
        p.onDismissListener = {
            detachPanel(p)
            panel = null
            resumeGameInternal()
        }
        // The attach callback takes precedence. If neither a callback nor a container is set, the
        // panel is not added to any view, but it is still filled and shown.
        val attach = panelAttachCallback
        if (attach != null) {
            attach(p)
        } else {
            container?.addView(p)
        }
        // Stored before openCallback and show run, so hidePanel can reach the panel from this
        // point on.
        panel = p

        // 调用业务方回调填充内容
        openCallback(p.contentContainer)

        // 显示面板动画
        p.show()

        AppLog.d(TAG, "showPanel: panel expanding")
    }

    /**
     * 隐藏 Panel（带动画）
     * 调用 Panel 的收起动画
     */
    private fun hidePanel() {
        val p = panel ?: return
        // This only starts the collapse; state is reset by the dismiss listener set in showPanel.
        p.dismiss()
        AppLog.d(TAG, "hidePanel: collapsing with animation")
    }

    /**
     * When set, the detach callback fully replaces removal; otherwise the panel is removed from
     * whatever ViewGroup holds it.
     */
    private fun detachPanel(p: FloatingPanel) {
        val detach = panelDetachCallback
        if (detach != null) {
            detach(p)
            return
        }
        if (p.parent != null) (p.parent as? ViewGroup)?.removeView(p)
    }

    /**
     * 内部恢复游戏的完整流程
     */
    private fun resumeGameInternal() {
        // 1. 重置状态
        hostActive = false

        // 2. 显示 Widget
        val w = widget
        // The widget hidden in handleWidgetClick becomes visible again at full alpha. If
        // hideWidget removed it in the meantime, because the config became disabled, nothing is
        // shown here.
        if (w != null) {
            w.animate().cancel()
            w.visibility = View.VISIBLE
            w.alpha = 1f
            AppLog.d(TAG, "performResumeGameInternal: isEdgeSnapped=%b", w.isTouchAreaExpanded)
            // A fade is requested again only when the touch area is expanded, because alpha was
            // just forced to 1.
            if (w.isTouchAreaExpanded) {
                w.scheduleFade()
            }
        }

        // 3. 通知游戏即将恢复
        resumeListener?.onGameWillResume()

        // 4. 通知宿主组件监听器：游戏已恢复
        hostListener?.resumeGame()
        AppLog.d(TAG, "performResumeGameInternal: game resumed, widget visible")
    }

    // ===== Widget 管理 =====

    private fun dispatchVisibilityUpdate() {
        // With an existing widget, showWidget only swaps the icon; hideWidget saves the state and
        // removes the widget.
        if (canShowWidget()) {
            showWidget()
        } else {
            hideWidget()
        }
    }
    // ===== Fallback Icon 支持 =====

    /**
     * 获取有效的图标（优先使用外部传入的 icon，否则加载自带兜底图标）
     *
     * 降级策略：
     * 1. 使用外部传入的 icon（config.icon）
     * 2. 如果无效，使用自带兜底 drawable R.drawable.app_brand_floating_widget_fallback_icon
     * 3. 如果兜底 drawable 也加载失败，使用纯色圆形作为最终降级
     */
    private fun getEffectiveIcon(): Drawable {
        // Example: a BitmapDrawable whose bitmap is null or recycled fails isValidIcon and the
        // fallback is used. Any other Drawable type is accepted as it is.
        val externalIcon = config?.icon

        // 1. 优先检查外部传入的 icon
        if (externalIcon != null && isValidIcon(externalIcon)) {
            return externalIcon
        }

        // 2. 外部 icon 无效，使用自带兜底 drawable
        AppLog.d(TAG, "getEffectiveIcon: using fallback icon (external=%s)",
            if (externalIcon == null) "null" else "invalid")

        return createFallbackIcon()
    }

    /**
     * 检查 Drawable 是否有效
     *
     * @param drawable 待检查的 Drawable
     * @return true 如果 Drawable 有效
     */
    private fun isValidIcon(drawable: Drawable): Boolean {
        // 检查 BitmapDrawable 是否已回收
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (bitmap == null || bitmap.isRecycled) {
                return false
            }
        }
        return true
    }

    /**
     * 创建自带兜底图标
     *
     * 优先使用自带兜底 drawable，如果加载失败则使用纯色圆形作为最终降级
     */
    private fun createFallbackIcon(): Drawable {
        // 1. 尝试加载自带兜底 drawable
        val fallbackDrawable = AppCompatResources.getDrawable(
            context,
            com.tencent.luggage.wxa.standalone_open_runtime_sdk.R.drawable.app_brand_floating_widget_fallback_icon
        )

        // If the resource fails to load, a white 20dp circle is used instead, for example 60px at
        // density 3.0.
        if (fallbackDrawable != null) {
            return fallbackDrawable
        }

        // 2. 如果自带兜底 drawable 也加载失败，使用纯色圆形作为最终降级
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
            setSize(
                (20 * context.resources.displayMetrics.density).toInt(),
                (20 * context.resources.displayMetrics.density).toInt()
            )
        }

        return gradientDrawable
    }

    /**
     * 显示悬浮按钮（内部方法）
     *
     * 支持按钮位置保存和恢复：
     * - 首次显示：使用默认位置
     * - 重新显示：恢复之前隐藏时保存的位置
     */
    private fun showWidget() {
        // The icon is resolved on every call, so a new config icon also reaches an existing
        // widget.
        val icon = getEffectiveIcon()

        // 获取容器引用
        val containerValue = container

        // 如果 widget 已存在，仅更新图标
        if (widget != null) {
            // This branch leaves position, alpha and visibility untouched, so a widget hidden
            // while the panel is open stays hidden.
            widget?.setIcon(icon)
            AppLog.d(TAG, "showFloatingWidget: updated icon")
            return
        }

        // 创建新的悬浮按钮
        val newWidget = FloatingWidget(context).apply {
            setIcon(icon)
            onClickCallback = { handleWidgetClick() }
            // Touch-area views go straight into the container, whether or not widgetAttachCallback
            // is set.
            touchAreaAttacher = { view ->
                container?.addView(view)
            }
            setTouchAreaDetacher { view ->
                container?.removeView(view)
            }
        }

        // 获取胶囊按钮底部位置
        val capsuleRect = capsuleRectProvider?.invoke()
        // Without a provider, the capsule bottom is taken as 0.
        newWidget.capsuleBottomPx = capsuleRect?.bottom ?: 0
        AppLog.d(TAG, "showFloatingWidget: capsuleRect=%s", capsuleRect)

        // 设置位置
        val displayMetrics = context.resources.displayMetrics
        // 32dp in pixels, for example 96px at density 3.0. It is used for the default position and
        // the layout size on the direct-add path.
        val size = (32 * displayMetrics.density).toInt()
        AppLog.d(TAG, "showFloatingWidget: widgetSize=%ddp, %dpx, density=%.1f, capsuleBottom=%d, screenH=%d",
            32, size, displayMetrics.density, newWidget.capsuleBottomPx, displayMetrics.heightPixels)
        // The saved position is used only when both coordinates are set. Otherwise the position
        // comes from the screen size, button size, density and capsule rect.
        val pos = savedPositionX.let { x ->
            val y = savedPositionY
            if (x != null && y != null) {
                AppLog.d(TAG, "showFloatingWidget: restored position=(%d, %d)", x, y)
                return@let Pair(x, y)
            }
            FloatingWidget.calculateDefaultPosition(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                size,
                displayMetrics.density,
                capsuleRect,
            ).let {
                AppLog.d(TAG, "showFloatingWidget: default position=(%d, %d)", it.x, it.y)
                Pair(it.x, it.y)
            }
        }
        newWidget.setPosition(pos.first, pos.second)

        // 恢复透明度状态
        newWidget.setAlphaState(alphaState)

        // 通过回调添加到根容器，或直接添加到容器
        val attach = widgetAttachCallback
        // If neither a callback nor a container exists, the widget is still stored but is not in
        // any view tree.
        if (attach != null) {
            attach(newWidget)
        } else if (containerValue != null) {
            // Only the direct-add path sets the size; the callback receives the widget without
            // layout params.
            val layoutParams = FrameLayout.LayoutParams(size, size)
            containerValue.addView(newWidget, layoutParams)
        }

        // Assigned last; any later showWidget finds it and only updates the icon.
        widget = newWidget
    }

    /**
     * 隐藏悬浮按钮（内部方法）
     *
     * 隐藏前保存位置和透明度，下次显示时恢复
     */
    private fun hideWidget() {
        // With no widget there is nothing to save, so a position saved by an earlier hide is kept.
        val w = widget ?: return
        val containerValue = container

        // 保存当前位置和状态（下次显示时恢复）
        savedPositionX = w.getPositionX()
        savedPositionY = w.getPositionY()
        alphaState = w.getAlphaState()

        // 重置 widget 内部状态
        w.reset()

        // 移除 widget
        val detach = widgetDetachCallback
        // The widget is removed from the container directly only when the container is its actual
        // parent.
        if (detach != null) {
            detach(w)
        } else if (containerValue != null && w.parent == containerValue) {
            containerValue.removeView(w)
        }
        // Cleared so that the next showWidget builds a new widget from the saved position and
        // alpha.
        widget = null
        AppLog.d(TAG, "hideFloatingWidget")
    }

}
