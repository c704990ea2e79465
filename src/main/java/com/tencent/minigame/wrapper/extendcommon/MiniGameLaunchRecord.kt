package com.tencent.minigame.wrapper.extendcommon

/**
 * 游戏启动记录
 * @property appId String 游戏 appId
 * @property lastLaunchTime Long 上次启动时间
 * @property versionType MiniGameVersionType 游戏版本类型
 */
data class MiniGameLaunchRecord(
    val appId: String,
    val lastLaunchTime: Long,
    val versionType: MiniGameVersionType
)
