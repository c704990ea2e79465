/*
 * Called by FloatingWidgetController just before the host listener's resumeGame.
 */
package com.tencent.luggage.floatingwidget

/**
 * 游戏恢复监听器
 *
 * 当游戏即将恢复时触发。
 */
interface GameResumeListener {
    fun onGameWillResume()
}
