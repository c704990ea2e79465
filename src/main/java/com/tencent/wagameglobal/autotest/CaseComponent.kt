/*
 * Sealed contract for test-case components: a type tag, a display label, and a description that
 * defaults to empty.
 */
package com.tencent.wagameglobal.autotest

/**
 * 用例组件。
 */
sealed interface CaseComponent {
    val type: String          // 组件类型标识
    val label: String         // 显示名称
    val description: String get() = ""

    companion object {
        const val TYPE_LAUNCH_GAME = "launch_game"
        const val TYPE_RANDOM_GAME = "random_game"
    }
}
