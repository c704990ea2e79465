/*
 * Enumerates feature switch keys, each pairing a storage key with its default enabled state.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

/**
 * extendcommon_wrapper 内的轻量功能开关键
 */
enum class MiniGameSwitchKey(val storageKey: String, val defaultEnabled: Boolean) {
    MINI_GAME_GLOBAL("mini_game_global", true)
}
