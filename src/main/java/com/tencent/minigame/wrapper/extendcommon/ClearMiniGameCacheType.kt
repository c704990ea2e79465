package com.tencent.minigame.wrapper.extendcommon

/**
 * 可清理的小游戏缓存类型
 */
enum class ClearMiniGameCacheType {
    /** 临时文件 */
    MINI_GAME_TMP_FILE,
    /** 小游戏包 */
    MINI_GAME_APP_PACKAGE,
    /** 文件和存储（游戏进度） */
    MINI_GAME_PROGRESS,
    /** 公共缓存 */
    MINI_GAME_PUBLIC_CACHE
}
