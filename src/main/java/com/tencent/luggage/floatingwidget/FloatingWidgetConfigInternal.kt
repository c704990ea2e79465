package com.tencent.luggage.floatingwidget

import android.graphics.drawable.Drawable
import android.view.ViewGroup

/**
 * 悬浮按钮内部配置
 *
 * @param enabled 是否启用悬浮按钮
 * @param icon 图标 Drawable（可选）
 * @param onPanelOpened 面板展开回调，参数为面板内容容器（可选）
 */
data class FloatingWidgetConfigInternal(
    val enabled: Boolean = false,
    val icon: Drawable? = null,
    val onPanelOpened: ((ViewGroup) -> Unit)? = null,
)
