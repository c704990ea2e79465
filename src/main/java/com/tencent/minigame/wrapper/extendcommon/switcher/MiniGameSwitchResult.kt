package com.tencent.minigame.wrapper.extendcommon.switcher

/**
 * 开关查询结果；errorMsg 非空表示本次拉取失败，isEnabled 为缓存或默认值
 */
data class MiniGameSwitchResult(
    val isEnabled: Boolean,
    val errorMsg: String? = null
)
