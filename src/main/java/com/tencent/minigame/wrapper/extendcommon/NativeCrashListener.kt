package com.tencent.minigame.wrapper.extendcommon

/**
 * One callback may carry several crashes at once in the list.
 */
interface NativeCrashListener {
    /**
     * 微游戏出现 native 崩溃时被调用。
     *
     * @param crashes 崩溃信息列表。
     */
    fun onNativeCrash(crashes: List<MiniGameNativeCrashInfo>)
}
