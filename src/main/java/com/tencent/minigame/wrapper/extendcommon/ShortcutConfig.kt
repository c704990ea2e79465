/*
 * Shortcut settings, disabled by default with an empty target class name.
 */
package com.tencent.minigame.wrapper.extendcommon

data class ShortcutConfig (
    val enabled: Boolean = false,
    val targetClassName: String = "",
)
