/*
 * Maps integer version codes to release, dev and test types, defaulting unknown codes.
 */
package com.tencent.minigame.wrapper.extendcommon

enum class MiniGameVersionType(val value: Int) {
    RELEASE(0),
    DEV(1),
    TEST(2);

    companion object {
        /**
         * Any code that matches no entry, such as 5, falls back to RELEASE.
         */
        fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: RELEASE
    }
}
