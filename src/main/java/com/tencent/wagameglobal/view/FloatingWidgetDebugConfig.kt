/*
 * Holds touch tuning values, defaulting to 100 ms, 22 dp and 44 dp.
 */
package com.tencent.wagameglobal.view

data class FloatingWidgetDebugConfig(
    val longPressThresholdMs: Long = 100L,
    val edgeTouchWidthDp: Int = 22,
    val edgeTouchHeightDp: Int = 44
)
