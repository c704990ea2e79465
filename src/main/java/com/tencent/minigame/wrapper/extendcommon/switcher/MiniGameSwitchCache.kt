/*
 * Immutable value that holds the same switch fields plus a hasValue flag and a last-success time
 * in milliseconds.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

data class MiniGameSwitchCache(
    val hasValue: Boolean,
    val isEnabled: Boolean,
    val minRequestIntervalMinutes: Int,
    val lastSuccessTimeMs: Long,
)
