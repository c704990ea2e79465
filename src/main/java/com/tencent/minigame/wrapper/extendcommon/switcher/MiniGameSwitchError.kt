/*
 * Error code and message reported when a mini game feature switch is disabled.
 */
package com.tencent.minigame.wrapper.extendcommon.switcher

object MiniGameSwitchError {
    const val ERROR_SWITCH_DISABLED = -101
    const val ERROR_SWITCH_DISABLED_MSG = "mini game feature switch disabled"
}
