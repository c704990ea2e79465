package com.tencent.minigame.wrapper.extendcommon

import android.graphics.drawable.Drawable
import android.view.ViewGroup

/**
 * 悬浮小窗配置
 * @property enabled 是否展示悬浮球
 * @property icon 悬浮球图标，null 时使用默认图标
 * @property panelListener 面板展开时回调，宿主向容器中填充内容
 * @property eventCallback 面板关闭、游戏恢复运行时回调
 */
data class FloatingWidgetSetup(
    val enabled: Boolean,
    val icon: Drawable? = null,
    val panelListener: FloatingWidgetPanelListener? = null,
    val eventCallback: FloatingWidgetEventCallback? = null
)

fun interface FloatingWidgetPanelListener {
    fun onPanelOpened(panelContainer: ViewGroup)
}

fun interface FloatingWidgetEventCallback {
    fun onGameWillResume()
}
