package com.tencent.minigame.wrapper.extendcommon

/**
 * 小游戏启动相关错误码
 */
object MiniGameErrorCode {
    /**
     * 小游戏开关未打开。
     */
    const val ERROR_SWITCH_DISABLED = -101
    /**
     * SDK 未初始化。
     */
    const val ERROR_SDK_NOT_INITIALIZED = -201
    /**
     * 鉴权状态不支持
     */
    const val ERROR_UNSUPPORTED_AUTH_STATE = -202
    /**
     * 小游戏调起次数超过限制
     */
    const val ERROR_LAUNCH_THROTTLED = -203
    /**
     * 小游戏 PLUGIN NOT LOADED
     */
    const val ERROR_PLUGIN_NOT_LOADED = -301
    /**
     * 创建 API 对象失败
     */
    const val ERROR_CREATE_API_FAILED = -302
    /**
     * 启动小游戏异常
     */
    const val ERROR_LAUNCH_EXCEPTION = -303
}
