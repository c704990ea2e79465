/*
 * Immutable value pairing an enabled flag with a minimum request interval in minutes.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

data class CheckSdkSwitchResponse(
    val isEnabled: Boolean,
    val minRequestIntervalMinutes: Int,
)
