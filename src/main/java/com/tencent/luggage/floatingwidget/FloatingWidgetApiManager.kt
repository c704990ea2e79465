/*
 * Keeps one process-wide copy of the latest config and resume listener and pushes each change to
 * every registered controller. setConfig, clearConfig and setResumeListener store the value first
 * and then broadcast it. registerManager replays the stored values into a newly added controller,
 * so it is up to date no matter when it registers. The set has no synchronization.
 */
package com.tencent.luggage.floatingwidget

import com.tencent.luggage.wxa.log.AppLog

/**
 * 悬浮按钮 API 状态管理器
 *
 * 静态管理多个 [FloatingWidgetController] 实例，统一处理配置更新和消失请求。
 * 当有新的 [FloatingWidgetController] 注册时，立即同步当前活跃的配置，避免出现漏同步的问题。
 */
object FloatingWidgetApiManager {

    /**
     * Set semantics mean that registering the same controller twice keeps one entry, so it gets
     * each broadcast once.
     */
    private val registeredManagers = mutableSetOf<FloatingWidgetController>()
    private var currentConfig: FloatingWidgetConfigInternal? = null
    private var currentResumeListener: GameResumeListener? = null

    /**
     * 设置悬浮按钮配置
     *
     * 同时向所有已注册的 [FloatingWidgetController] 发送配置。
     *
     * @param config 悬浮按钮配置
     */
    fun setConfig(config: FloatingWidgetConfigInternal) {
        currentConfig = config
        AppLog.d(TAG, "setConfig: enabled=%b, hasIcon=%b", config.enabled, config.icon != null)
        registeredManagers.forEach { it.setConfig(config) }
    }

    /**
     * 清除悬浮按钮配置
     */
    fun clearConfig() {
        currentConfig = null
        AppLog.d(TAG, "clearConfig")
        registeredManagers.forEach { it.setConfig(null) }
    }

    /**
     * 设置游戏恢复监听器
     *
     * 同时向所有已注册的 [FloatingWidgetController] 设置监听器。
     *
     * @param listener 游戏恢复监听器
     */
    fun setResumeListener(listener: GameResumeListener?) {
        currentResumeListener = listener
        registeredManagers.forEach { it.setResumeListener(listener) }
    }

    /**
     * 注册悬浮按钮管理器
     *
     * 注册后立即将当前活跃的配置同步到该管理器，避免出现漏同步的问题。
     */
    fun registerManager(manager: FloatingWidgetController) {
        registeredManagers.add(manager)
        // A null config or listener is not pushed, so the new controller keeps what it already had
        // instead of being cleared.
        currentConfig?.let { manager.setConfig(it) }
        currentResumeListener?.let { manager.setResumeListener(it) }
        AppLog.d(TAG, "register: active managers=%d", registeredManagers.size)
    }

    /**
     * 取消注册悬浮按钮管理器
     */
    fun unregisterManager(manager: FloatingWidgetController) {
        // Removal does not reset the controller's config; it only stops further broadcasts.
        registeredManagers.remove(manager)
        AppLog.d(TAG, "unregister: active managers=%d", registeredManagers.size)
    }

    /**
     * 收起所有已展开的面板
     */
    fun dismissAll() {
        AppLog.d(TAG, "dismiss: active managers=%d", registeredManagers.size)
        registeredManagers.forEach { it.dismiss() }
    }

}

private const val TAG = "MicroMsg.FloatingWidget.ApiManager"
