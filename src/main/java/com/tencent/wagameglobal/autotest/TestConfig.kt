package com.tencent.wagameglobal.autotest

/**
 * Activity and process patterns are matched as substrings; the log pattern is written as a regex,
 * so its dots are escaped.
 */
object TestConfig {

    /**
     * 端到端测试用例启动的微信小游戏 AppId。
     */
    const val T1_01_APP_ID = "YOUR_MINIGAME_APP_ID"

    /** 非法 AppId 校验用例使用的字符串 */
    const val INVALID_APP_ID = "wx0000000000000000"

    /** 游戏主 Activity 的类名片段 */
    const val GAME_ACTIVITY_PATTERN = "WxaContainerActivity"

    /** 过渡 Loading 页 Activity 片段 */
    const val LOADING_ACTIVITY_PATTERN = "LaunchLoadingActivity"

    /** 游戏子进程的名称片段 */
    const val MINIGAME_PROCESS_PATTERN = "wxa_container"

    /** 冷启动超时（毫秒） */
    const val COLD_START_TIMEOUT_MS = 30_000L

    /** 重复启动用例之间的冷却等待 */
    const val LAUNCH_COOLDOWN_MS = 3_500L

    /**
     * 游戏 JS 完全就绪的判别日志正则。
     */
    const val GAME_JS_READY_LOG_PATTERN = "MiniGameSdkWrapper:\\s*invoke js api\\.\\s*apiName:\\s*setGameClientBehaviour"
}
