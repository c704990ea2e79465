package com.tencent.minigame.wrapper.extendcommon.switcher

import android.app.Application

/**
 * extendcommon_wrapper 组件功能开关环境依赖
 */
data class MiniGameSwitchEnv(
    val application: Application,
    val hostAppId: String,
    val isRelease: Boolean,
    val sdkVersionProvider: () -> String = { "" },
    val extendSdkVersionProvider: () -> String = { "" }
)
